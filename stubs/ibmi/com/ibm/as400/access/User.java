/*
 * Stand-in for an IBM i system, used by the tests and the example: a user profile, from QSYS.USRPRF.
 */
package com.ibm.as400.access;

import java.sql.ResultSet;
import java.sql.SQLException;

public class User {

    private final String userClassName;
    private final String[] specialAuthority;
    private final String languageID;
    private final String groupProfileName;

    /**
     * Reads the row at construction, whereas jt400's User loads on first use; a missing user
     * throws SQLException.
     */
    public User(AS400 system, String name) throws SQLException {
        ResultSet rs = system.row("User " + name, "SELECT USER_CLASS, SPECIAL_AUTHORITIES, LANGUAGE_ID, GROUP_PROFILE"
                + " FROM QSYS.USRPRF WHERE USER_ID = ?", name.toUpperCase());
        userClassName = rs.getString(1);
        specialAuthority = rs.getString(2) == null ? new String[0] : rs.getString(2).split(" ");
        languageID = rs.getString(3);
        groupProfileName = rs.getString(4);
    }

    public String getUserClassName() {
        return userClassName;
    }

    public String[] getSpecialAuthority() {
        return specialAuthority;
    }

    public String getLanguageID() {
        return languageID;
    }

    public String getGroupProfileName() {
        return groupProfileName;
    }
}
