package com.gallerex.cloudacademy.Models;

/**
 * Only the type of a DashboardActivity field; nothing uses its members, so it has none.
 */
public class Students {
}
