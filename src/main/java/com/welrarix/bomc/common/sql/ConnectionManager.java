/*
 * Hands out JDBC connections for a named database configuration, either from the container through
 * ConnectionFactory or from a Proxool pool registered on demand. getConnection checks the dbType
 * property: when it is absent, the call is passed to ConnectionFactory; otherwise it loads a
 * DbConfigManager, registers a pool under the configuration name if Proxool does not know it yet,
 * and asks DriverManager for a "proxool.<name>" connection. getNoPoolConnection skips pooling and
 * opens a direct connection on each call. The static dbConfig field holds the configuration of the
 * last pooled lookup.
 */
package com.welrarix.bomc.common.sql;

import com.welrarix.bomc.common.util.ArrayUtil;
import com.welrarix.bomc.common.util.Globals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.logicalcobwebs.proxool.ProxoolException;
import org.logicalcobwebs.proxool.ProxoolFacade;

/**
 * 
 * 通过此类来从连接池或数据源服务器端获取连接。
 * 
 * 一般情况下用<code>getConnection()</code>来得到数据库连接,使用完毕后用<code>returnConnection(conn)</code>
 * 来将连接释放回连接池。
 * 
 * 该Class利用连接池供应连接，使用前需要注册连接池，参考
 * <code>registerConnectionPool(DbConfigManager)</code>。
 * 
 */
public class ConnectionManager {

	static Logger logger = Logger.getLogger(ConnectionManager.class.getName());

	// connection config
	private static DbConfigManager dbConfig = null;

	// public methods

	/**
	 * 获取默认数据库连接 <br>
	 * 该Class方法首先注册连接池<br>
	 * private static void registerConnectionPool(DbConfigManager)<br>
	 * 然后从连接池获取连接。
	 * 
	 * @return Connection
	 * @throws SQLException
	 */
	public static synchronized Connection getConnection() throws SQLException {

		return getConnection(Globals.getLocalProperty("database.default"));
	}

	/**
	 * 获取指定数据库的连接
	 * 
	 * @param dbCfgName
	 *            配置文件中的数据源名字
	 */
	public static synchronized Connection getConnection(String dbCfgName)
			throws SQLException {
		// 如果不指定数据库名则默认为default数据库
		if (dbCfgName == null || dbCfgName.equals("")) {
			// Null or empty names fall back to the database.default property, so
			// getConnection(null) behaves like getConnection().
			dbCfgName = Globals.getLocalProperty("database.default");
		}

		Connection conn = null; // 定义一个空的返回值，以后会把它指向有用资源

		// 先读取dbType属性以确定是手动建连接，还是由容器建连接
		int dbType = Globals.getLocalProperty("database." + dbCfgName + "."
				+ "dbType", -1);

		// 如果属性不存在，说明由启动容器提供，直接返回
		if (dbType == -1) {
			// -1 is the default returned when database.<name>.dbType is missing, and then the
			// container supplies the connection; for example, name "dnmsapp" is looked up as
			// "jdbc/dnmsapp".
			conn = ConnectionFactory.getConnection(dbCfgName);
			return conn;
		}

		// 否则默认是从proxool连接池中取
		dbConfig = new DbConfigManager(dbCfgName); // 读取指定数据库的配置信息

		// 建立指定数据库连接

		registerConnectionPool(dbConfig);
		// The pool alias equals the configuration name because DbConfigManager uses that name as
		// the pool name, so this URL matches the alias registered just above.
		conn = DriverManager.getConnection("proxool." + dbConfig.getPoolName());

		return conn; // 返回建立好的连接
	}

	/**
	 * 获取默认数据源的连接，每次都新建一个，非连接池获取。
	 * 
	 * @return Connection
	 * @throws SQLException
	 */
	public static Connection getNoPoolConnection() throws ClassNotFoundException,
			SQLException {
		return getNoPoolConnection(Globals.getLocalProperty("database.default"));
	}

	/**
	 * 获取指定数据库源的连接，每次都新建一个，非连接池获取。
	 * 
	 * @param dbCfgName 配置中的数据库名称
	 * @return Connection
	 * @throws SQLException
	 */
	public static Connection getNoPoolConnection(String dbCfgName)
			throws ClassNotFoundException, SQLException {
		try {
			Connection conn = null;
			DbConfigManager dbConfig = new DbConfigManager(dbCfgName);
			// Loading the driver class registers it with DriverManager; each call then opens a new
			// physical connection that the caller must close.
			Class.forName(dbConfig.getDriver());
			conn = DriverManager.getConnection(dbConfig.getUrl(), dbConfig
					.getUserName(), dbConfig.getPassword());
			return conn;
		} catch (SQLException e) {
			// Each failure is rethrown as a new exception of the same type that carries only the
			// original message.
			throw new SQLException(e.getMessage());
		} catch (ClassNotFoundException ex) {
			throw new ClassNotFoundException(ex.getMessage());
		}
	}

	/**
	 * 关闭数据库连接，将其归还至连接池
	 * 
	 * @param conn
	 *            Connection 将要关闭的数据库连接
	 */
	public static void returnConnection(Connection conn) throws SQLException {
		// For a Proxool connection, close hands it back to the pool instead of ending the physical
		// connection.
		conn.close();
	}

	/**
	 * 注册连接池至Proxool，已注册的别名直接跳过
	 * 
	 * @param dbconfig
	 */
	private synchronized static void registerConnectionPool(
			DbConfigManager dbconfig) {
		// An alias already known to Proxool means the pool exists, so later calls with the same
		// name reuse it with its original settings.
		if (ProxoolFacade.getAliases().length > 0
				&& ArrayUtil.indexOf(ProxoolFacade.getAliases(), dbconfig
						.getPoolName()) >= 0) {
			return;
		}

		try {
			// Loading ProxoolDriver registers it with DriverManager so that "proxool." URLs
			// resolve; a failure here is only logged.
			Class.forName("org.logicalcobwebs.proxool.ProxoolDriver");
		} catch (ClassNotFoundException ex1) {
			logger.error("注册连接类出错！" + ex1);
		}

		logger.debug("注册连接池：" + dbconfig.getPoolName());

		Properties info = new Properties();
		info.setProperty("proxool.maximum-connection-count", ""
				+ dbconfig.getMaxConn());
		// Settings given in seconds are multiplied by 1000 because Proxool expects milliseconds;
		// for example, a checkoutTimeout of 1800 becomes "1800000".
		info.setProperty("proxool.maximum-connection-lifetime", ""
				+ dbconfig.getCheckoutTimeout() * 1000);
		info.setProperty("proxool.maximum-active-time", ""
				+ dbconfig.getIdleTimeout() * 1000);
		info.setProperty("proxool.trace", "" + dbconfig.getTrace());
		info.setProperty("proxool.house-keeping-test-sql", dbconfig
				.getHouseKeepingTestSql());
		info.setProperty("proxool.statistics", dbconfig.getStatistics());
		info.setProperty("proxool.statistics-log-level", dbconfig
				.getStatisticsLoglevel());
		info.setProperty("proxool.test-after-use", dbconfig.getTestAfterUse());
		info
				.setProperty("proxool.test-before-use", dbconfig
						.getTestBeforeUse());
		info.setProperty("proxool.house-keeping-sleep-time", ""
				+ dbconfig.getHouseKeepingSleepTime() * 1000);
		info.setProperty("proxool.simultaneous-build-throttle", ""
				+ dbconfig.getSimultaneousBuildThrottle());
		info.setProperty("proxool.prototype-count", ""
				+ dbconfig.getPrototypeCount());
		info
				.setProperty(
						"proxool.overload-without-refusal-lifetime",
						""
								+ dbconfig.getOverloadWithoutRefusalLifetime()
								* 1000);

		info.setProperty("proxool.minimum-connection-count", ""
				+ dbconfig.getMinConn());

		info.setProperty("user", dbconfig.getUserName());
		info.setProperty("password", dbconfig.getPassword());
		// 注册别名
		String alias = dbconfig.getPoolName();
		// 注册数据库驱动
		String driverClass = dbconfig.getDriver();
		// 注册数据库url
		String driverUrl = dbconfig.getUrl();
		// 构造连接池连接
		String url = "proxool." + alias + ":" + driverClass + ":" + driverUrl;

		try {
			// Registration errors are logged rather than thrown, so getConnection goes on to
			// request a connection even when registration failed.
			ProxoolFacade.registerConnectionPool(url, info);
		} catch (ProxoolException ex2) {
			logger.error("注册连接池出错！" + ex2);
		}
	}

	/**
	 * 取得数据库连接配置信息
	 * 
	 * @return DbConfigManager
	 */
	public static DbConfigManager getDbConfig() {
		// Returns the configuration from the most recent pooled getConnection call, or null if
		// only container or unpooled connections have been requested.
		return dbConfig;
	}

	/**
	 * 执行一个测试语句
	 * 
	 * @param conn
	 */
	public static void executeTest(Connection conn) {
		Statement stmt = null;
		ResultSet rs = null;
		try {
			String testSql = "select * from iptfn_bomcitsm_allci";
			stmt = conn.createStatement();
			rs = stmt.executeQuery(testSql);
			ResultSetMetaData meta = rs.getMetaData();
			int numCols = meta.getColumnCount();

			// Prints every row to standard output with columns separated by tabs; JDBC column
			// indexes start at 1.
			while (rs.next()) {
				for (int x = 1; x <= numCols; x++) {
					if (x > 1)
						System.out.print("\t");
					System.out.print(rs.getString(x));
				}
				System.out.println("");
			}
		} catch (SQLException ex) {
			logger.error("执行SQL时出错：" + ex);
		} finally {
			// closing the statement closes its result set too
			if (stmt != null)
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * 程序入口，测试时用
	 * 
	 * @param args
	 *            String[]
	 */
	public static void main(String[] args) {
		Connection conn = null;
		try {

			conn = getConnection("dnmsapp");
			executeTest(conn);

			long now = System.currentTimeMillis();
			// Keeps the process busy for about 10 seconds after the query, before the connection
			// is closed in finally.
			while (System.currentTimeMillis() - now <= 10000)
				;
		} catch (Exception ex) {
			ex.printStackTrace();
			logger.error("从连接池取得连接出错！" + ex);
		} finally {
			if (conn != null)
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
	}
}
