/*
 * Gives static access to statements on one process-wide connection. The host calls setConnection
 * after creating the connection, and newPreparedStatement and close then delegate to it. Before
 * that call both throw NullPointerException, and a later call replaces the connection for every
 * caller.
 */
package it.smi.palmax.sqlutility.jdbc;

import it.smi.palmax.connection.interfaces.IConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Statements on the current connection, which the host sets after creating it
 */
public final class StatementFactory {

    private static IConnection connection;

    private StatementFactory() {
    }

    public static void setConnection(IConnection theConnection) {
        connection = theConnection;
    }

    public static PreparedStatement newPreparedStatement(String sql) throws SQLException {
        return connection.newPreparedStatement(sql);
    }

    public static void close(ResultSet rs, Statement st) {
        connection.closeSql(rs, st);
    }
}
