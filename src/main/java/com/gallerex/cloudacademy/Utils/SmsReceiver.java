/*
 * Empty class with no fields or methods.
 */
package com.gallerex.cloudacademy.Utils;

public class SmsReceiver {
}
