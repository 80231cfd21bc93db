/*
 * Carries one homework row as plain fields filled through setters with no checks. A string that is
 * never set reads as null, and homeWorkId reads as 0 until setHomeWorkId runs.
 */
package com.gallerex.cloudacademy.Models;

/**
 * One homework row. notes holds the server's "description" and filePath its "Path".
 */
public class HomeWorkData {

    int homeWorkId;
    /**
     * Every text field, batchID included, is kept as the String it was given; nothing here parses,
     * trims or validates them.
     */
    String batchID, batchName, title, date, notes, filePath;

    public int getHomeWorkId() {
        return homeWorkId;
    }

    public void setHomeWorkId(int homeWorkId) {
        this.homeWorkId = homeWorkId;
    }

    public String getBatchID() {
        return batchID;
    }

    public void setBatchID(String batchID) {
        this.batchID = batchID;
    }

    public String getBatchName() {
        return batchName;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
