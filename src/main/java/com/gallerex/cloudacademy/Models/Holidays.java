package com.gallerex.cloudacademy.Models;

/**
 * One holiday of the institute: its date as sent by the server and its title.
 */
public class Holidays {

    String date, holidayTitle;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHolidayTitle() {
        return holidayTitle;
    }

    public void setHolidayTitle(String holidayTitle) {
        this.holidayTitle = holidayTitle;
    }
}
