/*
 * Stand-in for an IBM i system, used by the tests and the example: JDBC connections to the
 * system's H2 database, opened with H2's driver directly.
 */
package com.ibm.as400.access;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

public class AS400JDBCDriver {

    public Connection connect(AS400 system, Properties info, String schema) throws SQLException {
        return new org.h2.Driver().connect(system.url(), new Properties());
    }
}
