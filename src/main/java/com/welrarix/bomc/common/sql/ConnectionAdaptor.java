package com.welrarix.bomc.common.sql;

import java.sql.Connection;
import java.sql.SQLException;

/**
 *  ConnectionAdaptor serves as an abstraction so that different methods of
 *  obtaining a JDBC connection can be supported.
 *
 */

public interface ConnectionAdaptor {

   // Keys

   public static final String JNDI_CONTEXT_KEY = "java:comp/env";

   /**
    * Default JNDI name that DefaultConnectionAdaptor looks up when getConnection is given a null
    * key.
    */
   public static final String DATA_SOURCE_KEY = "DATA_SOURCE";

   // public methods

   public Connection getConnection(String key) throws SQLException;

}
