package com.gallerex.cloudacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.gallerex.cloudacademy.Utils.EncryptDecrypt;
import com.gallerex.cloudacademy.Utils.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import server.InstituteServer;

/** The rules login and the attendance calendar rest on, and the encryption both ends share. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Utilities utilities = new Utilities(RuntimeEnvironment.getApplication());

    @Test
    public void mobileNumbersNeedTenDigitsStartingWithSevenToNine() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        assertTrue(utilities.isValidContact(field, "7000000000"));
        assertTrue(utilities.isValidContact(field, "9999999999"));
        assertFalse(utilities.isValidContact(field, "99999999999"));
        assertFalse(utilities.isValidContact(field, "0987654321"));
    }

    @Test
    public void weekdaysOfAMonthFollowTheLeapYearAndMonthNames() {
        assertEquals(Arrays.asList("01/02/2024", "08/02/2024", "15/02/2024", "22/02/2024", "29/02/2024"),
                utilities.getNumberDateTheDay("february", "2024", Calendar.THURSDAY));
        assertEquals(Arrays.asList("02/02/2023", "09/02/2023", "16/02/2023", "23/02/2023"),
                utilities.getNumberDateTheDay("Feb", "2023", Calendar.THURSDAY));
        assertEquals(5, utilities.getNumberDateTheDay("DECEMBER", "2026", Calendar.THURSDAY).size());
        assertEquals(Collections.emptyList(), utilities.getNumberDateTheDay("Smarch", "2026", Calendar.MONDAY));
        assertEquals(Collections.emptyList(), utilities.getNumberDateTheDay("March", "26", Calendar.MONDAY));
    }

    @Test
    public void dateTimeKeepsOnlyItsDate() {
        assertEquals("05/03/2024", utilities.stringDateFormater("05/03/2024 10:30:00"));
        assertNull(utilities.stringDateFormater("2024-03-05"));
    }

    @Test
    public void serverDecryptsWhatTheAppEncrypts() {
        String longValue = "a value longer than one Base64 line of seventy-six characters, with ünïcode";
        assertEquals(longValue, InstituteServer.decrypt(EncryptDecrypt.aesEnc_CBC(longValue)));
        assertEquals("9876543210", InstituteServer.decrypt(EncryptDecrypt.aesEnc_CBC("9876543210")));
        assertEquals("", InstituteServer.decrypt(EncryptDecrypt.aesEnc_CBC(null)));
        assertFalse(EncryptDecrypt.aesEnc_CBC("9876543210").contains("9876543210"));
    }
}
