/*
 * Plain bean for one institute's name, logo, contact person, phone, email, address and cmpid, each
 * read and written through a getter and setter pair.
 */
package com.gallerex.cloudacademy.Models;

public class InstituteData {
    /**
     * The fields are package-private, so code outside this package reaches them only through the
     * accessors. Java names are case-sensitive, so setters such as setInstituteName assign to
     * InstituteName without "this", while setCmpid needs "this" because its parameter has the same
     * name as the field.
     */
    String InstituteName, InstituteLogo, ContactPerson, contactNo, EmailId, Address,cmpid;

    public String getCmpid() {
        return cmpid;
    }

    public void setCmpid(String cmpid) {
        this.cmpid = cmpid;
    }

    public String getInstituteName() {
        return InstituteName;
    }

    public void setInstituteName(String instituteName) {
        InstituteName = instituteName;
    }

    public String getInstituteLogo() {
        return InstituteLogo;
    }

    public void setInstituteLogo(String instituteLogo) {
        InstituteLogo = instituteLogo;
    }

    public String getContactPerson() {
        return ContactPerson;
    }

    public void setContactPerson(String contactPerson) {
        ContactPerson = contactPerson;
    }

    public String getContactNo() {
        return contactNo;
    }

    public void setContactNo(String contactNo) {
        this.contactNo = contactNo;
    }

    public String getEmailId() {
        return EmailId;
    }

    public void setEmailId(String emailId) {
        EmailId = emailId;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }
}
