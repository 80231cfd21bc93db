/*
 * Serializable value object that holds one student's logo, id and name alongside an institute's
 * srid, cmpid, name and logo.
 */
package com.gallerex.cloudacademy.db;

import com.gallerex.cloudacademy.Utils.StringContainer;

import java.io.Serializable;

public class InsStudVO implements Serializable,StringContainer {

	//Students ref
	public String student_Logo;
	public String student_Id;
	public String student_Name;

	public int srid;
	public String cmpid;
	public String InstituteName;
	public String InstituteLogo;


}
