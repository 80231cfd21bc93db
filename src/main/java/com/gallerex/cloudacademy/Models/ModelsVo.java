/*
 * Gson target for the reply to a request; status is compared as the string "true" or "false".
 */
package com.gallerex.cloudacademy.Models;

import java.util.List;

public class ModelsVo {

    public String status;
    public String message;

    public List<CompletedTests> data;
    /**
     * Month and year entries the fragment turns into its month filter.
     */
    public List<SpinnerModelTests> filterdata;
    public List<TimeTableDataVO> timeTableData;

}
