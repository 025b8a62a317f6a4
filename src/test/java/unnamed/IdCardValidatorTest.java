/*
 * Checks an 18-character ID number against a birthday, given as yyyy-MM-dd or yyyyMMdd, and a sex
 * given as 女 or 男, and checks conversion of a 15-digit number to the 18-character form.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IdCardValidatorTest {

    private final IdCardValidator validator = new IdCardValidator();

    @Test
    public void acceptsNumberWithMatchingBirthdaySexAndCheckCode() {
        assertTrue(validator.isValidIdCard("11010519491231002X", "1949-12-31", "女"));
        assertTrue(validator.isValidIdCard("11010519491231002X", "19491231", "女"));
    }

    @Test
    public void refusesWrongCheckCodeSexOrBirthday() {
        // Only the last character differs from the valid number, so this case fails on the check
        // code alone.
        assertFalse(validator.isValidIdCard("110105194912310021", "1949-12-31", "女"));
        // The same valid number fails with 男, so the sex must agree with the number.
        assertFalse(validator.isValidIdCard("11010519491231002X", "1949-12-31", "男"));
        assertFalse(validator.isValidIdCard("11010519491231002X", "1949-12-30", "女"));
        // Sixteen characters: a number of the wrong length is refused.
        assertFalse(validator.isValidIdCard("1101051949123100", "1949-12-31", "女"));
    }

    @Test
    public void convertsFifteenDigitsWithCenturyAndCheckCode() {
        // The century 19 goes in before the two-digit year and the check code is appended: 110105
        // + 19 + 491231002 + X.
        assertEquals("11010519491231002X", validator.convertTo18Digits("110105491231002"));
    }
}
