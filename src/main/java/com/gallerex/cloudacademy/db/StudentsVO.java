/*
 * Serializable value object carrying one student's cmpid, id, logo and name as public fields.
 */
package com.gallerex.cloudacademy.db;

import com.gallerex.cloudacademy.Utils.StringContainer;

import java.io.Serializable;

public class StudentsVO implements Serializable,StringContainer {

	public String cmpid;
	public String student_Id;
	public String student_Logo;
	public String student_Name;

	/**
	 * Leaves every field null for callers that set the fields one by one.
	 */
	public StudentsVO() {
	}

	public StudentsVO(String cmpid, String student_Id, String student_Logo, String student_Name) {
		super();
		this.cmpid = cmpid;
		this.student_Id = student_Id;
		this.student_Logo = student_Logo;
		this.student_Name = student_Name;
	}


}
