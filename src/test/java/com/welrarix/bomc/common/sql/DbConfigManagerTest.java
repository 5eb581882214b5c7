/*
 * Pins the values DbConfigManager gives for "pool": maxConn 80, idleTimeout 120, checkoutTimeout
 * 1800 and an empty password. The no-argument constructor resolves to "pool" and its H2 URL.
 */
package com.welrarix.bomc.common.sql;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DbConfigManagerTest {

	@Test
	public void appliesDefaultsAndBounds() {
		DbConfigManager config = new DbConfigManager("pool");
		assertEquals(80, config.getMaxConn());
		assertEquals(120, config.getIdleTimeout());
		assertEquals(1800, config.getCheckoutTimeout());
		assertEquals("", config.getPassword());
	}

	@Test
	public void noNameReadsTheNamedDefault() {
		DbConfigManager config = new DbConfigManager();
		assertEquals("pool", config.getPoolName());
		assertEquals("jdbc:h2:mem:pool;DB_CLOSE_DELAY=-1", config.getUrl());
	}
}
