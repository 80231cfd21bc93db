/*
 * Declares the HomeWorkDetails class, which has no fields or methods.
 */
package com.gallerex.cloudacademy.Activity;

public class HomeWorkDetails {
}
