package com.gallerex.cloudacademy.Models;

/**
 * One entry of a batch dropdown. The "All" entry has no batch id, so getBatchid returns null for
 * it.
 */
public class Fees {

    String batchid, batch_name;

    public String getBatchid() {
        return batchid;
    }

    public void setBatchid(String batchid) {
        this.batchid = batchid;
    }

    public String getBatch_name() {
        return batch_name;
    }

    public void setBatch_name(String batch_name) {
        this.batch_name = batch_name;
    }
}
