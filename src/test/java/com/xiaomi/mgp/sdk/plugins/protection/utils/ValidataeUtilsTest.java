/*
 * Checks ValidataeUtils directly, without Robolectric: which names and 18-character ID numbers
 * pass, and how getAgeByCard counts full years on a given date.
 */
package com.xiaomi.mgp.sdk.plugins.protection.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.GregorianCalendar;

/**
 * The name and ID-number rules and the age from the ID's birth date.
 */
public class ValidataeUtilsTest {

    @Test
    public void namesAreChineseWithOptionalMiddleDots() {
        // Two Chinese characters pass, while a single character, Latin letters or a trailing
        // middle dot fail.
        assertTrue(ValidataeUtils.checkUserName("张三"));
        assertTrue(ValidataeUtils.checkUserName("买买提·艾力"));
        assertFalse(ValidataeUtils.checkUserName("张"));
        assertFalse(ValidataeUtils.checkUserName("Zhang San"));
        assertFalse(ValidataeUtils.checkUserName("张·"));
    }

    @Test
    public void idNumbersNeedADateAndTheirCheckCharacter() {
        assertTrue(ValidataeUtils.checkCredentialsNo("11010519491231002X"));
        // A lower-case x is accepted as the check character too.
        assertTrue(ValidataeUtils.checkCredentialsNo("11010519491231002x"));
        assertFalse(ValidataeUtils.checkCredentialsNo("110105194912310021")); // wrong check character
        assertFalse(ValidataeUtils.checkCredentialsNo("110105194902300020")); // 30 February, check character right
        // Seventeen characters, one short of the required 18, fail, and so does empty input.
        assertFalse(ValidataeUtils.checkCredentialsNo("11010519491231002"));
        assertFalse(ValidataeUtils.checkCredentialsNo(""));
    }

    @Test
    public void ageCountsFullYearsUpToTheBirthday() {
        String id = "110105201006150020";
        // GregorianCalendar months start at 0, so 5 is June. On 14 June 2024 the 15 June 2010
        // birthday has not yet come, which gives 13; on 15 June the result is 14.
        assertEquals(13, ValidataeUtils.getAgeByCard(id, new GregorianCalendar(2024, 5, 14).getTime()));
        assertEquals(14, ValidataeUtils.getAgeByCard(id, new GregorianCalendar(2024, 5, 15).getTime()));
        // An ID too short to hold a birth date gives -1.
        assertEquals(-1, ValidataeUtils.getAgeByCard("110105", new GregorianCalendar(2024, 5, 15).getTime()));
    }
}
