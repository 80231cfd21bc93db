/*
 * Shared string constants: a hyphen, identifiers for student and institute fields and two ids, and
 * four status labels.
 */
package com.gallerex.cloudacademy.Utils;

public interface StringContainer {
    public static final String HYPHEN = "-";
    public static final String CMPID = "cmpid";
    public static final String SRID = "srid";
    /**
     * These spellings differ from PrefManager's key strings, for example "student_Id" versus
     * "studentId", so they do not address the same preference entries.
     */
    public static final String STUDENT_ID = "student_Id";
    public static final String STUDENT_NAME = "student_Name";
    public static final String STUDENT_LOGO = "student_Logo";

    public static final String INSTITUTE_ID = "institute_id";
    public static final String INSTITUTE_LOGO = "institute_logo";
    public static final String INSTITUTE_NAME = "institute_name";

    public static final String ABSENT = "Absent";
    public static final String PASSED = "Passed";
    public static final String FAIL = "Failed";
    public static final String NOT_DECLARED = "Not Declared";
}
