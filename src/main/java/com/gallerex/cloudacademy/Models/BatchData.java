package com.gallerex.cloudacademy.Models;

/**
 * One batch of a single day's attendance, such as "Maths" with status "Present".
 */
public class BatchData {

    String batchName, batchStatus;

    public String getBatchName() {
        return batchName;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public String getBatchStatus() {
        return batchStatus;
    }

    public void setBatchStatus(String batchStatus) {
        this.batchStatus = batchStatus;
    }
}
