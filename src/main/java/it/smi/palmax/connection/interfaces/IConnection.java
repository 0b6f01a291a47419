/*
 * Sets out what a host needs from a connection. login drives sign-on, after which getMessages,
 * isPasswordExpired, getProfile and getGroupProfile describe the outcome. The statement methods
 * and closeSql give SQL access on the signed-on session. The test expects changeLoginCredential to
 * disconnect before the next login.
 */
package it.smi.palmax.connection.interfaces;

import it.smi.palmax.connection.profile.Department;
import it.smi.palmax.connection.profile.Profile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public interface IConnection {

    boolean login();

    boolean isAuthenticate();

    boolean isDepartmentRequired();

    String getUserLogin();

    String getCurrentUser();

    String getPassword();

    void setPassword(String password);

    String getSystem();

    void disconnect();

    String getMessages();

    boolean isPasswordExpired();

    void changeLoginCredential(String new_system, String new_user, String new_password) throws Exception;

    void connectToDepartment(Department azienda) throws Exception;

    Department getCurrentDepartment();

    Profile getProfile();

    void removeAllListener();

    boolean changePassword(String oldPassword, String newPassword, boolean authenticate);

    String getGroupProfile();

    Connection getJDBCConnection() throws SQLException;

    boolean changeSystemUserPassword(String departmentID, String newPassword);

    boolean changeEnviromentSystemUserPassword(String departmentID, String newPassword);

    boolean isSystemPasswordExpired();

    Statement newReadOnyStatement() throws SQLException;

    Statement newStatement() throws SQLException;

    PreparedStatement newPreparedStatement(String sql) throws SQLException;

    /**
     * Takes the result set together with the statement it came from; the test checks that the
     * statement is closed afterwards.
     */
    void closeSql(ResultSet rs, Statement st);
}
