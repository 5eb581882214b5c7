/*
 * Checks ConnectionManager against two entries, "pool" and "jndidb". A pooled connection shows as
 * active in the Proxool snapshot until returnConnection hands it back. getNoPoolConnection gives a
 * plain H2 JDBC connection, and "jndidb" gives an H2 in-memory connection of that name. Each
 * connection must answer select 1.
 */
package com.welrarix.bomc.common.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;
import org.logicalcobwebs.proxool.ProxoolFacade;

public class ConnectionManagerTest {

	/**
	 * The first row is read without checking next, so a working connection gives 1.
	 */
	private static int queryOne(Connection conn) throws Exception {
		ResultSet rs = conn.createStatement().executeQuery("select 1");
		rs.next();
		return rs.getInt(1);
	}

	@Test
	public void pooledConnectionIsReturned() throws Exception {
		Connection conn = ConnectionManager.getConnection("pool");
		// The active count going from 1 to 0 around returnConnection shows that the connection
		// went back to the pool rather than staying checked out.
		assertEquals(1, ProxoolFacade.getSnapshot("pool").getActiveConnectionCount());
		assertEquals(1, queryOne(conn));
		ConnectionManager.returnConnection(conn);
		assertEquals(0, ProxoolFacade.getSnapshot("pool").getActiveConnectionCount());
	}

	@Test
	public void noPoolConnectionIsDirect() throws Exception {
		Connection conn = ConnectionManager.getNoPoolConnection("pool");
		assertTrue(conn instanceof org.h2.jdbc.JdbcConnection);
		assertEquals(1, queryOne(conn));
		conn.close();
	}

	@Test
	public void entryWithoutDbTypeComesFromContainer() throws Exception {
		Connection conn = ConnectionManager.getConnection("jndidb");
		assertTrue(conn.getMetaData().getURL().startsWith("jdbc:h2:mem:jndidb"));
		assertEquals(1, queryOne(conn));
		conn.close();
	}
}
