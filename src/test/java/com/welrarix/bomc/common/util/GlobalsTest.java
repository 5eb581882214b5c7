/*
 * Runs Globals against a test configuration. It covers typed reads with defaults, listing child
 * values, writes and deletes seen by later reads, the connection provider name, and date
 * formatting in a chosen zone. Globals is static, so changed.two and the time zone stay set for
 * any test that follows.
 */
package com.welrarix.bomc.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;

import com.welrarix.bomc.common.sql.DefaultConnectionAdaptor;

public class GlobalsTest {

    @Test
    public void readsValuesAndChildren() {
        assertEquals("hello", Globals.getLocalProperty("test.text"));
        // test.count parses as 12, while test.text is not a number, so the int default 5 comes
        // back.
        assertEquals(12, Globals.getLocalProperty("test.count", 0));
        assertEquals(5, Globals.getLocalProperty("test.text", 5));
        assertTrue(Globals.getLocalProperty("test.flag", false));
        // A missing key gives the supplied default, but null from the one-argument form.
        assertTrue(Globals.getLocalProperty("test.missing", true));
        assertNull(Globals.getLocalProperty("test.missing"));
        // parents have no value of their own, so only database.default is listed
        assertEquals(Arrays.asList("pool"), Globals.getLocalProperties("database"));
    }

    @Test
    public void changesAreSeenByLaterReads() {
        Globals.setLocalProperty("changed.one", "1");
        Map map = new HashMap();
        map.put("changed.two", "2");
        Globals.setLocalProperties(map);
        // Values of the children come back, not their names, in document order: "1" was written
        // before "2".
        assertEquals(Arrays.asList("1", "2"), Globals.getLocalProperties("changed"));
        Globals.setLocalProperty("changed.one", "3");
        assertEquals("3", Globals.getLocalProperty("changed.one"));
        Globals.deleteLocalProperty("changed.one");
        assertNull(Globals.getLocalProperty("changed.one"));
    }

    @Test
    public void defaultConnectionProviderExists() throws Exception {
        assertEquals(DefaultConnectionAdaptor.class.getName(), Globals.getConnectionProvider());
    }

    @Test
    public void timeZoneCanBeSetBeforeFormatting() {
        TimeZone zone = TimeZone.getTimeZone("GMT+13:00");
        // GMT+13:00 shifts epoch 0 by thirteen hours, so output that ignored the set zone would
        // differ in almost any default zone.
        Globals.setTimeZone(zone);
        Date date = new Date(0);
        DateFormat expected = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                DateFormat.MEDIUM, Globals.getLocale());
        expected.setTimeZone(zone);
        // The expected strings use MEDIUM style with Globals' locale, so the result doesn't depend
        // on the machine's locale.
        assertEquals(expected.format(date), Globals.formatDateTime(date));
        expected = DateFormat.getDateInstance(DateFormat.MEDIUM, Globals.getLocale());
        expected.setTimeZone(zone);
        assertEquals(expected.format(date), Globals.formatDate(date));
    }
}
