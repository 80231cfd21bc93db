/*
 * One fee statement line, Serializable so that Java serialization can write it, for example into a
 * Bundle.
 */
package com.gallerex.cloudacademy.Models;

import java.io.Serializable;

public class FeesStatementVO implements Serializable {
    public String date;
    public String batchid;
    public String batch_name;
    public String Amount;
}
