/*
 * Checks two rules under Robolectric. The first is which completed tests the Tests tab's result
 * filter keeps. The second is how Attendance turns two-letter weekday codes into Calendar weekday
 * numbers, which Utilities.getNumberDateTheDay expands into every matching date of a month.
 * Robolectric supplies the application Context that Utilities needs.
 */
package com.gallerex.cloudacademy;

import static org.junit.Assert.assertEquals;

import com.gallerex.cloudacademy.Fragments.Attendance;
import com.gallerex.cloudacademy.Models.CompletedTests;
import com.gallerex.cloudacademy.Utils.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** The rules the dashboard's tabs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DashboardRulesTest {

    /**
     * Writes the fields directly, so each test object has only a name, marks and result.
     */
    private static CompletedTests test(String name, String marks, String result) {
        CompletedTests test = new CompletedTests();
        test.testName = name;
        test.testMarks = marks;
        test.result = result;
        return test;
    }

    private static List<String> names(List<CompletedTests> tests) {
        String[] names = new String[tests.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = tests.get(i).testName;
        }
        return Arrays.asList(names);
    }

    @Test
    public void resultFilterMatchesTheResultOrTheMarksOfADashResult() {
        // C's lowercase result still matches "Failed". B is found by its marks because its result
        // is a dash, and D, with a null result, lands in no list.
        List<CompletedTests> tests = Arrays.asList(test("A", "42/50", "Passed"), test("B", "Absent", "-"),
                test("C", "9/25", "failed"), test("D", "-", null), test("E", "-", "Not Declared"));
        com.gallerex.cloudacademy.Fragments.Test tab = new com.gallerex.cloudacademy.Fragments.Test();
        assertEquals(Arrays.asList("A"), names(tab.getFilteredExams(tests, "Passed")));
        assertEquals(Arrays.asList("B"), names(tab.getFilteredExams(tests, "Absent")));
        assertEquals(Arrays.asList("C"), names(tab.getFilteredExams(tests, "Failed")));
        assertEquals(Arrays.asList("E"), names(tab.getFilteredExams(tests, "Not Declared")));
    }

    @Test
    public void weekdayCodesGiveTheirDatesInTheMonth() {
        Attendance tab = new Attendance();
        List<String> codes = Arrays.asList("Su", "Mo", "Tu", "We", "Th", "Fr", "Sa");
        for (int i = 0; i < codes.size(); i++) {
            // Su gives Calendar.SUNDAY (1), and each later code adds one, up to Sa at 7.
            assertEquals(Calendar.SUNDAY + i, tab.getDaysNumber(codes.get(i)));
        }
        // An unknown code gives 0, which is no Calendar weekday.
        assertEquals(0, tab.getDaysNumber("Xx"));

        Utilities utilities = new Utilities(RuntimeEnvironment.getApplication());
        // Dates come as dd/MM/yyyy in month order; a 30-day month that starts on a Monday gives
        // five Mondays.
        assertEquals(Arrays.asList("02/11/2026", "09/11/2026", "16/11/2026", "23/11/2026", "30/11/2026"),
                utilities.getNumberDateTheDay("November", "2026", tab.getDaysNumber("Mo")));
        // a leap February, by its short name
        assertEquals(Arrays.asList("01/02/2028", "08/02/2028", "15/02/2028", "22/02/2028", "29/02/2028"),
                utilities.getNumberDateTheDay("feb", "2028", tab.getDaysNumber("Tu")));
        // A 28-day February holds each weekday exactly four times, and the month name matches
        // whatever its case.
        assertEquals(4, utilities.getNumberDateTheDay("FEBRUARY", "2027", tab.getDaysNumber("Tu")).size());
        // An unknown month abbreviation or a two-digit year yields an empty list rather than an
        // exception.
        assertEquals(Collections.emptyList(), utilities.getNumberDateTheDay("Sept", "2026", Calendar.MONDAY));
        assertEquals(Collections.emptyList(), utilities.getNumberDateTheDay("September", "26", Calendar.MONDAY));
    }
}
