/*
 * Batch id, batch name and image URL for one timetable entry.
 */
package com.gallerex.cloudacademy.Models;

public class TimeTableDataVO {

    public String batchID;
    public String batchName;
    public String ImageUrl;
}
