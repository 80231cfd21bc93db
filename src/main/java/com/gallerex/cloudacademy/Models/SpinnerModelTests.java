/*
 * One month filter entry; month must match the fragment's English month names to map to a number.
 */
package com.gallerex.cloudacademy.Models;

public class SpinnerModelTests {


    public String month, year;


}
