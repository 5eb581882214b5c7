/*
 * Exercises SQLBase on H2. execute returns the update count, or -1 on error. executeBatch keeps
 * all statements or none, and gives an empty array on failure. convertSQL leaves SQL as it is for
 * "oracle" and rewrites it for "pool". getDbType is 7 for "pool" and for a bound PostgreSQL-named
 * driver, and 0 for an unknown name.
 */
package com.welrarix.bomc.common.sql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.Arrays;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.Test;

public class SQLBaseTest {

    /**
     * Every non-void method returns answer whatever its arguments, so only calls whose return type
     * can hold answer may be made; others throw ClassCastException.
     */
    private static Object proxy(Class type, Object answer) {
        return Proxy.newProxyInstance(SQLBaseTest.class.getClassLoader(),
                new Class[] { type }, (p, m, a) -> m.getReturnType() == void.class ? null : answer);
    }

    @Test
    public void executeCountsRowsOrFails() {
        SQLBase sql = new SQLBase();
        // Creating a table changes no rows, so it gives 0; two inserted rows give 2; an unknown
        // table gives -1 instead of an exception.
        assertEquals(0, sql.execute("create table t_execute (id int)"));
        assertEquals(2, sql.execute("insert into t_execute values (1), (2)"));
        assertEquals(-1, sql.execute("insert into t_missing values (1)"));
    }

    @Test
    public void executeBatchAppliesAllOrNothing() throws Exception {
        SQLBase sql = new SQLBase("pool");
        sql.execute("create table t_batch (id int primary key)");
        assertArrayEquals(new int[] { 1, 1 }, sql.executeBatch(Arrays.asList(
                "insert into t_batch values (1)", "insert into t_batch values (2)")));
        // The second insert repeats primary key 1, so the batch fails and the row count stays 2,
        // which shows the insert of 3 was not kept either.
        assertEquals(0, sql.executeBatch(Arrays.asList(
                "insert into t_batch values (3)", "insert into t_batch values (1)")).length);
        ResultSet rs = sql.getConnection().createStatement()
                .executeQuery("select count(*) from t_batch");
        rs.next();
        assertEquals(2, rs.getInt(1));
        sql.close();
    }

    @Test
    public void convertSqlLeavesOnlyType0Unchanged() {
        String oracle = "select to_char(ts, 'yyyy-mm-dd') || name from t"
                + " where ts > to_date('2005-08-08 10:00:00', 'yyyy-mm-dd hh24:mi:ss')";
        assertEquals(oracle, new SQLBase("oracle").convertSQL(oracle));
        // For "pool", to_char(ts, fmt) becomes ts, || becomes + and to_date('literal', fmt)
        // becomes just the quoted literal.
        assertEquals("select ts + name from t where ts > '2005-08-08 10:00:00'",
                new SQLBase("pool").convertSQL(oracle));
        // Only the to_char call is removed here; the subquery and its parentheses stay intact.
        assertEquals("select ts from t where id in (select id from u)", new SQLBase("pool")
                .convertSQL("select to_char(ts, 'yyyy-mm-dd') from t where id in (select id from u)"));
    }

    @Test
    public void dbTypeFromSettingsDriverNameOrFailure() throws Exception {
        // a container data source whose driver calls itself PostgreSQL's
        DatabaseMetaData meta = (DatabaseMetaData) proxy(DatabaseMetaData.class, "PostgreSQL JDBC Driver");
        // The DataSource gives conn, conn gives meta, and meta answers getDriverName with the
        // PostgreSQL name.
        Connection conn = (Connection) proxy(Connection.class, meta);
        // new InitialContext() needs an initial context factory set up for tests, and bind fails
        // if the name is already bound, so this can run once per context.
        new InitialContext().bind("java:comp/env/jdbc/pgjndi", proxy(DataSource.class, conn));
        assertEquals(7, new SQLBase("pool").getDbType());
        assertEquals(7, new SQLBase("pgjndi").getDbType());
        // A name with nothing behind it gives 0 rather than throwing.
        assertEquals(0, new SQLBase("missing").getDbType());
    }
}
