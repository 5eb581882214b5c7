/*
 * Wraps JDBC access for one named connection pool. It runs single or batched update SQL on
 * connections it takes from ConnectionManager and closes again, rewrites Oracle-specific SQL for
 * other databases, and keeps an optional long-lived connection for callers. The database type
 * comes from DbConfigManager first and, failing that, from the JDBC driver name. convertSQL
 * depends on that type, and execute and executeBatch pass every statement through convertSQL.
 * getConnection opens the shared connection lazily, and close releases it according to the
 * auto-close flag.
 */
package com.welrarix.bomc.common.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class SQLBase {

    /**
     * 定义对于日志操作
     */
    static Logger logger = Logger.getLogger(SQLBase.class.getName());

    /**
     * 定义sql相关参数
     */
    private Connection _conn = null;

    private PreparedStatement _ps = null;

    private Statement _stmt = null;

    private ResultSet _rs = null;

    /**
     * Lower-cased JDBC driver name; getDbType reads it once and reuses it on later calls.
     */
    private String dbName = null;

    private String dbCfgName = "";

    /**
     * -1 means unknown; getDbType overwrites this on every call with the value DbConfigManager
     * returns.
     */
    private int dbType = -1;

    /**
     * When true, close() also closes _conn; the Connection constructor clears it so that a
     * connection handed in by the caller stays open.
     */
    private boolean needCloseConn = true;

    /**
     * 定义默认构造方法
     */
    public SQLBase() {
    }

    /**
     * 构造方法
     * 
     * @param poolName
     *            String
     */
    public SQLBase(String poolName) {
        // Pool name passed to ConnectionManager and DbConfigManager; the default constructor
        // leaves it as the empty string.
        this.dbCfgName = poolName;
    }

    public SQLBase(Connection conn) {
        this._conn = conn;
        setAutoClose(false);
    }

    public void setAutoClose(boolean close) {
        this.needCloseConn = close;
    }

    private void setConnection(Connection conn) {
        this._conn = conn;
    }

    /**
     * Synchronized so that two callers on one instance don't both open a connection. It reuses
     * _conn while that is open and replaces it once closed. If opening fails, the error is only
     * logged and the previous value of _conn is returned, which may be null or closed.
     */
    public synchronized Connection getConnection() {
        try {
            if (_conn == null || _conn.isClosed()) {
                setConnection(ConnectionManager
                        .getConnection(this.dbCfgName));
            }
        }
        catch (Exception ex) {
            logger.error("创建DB连接出错！ " + ex);
        }
        return this._conn;
    }

    /**
     * 执行sql语句，支持 delete,insert,update,drop等语句
     * 
     * @param strSQL
     *            String sql语句
     * @return int -1:执行失败,n:受影响的行数(0:没有受影响)
     */
    public int execute(String strSQL) {
        // 转换SQL
        String strConvertSQL = this.convertSQL(strSQL);
        Connection conn = null;
        Statement stmt = null;
        int result = -1;

        try {
            // execute takes its own connection per call rather than _conn, and closes it in
            // finally whatever the auto-close flag says.
            conn = ConnectionManager.getConnection(this.dbCfgName);
        }
        catch (SQLException ex) {
            logger.error("获取数据库连接错误！" + ex);
            return result;
        }

        try {
            stmt = conn.createStatement();
            // Returns the update count; a SQLException is logged with the converted SQL and
            // reported as -1, the same as a failed connection.
            result = stmt.executeUpdate(strConvertSQL);
            if (logger.isDebugEnabled()) {
                logger.debug("execute SQL: " + strConvertSQL);
            }
        }
        catch (SQLException ex) {
            logger.error(strConvertSQL + ",\n" + ex);
            result = -1;
        }
        finally {
            // Statement and connection are closed in separate try blocks, so a failure closing one
            // still closes the other.
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            }
            catch (SQLException ex1) {
            }
            try {
                if (conn != null) {
                    conn.close();
                    conn = null;
                }
            }
            catch (SQLException ex1) {
            }
        }

        return result;
    }

    /**
     * 批量执行sql
     * 
     * @param sqlList
     *            Collection
     * @return int[]
     */
    public int[] executeBatch(Collection sqlList) {
        Connection conn = null;
        Statement stmt = null;
        // Stays empty if no connection can be had or if anything fails before executeBatch
        // returns.
        int[] result = new int[0];

        try {
            conn = ConnectionManager.getConnection(this.dbCfgName);
        }
        catch (SQLException ex) {
            logger.error("获取数据库连接错误！" + ex);
            return result;
        }

        try {
            // Auto-commit is switched off so the whole batch commits or rolls back together; for
            // types 2 and 3 it is turned back on, so each statement commits as it runs.
            conn.setAutoCommit(false);
            // Sybase、SqlServer 使用自动提交
            if (this.getDbType() == 2 || this.getDbType() == 3) {
                conn.setAutoCommit(true);
            }

            logger.debug("进入 executeBatch().");
            stmt = conn.createStatement();

            Iterator ite = sqlList.iterator();
            // 添加进将要执行的SQL
            logger.debug("待执行SQL数量： " + sqlList.size());

            while (ite.hasNext()) {
                // Each element is cast to String and converted before it is queued; a non-String
                // element throws ClassCastException, which the catch below turns into a rollback.
                stmt.addBatch(convertSQL((String) ite.next()));
            }
            // 批量执行
            result = stmt.executeBatch();

            conn.commit();
            if (logger.isDebugEnabled()) {
                logger.debug("执行 executeBatch() 结束， 共执行 " + sqlList.size()
                        + " 条SQL。");
            }
        }
        catch (Exception ex) {
            logger.error("批量 SQL 执行失败: " + ex);
            if (logger.isDebugEnabled()) {
                logger.debug("出错SQL：" + sqlList);
            }
            try {
                conn.rollback();
            }
            catch (SQLException ex1) {
                logger.error("批量 SQL 执行失败, rollback()失败： " + ex1);
            }
        }
        finally {
            try {
                // 设置数据库链接,设置自动提交
                conn.setAutoCommit(true);
            }
            catch (SQLException ex) {
                logger.debug("批量执行SQL出错，error:" + ex);
            }
            try {
                if (stmt != null) {
                    stmt.close();
                    stmt = null;
                }
            }
            catch (SQLException ex) {
                logger.debug("批量执行SQL出错，error:" + ex);
            }
            try {
                if (conn != null) {
                    conn.close();
                    conn = null;
                }
            }
            catch (SQLException ex) {
                logger.debug("批量执行SQL出错，error:" + ex);
            }
        }
        return result;
    }

    /**
     * 针对不同数据库厂家的不同SQL语句，进行转换
     * 
     * @param strSQL
     *            String
     * @return String
     */
    public String convertSQL(String strSQL) {
        String strReturnValue = strSQL;

        // Only type 0 keeps the SQL as written; every other value, including -1, goes through the
        // rewrites below.
        switch (this.getDbType()) {
        case 0:// Oracle
            break;
        default: // 其它，认为属于SyBase或者SqlServer系列
            // Reduces to_char(col, fmt) to the bare column when no digit appears before the first
            // closing parenthesis, e.g. to_char(t, 'yyyy-mm-dd') becomes t.
            String regexp = "to_char\\((\\w+),\\s*\\D+?\\)";
            Pattern p = Pattern.compile(regexp);
            strReturnValue = p.matcher(strReturnValue).replaceAll("$1");

            regexp = "to_char\\((\\w+),\\s*'yyyy-mm-dd hh24:mi:ss'\\)";
            p = Pattern.compile(regexp);
            strReturnValue = p.matcher(strReturnValue).replaceAll("$1");

            regexp = "to_char\\((\\w+),\\s*'yyyy-mm-dd'\\)";
            p = Pattern.compile(regexp);
            strReturnValue = p.matcher(strReturnValue).replaceAll("$1");

            // Unwraps to_date('d t', 'yyyy-mm-dd hh24:mi:ss') to just the quoted literal; the
            // literal must hold exactly one space.
            regexp = "to_date\\(('\\S+ \\S+'),\\s*'yyyy-mm-dd hh24:mi:ss'\\)";
            p = Pattern.compile(regexp);
            strReturnValue = p.matcher(strReturnValue).replaceAll("$1");

            // Oracle string concatenation: a || b becomes a + b.
            strReturnValue = strReturnValue.replaceAll("\\|\\|", "+");
            break;
        }
        return strReturnValue;
    }

    /**
     * 关闭 ResultSet Statement Connection
     */
    public void close() {
        // Uses the auto-close flag, so an instance built around a caller's Connection leaves it
        // open.
        this.close(this.needCloseConn);
    }

    /**
     * 关闭 ResultSet Statement Connection
     */
    public synchronized void close(boolean bClose) {
        // Closes the result set, the statement and the prepared statement in that order, each in
        // its own try so that one failure doesn't stop the rest; the connection is closed only
        // when bClose is true.
        try {
            if (_rs != null) {
                _rs.close();
                _rs = null;
            }
        }
        catch (SQLException ex) {
            logger.error("关闭 ResultSet 出错！" + ex);
        }
        try {
            if (_stmt != null) {
                _stmt.close();
                _stmt = null;
            }
        }
        catch (SQLException ex) {
            logger.error("关闭 Statement 出错！" + ex);
        }
        try {
            if (_ps != null) {
                _ps.close();
                _ps = null;
            }
        }
        catch (SQLException ex) {
            logger.error("关闭 PreparedStatement 出错！" + ex);
        }
        try {
            if (bClose) {
                if (_conn != null) {
                    _conn.close();
                    _conn = null;
                }
            }
        }
        catch (SQLException ex) {
            logger.error("关闭 Connection 出错！" + ex);
        }
    }

    public int getDbType() {
        // Asks DbConfigManager first on every call, replacing any value from setDbType; only a -1
        // answer falls back to the driver name.
        this.dbType = new DbConfigManager(this.dbCfgName).getDbType();
        if (this.dbType == -1) {
            Connection conn = null;

            try {
                conn = ConnectionManager.getConnection(this.dbCfgName);
                logger.debug("getDbType():通过数据库驱动名获取数据库类型.");
                // The driver name is cached per instance; later fallbacks still open and close a
                // connection but skip the metadata read.
                if (this.dbName == null) {
                    this.dbName = conn.getMetaData().getDriverName()
                            .toLowerCase();
                }

                // Names are matched by substring in this order, so a name containing "oracle" maps
                // to 0 even if it has another keyword; if nothing matches, dbType stays -1.
                if (this.dbName.indexOf("oracle") >= 0) {
                    this.dbType = 0;
                }
                else if (this.dbName.indexOf("informix") >= 0) {
                    this.dbType = 1;
                }
                else if (this.dbName.indexOf("sybase") >= 0
                        || this.dbName.indexOf("jconnect (tm) for jdbc (tm)") >= 0) {
                    this.dbType = 2;
                }
                else if (this.dbName.indexOf("sqlserver") >= 0) {
                    this.dbType = 3;
                }
                else if (this.dbName.indexOf("mysql") >= 0) {
                    this.dbType = 4;
                }
                else if (this.dbName.indexOf("access") >= 0) {
                    this.dbType = 5;
                }
                else if (this.dbName.indexOf("db2") >= 0) {
                    this.dbType = 6;
                }
                else if (this.dbName.indexOf("postgres") >= 0) {
                    this.dbType = 7;
                }
            }
            catch (Exception ex1) { // 出现异常时统一返回oracle
                // Any failure, such as no connection being available, yields 0, which makes
                // convertSQL leave the SQL unchanged.
                this.dbType = 0;
            }
            finally {
                if (conn != null) {
                    try {
                        conn.close();
                        conn = null;
                    }
                    catch (SQLException ex1) {
                    }
                }
            }
        }
        return this.dbType;
    }

    public String getDbCfgName() {
        return this.dbCfgName;
    }

    /**
     * The value holds only until the next getDbType call overwrites it.
     */
    public void setDbType(int dbType) {
        this.dbType = dbType;
    }

    public static void main(String[] args) {
    }
}
