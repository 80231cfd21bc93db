/*
 * Declares a public class with no fields or methods.
 */
package com.gallerex.cloudacademy.Adapter;

public class UpcomingTestAdapter {
}
