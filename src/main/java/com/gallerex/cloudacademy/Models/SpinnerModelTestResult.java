/*
 * One label in the test result filter, set by setUpResultFilter.
 */
package com.gallerex.cloudacademy.Models;

public class SpinnerModelTestResult {

    String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
