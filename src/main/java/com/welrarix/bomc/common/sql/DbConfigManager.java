/*
 * Loads one named database configuration from the local properties under the prefix
 * "database.<name>." and exposes it through getters used for pool registration and direct
 * connections. Both constructors end in readConfig, which overwrites every field with a property
 * value or a default and enforces minimums on the two timeouts. toString writes every field as a
 * name:value pair, one per line.
 */
package com.welrarix.bomc.common.sql;

import com.welrarix.bomc.common.util.Globals;
import com.welrarix.bomc.common.util.StrUtil;

import org.apache.log4j.Logger;

public class DbConfigManager {

	static Logger logger = Logger.getLogger(DbConfigManager.class.getName());
	
	// fields
	private int dbType;

	private String dbDriver;

	private String url;

	private String user;

	private String pwd;

	/**
	 * These initial values are always replaced by readConfig, whose defaults differ in places; for
	 * example, maxConn becomes 80 and checkoutTimeout becomes 1800 when the properties are absent.
	 */
	private int maxConn = 15;

	private int idleTimeout = 300;

	private int checkoutTimeout = 8 * 60 * 30;

	private String trace; // proxool参数trace

	/**
	 * Set to the configuration name itself, which ConnectionManager uses as the Proxool alias.
	 */
	private String dbPoolName;

	private int minConn = 5; // proxool参数minimum-connection-count
	private int houseKeepingSleepTime = 30; // proxool参数house-keeping-sleep-time

	private String houseKeepingTestSql; // proxool参数house-keeping-test-sql

	private String testBeforeUse = "false"; // proxool参数test-before-use

	private String testAfterUse = "false"; // proxool参数test-after-use

	private String statistics; // proxool参数statistics

	private String statisticsLoglevel; // proxool参数statistics-log-level

	private int simultaneousBuildThrottle = 10; // proxool参数simultaneous-build-throttle：最大可同时创建的连接数

	private int prototypeCount = 2; // proxool参数prototype-count：连接池启动时创建的连接数

	private int overloadWithoutRefusalLifetime = 60; // proxool参数overload-without-refusal-lifetime

	// constructors

	public DbConfigManager() {
		this(null);
	}

	public DbConfigManager(String dbCfgName) {
		// Null or empty names resolve to database.default, the same rule ConnectionManager
		// applies.
		if (dbCfgName == null || dbCfgName.equals("")) {
			dbCfgName = Globals.getLocalProperty("database.default");
		}
		readConfig(dbCfgName);
	}

	// getMethods

	public int getDbType() {
		return dbType;
	}

	public String getDriver() {
		return dbDriver;
	}

	public String getUrl() {
		return url;
	}

	public String getUserName() {
		return user;
	}

	public String getPassword() {
		return pwd;
	}

	public int getMaxConn() {
		return maxConn;
	}

	public int getIdleTimeout() {
		return idleTimeout;
	}

	public int getCheckoutTimeout() {
		return checkoutTimeout;
	}

	public String getTrace() {
		return trace;
	}

	public String getPoolName() {
		return dbPoolName;
	}

	public int getMinConn() {
		return minConn;
	}

	public int getHouseKeepingSleepTime() {
		return houseKeepingSleepTime;
	}

	public String getHouseKeepingTestSql() {
		return houseKeepingTestSql;
	}

	public String getTestBeforeUse() {
		return testBeforeUse;
	}

	public String getTestAfterUse() {
		return testAfterUse;
	}

	public String getStatistics() {
		return statistics;
	}

	public String getStatisticsLoglevel() {
		return statisticsLoglevel;
	}

	public int getSimultaneousBuildThrottle() {
		return simultaneousBuildThrottle;
	}

	public int getPrototypeCount() {
		return prototypeCount;
	}

	public int getOverloadWithoutRefusalLifetime() {
		return overloadWithoutRefusalLifetime;
	}

	// public methods
	// 输出数据库配置信息
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("------ 数据库配置信息 ------\n");
		sb.append("dbPoolName:" + dbPoolName + "\n");
		sb.append("dbType:" + dbType + "\n");
		sb.append("trace:" + trace + "\n");
		sb.append("dbDriver:" + dbDriver + "\n");
		sb.append("url:" + url + "\n");
		sb.append("user:" + user + "\n");
		sb.append("pwd:" + pwd + "\n");
		sb.append("maxConn:" + maxConn + "\n");
		sb.append("minConn:" + minConn + "\n");
		sb.append("houseKeepingSleepTime:" + houseKeepingSleepTime + "\n");
		sb.append("houseKeepingTestSql:" + houseKeepingTestSql + "\n");
		sb.append("testBeforeUse:" + testBeforeUse + "\n");
		sb.append("testAfterUse:" + testAfterUse + "\n");
		sb.append("statistics:" + statistics + "\n");
		sb.append("statisticsLoglevel:" + statisticsLoglevel + "\n");
		sb.append("simultaneousBuildThrottle:" + simultaneousBuildThrottle
				+ "\n");
		sb.append("prototypeCount:" + prototypeCount + "\n");
		sb.append("overloadWithoutRefusalLifetime:"
				+ overloadWithoutRefusalLifetime + "\n");
		sb.append("idleTimeout:" + idleTimeout + "\n");
		sb.append("checkoutTimeout:" + checkoutTimeout + "\n");
		return sb.toString();
	}

	// private methods
	private void readConfig(String dbCfgName) {
		this.dbPoolName = dbCfgName;
		// Every key is built from this prefix; for example, name "dnmsapp" reads
		// "database.dnmsapp.url".
		String propertyName = "database." + dbCfgName + ".";

		// -1 marks a missing dbType, which ConnectionManager treats as a container-managed source.
		dbType = Globals.getLocalProperty(propertyName + "dbType", -1);
		// Driver, url, user and pwd are trimmed so that stray spaces in the property file do not
		// reach Class.forName or DriverManager.
		dbDriver = StrUtil
				.getString(Globals.getLocalProperty(propertyName + "dbDriver"))
				.trim();
		trace = Globals.getLocalProperty(propertyName + "trace");
		// Missing string options get fixed fallbacks, "false" for trace and the test flags and ""
		// for the others, so Properties.setProperty in ConnectionManager is not handed null for
		// them.
		if (trace == null)
			trace = "false";
		url = StrUtil.getString(
				Globals.getLocalProperty(propertyName + "url")).trim();
		user = StrUtil.getString(
				Globals.getLocalProperty(propertyName + "user")).trim();
		pwd = StrUtil.getString(Globals.getLocalProperty(propertyName + "pwd"))
				.trim();
		// The int overload of getLocalProperty supplies the given default when the key is absent.
		maxConn = Globals.getLocalProperty(propertyName + "maxConn", 80); // 连接池最大连接数默认为80
		idleTimeout = Globals.getLocalProperty(propertyName + "idleTimeout",
				120); // 连接空闲时间默认为120秒 maximum-active-time
		// Values under 60 seconds are replaced rather than raised to 60: 30 becomes 120, while 90
		// stays 90.
		if (idleTimeout < 60)
			idleTimeout = 120; // 小于60秒时取120秒

		// Acts as a floor, so any value below 1800 seconds, such as 600, becomes 1800; after
		// conversion to milliseconds it is passed to Proxool as maximum-connection-lifetime.
		checkoutTimeout = Globals.getLocalProperty(propertyName
				+ "checkoutTimeout", 1800); // 默认为1800秒
											// maximum-connection-lifetime
		if (checkoutTimeout < 1800)
			checkoutTimeout = 1800; // 最小为1800秒

		// 以下为获取proxool连接池配置
		minConn = Globals.getLocalProperty(propertyName + "minConn", 5); // 默认5条连接

		// Given in seconds; ConnectionManager multiplies it by 1000 for Proxool.
		houseKeepingSleepTime = Globals.getLocalProperty(propertyName
				+ "houseKeepingSleepTime", 30); // 连接池检查时间默认为30秒

		houseKeepingTestSql = Globals.getLocalProperty(propertyName
				+ "houseKeepingTestSql");
		if (houseKeepingTestSql == null)
			houseKeepingTestSql = "";

		testAfterUse = Globals.getLocalProperty(propertyName + "testAfterUse");
		if (testAfterUse == null)
			testAfterUse = "false"; // 默认不测试

		testBeforeUse = Globals
				.getLocalProperty(propertyName + "testBeforeUse");
		if (testBeforeUse == null)
			testBeforeUse = "false"; // 默认不测试

		statistics = Globals.getLocalProperty(propertyName + "statistics");
		if (statistics == null)
			statistics = "";

		statisticsLoglevel = Globals.getLocalProperty(propertyName
				+ "statisticsLoglevel");
		if (statisticsLoglevel == null)
			statisticsLoglevel = "";

		simultaneousBuildThrottle = Globals.getLocalProperty(propertyName
				+ "simultaneousBuildThrottle", 10); // 最大可同时创建的连接数默认为10

		prototypeCount = Globals.getLocalProperty(propertyName + "prototypeCount",
				2); // 池启动的时候被创建的连接数默认为2

		// Also in seconds and converted to milliseconds at pool registration, so the default 60 is
		// passed as 60000.
		overloadWithoutRefusalLifetime = Globals.getLocalProperty(propertyName
				+ "overloadWithoutRefusalLifetime", 60); // 默认为60秒（1分钟）,overload-without-refusal-lifetime
	}

}
