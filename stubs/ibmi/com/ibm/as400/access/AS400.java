/*
 * Stand-in for an IBM i system, used by the tests and the example (the product runs on the real
 * jt400): the system named N is the H2 database jdbc:h2:mem:N, loaded from stubs/ibmi/system.sql.
 */
package com.ibm.as400.access;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

public class AS400 {

    private final String systemName;
    private final String userId;
    private final String password;
    private Connection database;

    public AS400(String systemName, String userId, String password) {
        this.systemName = systemName;
        this.userId = userId.toUpperCase();
        this.password = password;
    }

    /**
     * Checks the user against QSYS.USRPRF in the H2 database, where jt400 asks the system's
     * sign-on server; any SQL failure, such as a system that was never loaded, surfaces as
     * IOException.
     */
    public boolean validateSignon() throws AS400SecurityException, IOException {
        try {
            ResultSet rs = prepare("SELECT PASSWORD, PASSWORD_EXPIRED FROM QSYS.USRPRF WHERE USER_ID = ?", userId)
                    .executeQuery();
            if (!rs.next()) {
                throw new AS400SecurityException(32, "User ID " + userId + " is not known.");
            }
            if (!rs.getString(1).equals(password)) {
                throw new AS400SecurityException(8, "Password is not correct for user " + userId + ".");
            }
            if (rs.getBoolean(2)) {
                throw new AS400SecurityException(AS400SecurityException.PASSWORD_EXPIRED,
                        "Password has expired for user " + userId + ".");
            }
            return true;
        } catch (SQLException e) {
            throw new IOException("System " + systemName + " is not available.", e);
        }
    }

    public String getUserId() {
        return userId;
    }

    public void disconnectAllServices() {
        if (database != null) {
            try {
                database.close();
            } catch (SQLException e) {
            }
            database = null;
        }
    }

    public void resetAllServices() {
        disconnectAllServices();
    }

    String url() {
        return "jdbc:h2:mem:" + systemName + ";DB_CLOSE_DELAY=-1";
    }

    PreparedStatement prepare(String sql, String... values) throws SQLException {
        if (database == null) {
            database = new org.h2.Driver().connect(url(), new Properties());
        }
        PreparedStatement ps = database.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            ps.setString(i + 1, values[i]);
        }
        return ps;
    }

    /** The one row that the query finds; an object that isn't there throws, as on IBM i */
    ResultSet row(String object, String sql, String... values) throws SQLException {
        ResultSet rs = prepare(sql, values).executeQuery();
        if (!rs.next()) {
            throw new SQLException(object + " not found.");
        }
        return rs;
    }
}
