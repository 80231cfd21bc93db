/*
 * One test entry that Gson reads from the data array of an UpcomingExam reply.
 */
package com.gallerex.cloudacademy.Models;

public class CompletedTests {


    public String id, testName, testDate, testMarks, result, fromtime, totime;


}
