/*
 * Obtains connections from DataSources looked up in the JNDI java:comp/env context. The
 * no-argument getConnection caches the DataSource found under its key in a static field shared by
 * all instances, while getConnection(key) looks up its DataSource on every call.
 */
package com.welrarix.bomc.common.sql;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * 默认数据库连接程序：在JNDI环境（java:comp/env）中按<code>key</code>查找数据源并获取连接。
 * 
 */

public class DefaultConnectionAdaptor implements ConnectionAdaptor {

	// fields

	private String message = "Connection pool not available. Check your configuration.";

	private String key = ConnectionAdaptor.DATA_SOURCE_KEY;

	protected static DataSource datasource;

	protected String getMessage() {
		return message;
	}

	protected void setMessage(String message) {
		this.message = message;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	protected DataSource getDataSource(String key) throws SQLException {
		// A null key yields null, which both callers turn into an SQLException with the configured
		// message.
		if (null == key) {
			return null;
		}

		try {
			Context env = (Context) new InitialContext()
					.lookup(ConnectionAdaptor.JNDI_CONTEXT_KEY);

			return (DataSource)env.lookup(key);
		} catch (NamingException ne) {
			throw new SQLException(ne.getMessage());
		}
	}

	public Connection getConnection() throws SQLException {
		// After the first successful lookup, the cached source is reused, so a later setKey call
		// no longer changes which DataSource is used.
		if (null == datasource) {
			datasource = getDataSource(getKey());

			if (null == datasource) {
				throw new SQLException(getMessage());
			}
		}

		return datasource.getConnection();
	}

	public Connection getConnection(String key) throws SQLException {
		if (null == key) {
			return getConnection();
		}

		DataSource ds = getDataSource(key);

		if (null == ds) {
			throw new SQLException(getMessage());
		}

		return ds.getConnection();
	}
}
