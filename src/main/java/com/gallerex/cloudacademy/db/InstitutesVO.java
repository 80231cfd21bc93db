/*
 * ORMLite maps each annotated public field to one column of InstituteTable, the table the database
 * helper creates, drops and clears; the unannotated student list is held only in memory and is
 * never stored.
 */
package com.gallerex.cloudacademy.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.gallerex.cloudacademy.Utils.StringContainer;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable(tableName = "InstituteTable")
public class InstitutesVO implements Serializable,StringContainer {

	/**
	 * The database assigns this id on insert, so the constructors leave it at 0 until the row is
	 * created.
	 */
	@DatabaseField(columnName = "srid", generatedId = true)
	public int srid;

    @DatabaseField(columnName = "student_Id")
	public String student_Id;

    @DatabaseField(columnName = "student_Logo")
	public String student_Logo;

    @DatabaseField(columnName = "student_Name")
	public String student_Name;

	@DatabaseField(columnName = "cmpid")
	public String cmpid;

	@DatabaseField(columnName = "InstituteName")
	public String InstituteName;

	@DatabaseField(columnName = "InstituteLogo")
	public String InstituteLogo;

	/**
	 * Has no DatabaseField annotation, so it is not written to the table and stays null on rows
	 * loaded from it.
	 */
	public ArrayList<StudentsVO> Students;

	public InstitutesVO() {
		// ORMLite needs a no-arg constructor
	}

	public InstitutesVO(String cmpid, String InstituteName, String InstituteLogo) {
		super();
		this.cmpid = cmpid;
		this.InstituteName = InstituteName;
		this.InstituteLogo = InstituteLogo;
	}

	public InstitutesVO(String cmpid, String InstituteName, String InstituteLogo, ArrayList<StudentsVO> students) {
		this.cmpid = cmpid;
		this.InstituteName = InstituteName;
		this.InstituteLogo = InstituteLogo;
		this.Students = students;
	}


}
