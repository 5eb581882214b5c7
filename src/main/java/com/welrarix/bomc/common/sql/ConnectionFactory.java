/*
 * Lazily builds one shared factory that picks a ConnectionAdaptor implementation by class name
 * from Globals.getConnectionProvider() and turns a resource name into a lookup key. getInstance
 * creates the instance, stores the configured class name and then calls initialize, which
 * instantiates that class reflectively and falls back to DefaultConnectionAdaptor on any failure.
 * The static getConnection methods then delegate to that adaptor.
 */
package com.welrarix.bomc.common.sql;

import com.welrarix.bomc.common.util.Globals;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 *  ConnectionFactory provides the single point of access for acquiring
 *  connections. The adaptor class is taken from the configured connection
 *  provider; if it cannot be instantiated, DefaultConnectionAdaptor is used.
 *  
 *  
 */

public class ConnectionFactory {

    // 日志记录器
    protected static Logger logger = Logger.getLogger(ConnectionFactory.class.getName());

    // fields

    private static String DEFAULT_CONNECTION_ADAPTOR = DefaultConnectionAdaptor.class.getName();

    private String connectionAdaptorClass;

    private ConnectionAdaptor adaptor = null;

    private static ConnectionFactory ourInstance;

    // constructors

    private ConnectionFactory() {
        this.connectionAdaptorClass = DEFAULT_CONNECTION_ADAPTOR;
    }

    /**
     * Synchronized so that concurrent first callers build and initialize only one instance; the
     * class name must be set before initialize runs, because initialize reads it.
     */
    protected synchronized static ConnectionFactory getInstance() {
        if (ourInstance == null) {
            ourInstance = new ConnectionFactory();

            // 读取数据库连接参数
            String connProvider = Globals.getConnectionProvider();
            ourInstance.setConnectionAdaptorClass(connProvider);
            ourInstance.initialize();
        }

        return ourInstance;
    }

    public String getConnectionAdaptorClass() {
        return connectionAdaptorClass;
    }

    public void setConnectionAdaptorClass(String connectionAdaptorClass) {
        this.connectionAdaptorClass = connectionAdaptorClass;
    }

    protected ConnectionAdaptor getAdaptor() {
        return adaptor;
    }

    /**
     * Any exception leads to the JNDI default adaptor, such as a missing class, a class without a
     * public no-argument constructor or one that does not implement ConnectionAdaptor.
     */
    private void initialize() {
        try {
            adaptor = (ConnectionAdaptor) Class.forName(
            	getConnectionAdaptorClass()).newInstance();
        }
        catch(Exception e) {
            logger.warn(
				"Initialize connection adaptor failed. use default JNDI connection adaptor.",
				e);
            adaptor = new DefaultConnectionAdaptor();
        }
    }

    public static ConnectionAdaptor getConnectionAdaptor() {
        return getInstance().getAdaptor();
    }

    public static Connection getConnection(String resource) throws SQLException {
        ConnectionAdaptor adaptor = getInstance().getAdaptor();

        // For example, resource "orders" becomes the key "jdbc/orders".
        return adaptor.getConnection("jdbc/" + resource);
    }

    public static Connection getConnection() throws SQLException {
        return getConnection(Globals.getLocalProperty("database.default"));
    }
}
