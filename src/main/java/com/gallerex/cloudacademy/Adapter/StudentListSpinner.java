package com.gallerex.cloudacademy.Adapter;

/**
 * Only the type of a DashboardActivity field; nothing uses its members, so it has none.
 */
public class StudentListSpinner {
}
