/*
 * Pins DateUtil's date arithmetic and conversions: addDate with years, months and days or with one
 * unit letter, and the str2Date and date2Str round trip. Also covers the fallbacks for text or
 * patterns that don't parse.
 */
package com.welrarix.bomc.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;

import org.junit.Test;

public class DateUtilTest {

    @Test
    public void addsToDates() {
        // Adding one year, one month and one day to 2005-08-08 gives 2006-09-09.
        assertEquals("2006-09-09", DateUtil.addDate("2005-08-08", 1, 1, 1));
        assertEquals("2006-08-08", DateUtil.addDate("2005-08-08", 1, "Y"));
        assertEquals("2005-09-08", DateUtil.addDate("2005-08-08", 1, "m"));
        assertEquals("2005-08-07", DateUtil.addDate("2005-08-08", -1, "D"));
    }

    @Test
    public void convertsBetweenStringsAndDates() {
        Date date = DateUtil.str2Date("2005-08-08 10:20:30", "yyyy-MM-dd HH:mm:ss");
        assertEquals("2005/08/08 10:20", DateUtil.date2Str(date, "yyyy/MM/dd HH:mm"));
        // Text shorter than the pattern gives null, while a bad pattern gives a fixed message
        // instead of throwing.
        assertNull(DateUtil.str2Date("2005", "yyyy-MM-dd"));
        assertEquals("DateFormat String error! ex: yyyy-MM-dd , yyyy-MM-dd HH:mm:ss",
                DateUtil.date2Str(date, "bad"));
    }

    @Test
    public void unparsableDateGivesFailureText() {
        // The two addDate forms differ on unparsable input: this one returns a failure text, and
        // the unit form returns the input unchanged.
        assertEquals("格式化错误", DateUtil.addDate("2005/08/08", 1, 1, 1));
    }

    @Test
    public void unparsableDateIsReturnedAsGiven() {
        assertEquals("2005/08/08", DateUtil.addDate("2005/08/08", 1, "D"));
    }
}
