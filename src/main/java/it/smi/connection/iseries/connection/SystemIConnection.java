/*
 * Manages one sign-on session to an IBM i system through the JTOpen toolbox. login builds an AS400
 * object, validates the sign-on, checks the user class and special authorities, and runs
 * post-sign-on commands. It then opens a JDBC connection, fills the shared Profile and fires a
 * connected event. Errors are stored in message instead of thrown, so getMessages is how callers
 * learn why a step failed. The AS400 object, the lazily opened JDBC connection and the cached
 * CommandCall are shared state that disconnect releases. Authorities, commands and user class must
 * be configured before login to take part in its checks.
 */
package it.smi.connection.iseries.connection;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400JDBCDriver;
import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.CharacterDataArea;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.ObjectDescription;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.SystemValue;
import com.ibm.as400.access.User;

import it.smi.palmax.connection.CompanySpecialization;
import it.smi.palmax.connection.events.ConnectionEvent;
import it.smi.palmax.connection.profile.Department;
import it.smi.palmax.connection.profile.Profile;
import it.smi.palmax.event.EventManager;
import it.smi.palmax.remoting.iseries.connection.IConnectionISeries;
import it.smi.palmax.sqlutility.jdbc.StatementFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.event.Event;

import org.apache.log4j.Logger;

public class SystemIConnection implements IConnectionISeries {

    private static final Logger log = Logger.getLogger(SystemIConnection.class);
    /**
     * Null until login creates it; disconnect sets it back to null, and the getters that use it
     * need a prior login.
     */
    private AS400 system;
    /**
     * True only after every login step has left message empty; a failed or thrown login leaves it
     * false.
     */
    private boolean authenticate;
    private boolean passwordExpired;
    /**
     * Created once and reused; fillProfile clears and refills it on each successful sign-on, so
     * holders of the reference see the new user's values.
     */
    private final Profile profile;
    /**
     * Opened on demand by getJDBCConnection over the AS400 sign-on, then closed and nulled by
     * disconnect.
     */
    private Connection JDBCConnection;
    /**
     * An empty string during login means no step has failed; each failing step writes its error
     * text here. It is null until the first login.
     */
    private String message;
    private String systemName;
    private String userName;
    private String password;
    private Set<String> neededAuthorities = null;
    private List<String> postSignOnCommands = null;
    private String userClassName = null;
    /**
     * Cached per AS400 object; disconnect nulls it because it is bound to the old system object.
     */
    private CommandCall commandCall;
    private final Event<ConnectionEvent> connectionEvent = new Event<ConnectionEvent>();

    /**
     * Create system-i connection
     *
     * @param theSystemName
     * @param theUserName
     * @param thePassword
     */
    public SystemIConnection(String theSystemName, String theUserName, String thePassword) {
        // Registers this instance with EventManager before any credentials are stored.
        EventManager.registerObserver(this);
        this.systemName = theSystemName;
        this.userName = theUserName;
        this.password = thePassword;
        profile = new Profile();
    }

    /**
     * Sign on to the system and check the user profile requirements
     * 
     * @return
     */
    public boolean login() {
        // Both flags are reset first so a failed attempt never reports the result of an earlier
        // one.
        authenticate = false;
        passwordExpired = false;
        if (system != null) {
            // Closes the previous session; this also fires a disconnected event before the new
            // attempt.
            disconnect();
        }
        // The current credentials are read here, so setPassword or changeLoginCredential take
        // effect at the next login.
        system = new AS400(systemName, userName, password);
        message = "";
        try {
            // Throws AS400SecurityException on bad credentials, which the catch below turns into
            // message and, for an expired password, sets passwordExpired.
            system.validateSignon();
            User userProfile = new User(system, system.getUserId());
            // A null or empty userClassName skips the check; otherwise the class must match
            // exactly.
            if (userClassName != null && !userClassName.isEmpty()
                    && !userProfile.getUserClassName().equals(userClassName)) {
                message = "User must have class " + userClassName;
            }

            if (neededAuthorities != null) {
                for (String authority : neededAuthorities) {
                    // The isEmpty guard keeps only the first missing authority; with a HashSet,
                    // which one is named when several are missing is unspecified.
                    if (message.isEmpty() && !haveSpecialAuthority(userProfile, authority)) {
                        message = "User must have special authority " + authority;
                    }
                }
            }
            authenticate = message.isEmpty();
            if (authenticate) {
                CommandCall cmd = getCommandCall();
                if (postSignOnCommands != null) {
                    for (String command : postSignOnCommands) {
                        // Commands run in the order they were added, and their success result is
                        // not inspected.
                        cmd.run(command);
                    }
                }
                // getJDBCConnection reports failure through message rather than an exception, so
                // message is tested again afterwards.
                getJDBCConnection();
                authenticate = message.isEmpty();
                if (authenticate) {
                    fillProfile();
                    authenticate = message.isEmpty();
                    if (authenticate) {
                        // The connected event is fired only when every step has succeeded.
                        notifyConnection(true);
                    }
                }
            }
            return authenticate;
        } catch (AS400SecurityException e) {
            if (e.getReturnCode() == AS400SecurityException.PASSWORD_EXPIRED) {
                passwordExpired = true;
            }
            message = e.getMessage();
        } catch (Exception e) {
            message = e.getMessage();
        }
        // Reached only from the catches; system stays set, so the next login disconnects it first.
        return false;
    }

    /**
     * Linear scan with exact string comparison against the profile's special authority names, such
     * as *ALLOBJ.
     */
    private boolean haveSpecialAuthority(User user, String authority) {
        for (String s : user.getSpecialAuthority()) {
            if (s.equals(authority)) {
                return true;
            }
        }
        return false;
    }

    private void fillProfile() {
        // Cleared first so no value from a previous user survives; if a later step throws, the
        // profile keeps only the values set before the failure.
        profile.clear();
        try {
            User user = new User(system, userName);
            String language = user.getLanguageID();
            // *SYSVAL means the user inherits the system language, so the QLANGID system value is
            // read instead.
            if (language.equals("*SYSVAL")) {
                SystemValue systemValue = new SystemValue(system, "QLANGID");
                language = (String) systemValue.getValue();
            }
            profile.setLanguage(language);
            // Date format and separators are fixed here whatever the user profile says, and the
            // locale is the JVM default.
            profile.setDateFormat("dd/MM/yyyy");
            profile.setDateFormatter(new SimpleDateFormat(profile.getDateFormat()));
            profile.setLocale(Locale.getDefault());
            profile.setUserName(userName);
            profile.setThousandSeparator(".");
            profile.setDecimalSeparator(",");
            profile.setSystemName(systemName);
            // QSRLNBR holds the system serial number; it is trimmed before being stored.
            profile.setAsSerial(new SystemValue(system, "QSRLNBR").getValue().toString().trim());
            profile.setDataLibrariesVatNumbers(getDataLibrariesVatNumbers());
        } catch (Exception e) {
            message = e.getMessage();
        }
    }

    /**
     * Finds schemas whose names end in DAT and that contain a CSTAB table, then maps each to its
     * VAT number; libraries without one are left out. On error the stack trace is printed and the
     * entries gathered so far are returned.
     */
    private Map<String, String> getDataLibrariesVatNumbers() {
        Map<String, String> output = new HashMap<String, String>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = StatementFactory.newPreparedStatement(SQL_DATALIBRARIES_QUERY);
            ps.setString(1, "%DAT");
            ps.setString(2, "CSTAB");
            rs = ps.executeQuery();
            while (rs.next()) {
                // Trimmed because the name becomes both the map key and a qualifier inside the
                // next SQL statement.
                String dataLibrary = rs.getString(1).trim();
                String vatNumber = getVatNumbers(dataLibrary);

                if (!dataLibrary.isEmpty() && vatNumber != null && !vatNumber.isEmpty()) {
                    output.put(dataLibrary, vatNumber);
                }
            }
            return output;
        } catch (Exception x) {
            x.printStackTrace();
            return output;
        } finally {
            StatementFactory.close(rs, ps);
        }
    }

    public static final String SQL_DATALIBRARIES_QUERY = "SELECT "
            + " DISTINCT table_schema FROM QSYS2.SYSTABLES WHERE TABLE_SCHEMA LIKE ? AND TABLE_NAME = ?";

    /**
     * Reads the VAT number from the first row of the library's smtab00f table where XTIPTB is 01DV
     * and XCODTB is D. The library name is formatted into the SQL text because a schema name
     * cannot be a parameter. For example, ABC7DAT gives SUBSTRING(XDATTB, 9, 14), while ABC1DAT
     * takes 22 characters.
     */
    public String getVatNumbers(String dataLibrary) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = StatementFactory.newPreparedStatement(String.format(

                    "SELECT SUBSTRING(XDATTB, 9, %s) FROM %s.smtab00f WHERE XTIPTB = ? AND XCODTB = ?",
                    dataLibrary.endsWith("5DAT") || dataLibrary.endsWith("7DAT") ? "14" : "22", dataLibrary));
            ps.setString(1, "01DV");
            ps.setString(2, "D");
            rs = ps.executeQuery();
            // Only the first matching row is used; no row gives null.
            if (rs.next()) {
                return rs.getString(1).trim();
            } else {
                return null;
            }
        } catch (Exception x) {
            // SQL0204 is the DB2 "object not found" message, so a library without smtab00f gets a
            // one-line warning instead of a stack trace; both paths return null.
            if (x.getMessage() != null && x.getMessage().contains("SQL0204")) {
                System.err.println("SystemIConnection.getVatNumbers() " + x.getMessage());
                return null;
            } else {
                x.printStackTrace();
                return null;
            }

        } finally {
            StatementFactory.close(rs, ps);
        }
    }

    public boolean isAuthenticate() {
        return authenticate;
    }

    public boolean isDepartmentRequired() {
        return false;
    }

    public String getUserLogin() {
        return userName;
    }

    public String getCurrentUser() {
        return system.getUserId();
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSystem() {
        return systemName;
    }

    public void disconnect() {
        // Close errors are ignored so the rest of the teardown still runs.
        if (JDBCConnection != null) {
            try {
                JDBCConnection.close();
            } catch (SQLException e) {
            }
            JDBCConnection = null;
        }
        if (system != null) {
            // All toolbox services are disconnected and reset before the object is dropped.
            system.disconnectAllServices();
            system.resetAllServices();
            system = null;
            commandCall = null;
        }

        // Fired even when nothing was connected, because login calls this on every retry.
        notifyConnection(false);
    }

    public String getMessages() {
        return message;
    }

    public boolean isPasswordExpired() {
        return passwordExpired;
    }

    public void changeLoginCredential(String new_system, String new_user, String new_password) throws Exception {
        // Only an authenticated session is torn down; the new credentials are used by the next
        // login.
        if (isAuthenticate()) {
            disconnect();
        }
        systemName = new_system;
        userName = new_user;
        password = new_password;
    }

    public void connectToDepartment(Department azienda) throws Exception {
    }

    public Department getCurrentDepartment() {
        // Builds a new fixed Department with id -1 on each call, since this connection does not
        // require departments.
        return new Department(-1l, "FAKE_DEP_ID", "FAKEUSER", "FAKEDEPARTMENT", null,
                CompanySpecialization.NONE.toString(), -1l, null);
    }

    public Profile getProfile() {
        return profile;
    }

    public void removeAllListener() {
    }

    public AS400 getConnection() {
        return system;
    }

    public boolean changePassword(String oldPassword, String newPassword, boolean authenticate) {
        return false;
    }

    /**
     * Errors are written to message and the method returns null.
     */
    public String getGroupProfile() {
        try {
            User user = new User(system, getCurrentUser());
            return user.getGroupProfileName();
        } catch (Exception e) {
            message = e.getMessage();
            return null;
        }
    }

    /**
     * Opens the connection once through the toolbox driver on the existing AS400 object, reusing
     * its sign-on. prompt=false stops the driver from showing a sign-on dialog. On failure it
     * returns null and sets message, so callers must check the result.
     */
    public Connection getJDBCConnection() throws SQLException {
        if (JDBCConnection == null) {
            try {
                AS400JDBCDriver driver = new AS400JDBCDriver();
                Properties prop = new Properties();
                prop.setProperty("extended metadata", "true");
                prop.setProperty("prompt", "false");
                JDBCConnection = driver.connect(getConnection(), prop, null);
            } catch (Exception e) {
                message = e.getMessage();
                return null;
            }
        }
        return JDBCConnection;
    }

    public boolean changeSystemUserPassword(String departmentID, String newPassword) {
        return false;
    }

    public boolean changeEnviromentSystemUserPassword(String departmentID, String newPassword) {
        return false;
    }

    public boolean isSystemPasswordExpired() {
        return false;
    }

    /**
     * Get the command call, creating it on first use
     *
     * @return
     */
    public CommandCall getCommandCall() {
        // Created on first use and reused until disconnect; getProgramCall, by contrast, returns a
        // new object on every call.
        if (commandCall == null) {
            commandCall = new CommandCall(getConnection());
        }
        return commandCall;
    }

    public ProgramCall getProgramCall() {
        return new ProgramCall(getConnection());
    }

    public Statement newReadOnyStatement() throws SQLException {
        // Scrollable, insensitive to later changes, and read-only.
        return getJDBCConnection().createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    }

    public Statement newStatement() throws SQLException {
        // Forward-only but updatable through the result set.
        return getJDBCConnection().createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
    }

    public PreparedStatement newPreparedStatement(String sql) throws SQLException {
        return getJDBCConnection().prepareStatement(sql);
    }

    /**
     * The result set is closed before its statement; null arguments are skipped and close errors
     * ignored.
     */
    public void closeSql(ResultSet rs, Statement st) {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
            }
        }
        if (st != null) {
            try {
                st.close();
            } catch (SQLException e) {
            }
        }
    }

    private void notifyConnection(boolean connected) {
        connectionEvent.fire(new ConnectionEvent(connected));
    }

    /**
     * You can add more authorities using this method; On login the connection
     * controls the authorities. If the connection doesn't have this authority
     * it won't be opened
     *
     * @param authority
     */
    public void addNeededAuthority(String authority) {
        // Duplicate authorities collapse in the set, so each is checked once.
        if (neededAuthorities == null) {
            neededAuthorities = new HashSet<String>();
        }
        neededAuthorities.add(authority);
    }

    /**
     * Add command on login, so the user signOn with this command.
     *
     * @param command the command to run after sign-on
     */
    public void addPostSignOnCommand(String command) {
        if (postSignOnCommands == null) {
            // A list keeps insertion order and duplicates, and login runs the commands in that
            // order.
            postSignOnCommands = new LinkedList<String>();
        }
        postSignOnCommands.add(command);
    }

    /**
     * Set the user class
     *
     * @param userClassName controls the profile class
     */
    public void setUserClassName(String userClassName) {
        // Trimmed so stray spaces do not break the exact class comparison; an empty value turns
        // the check off.
        this.userClassName = userClassName == null ? null : userClassName.trim();
    }

    /**
     * Picks the DSPTF data area by library name, with the first matching test winning. A name
     * containing 5DAT uses SMI5OBJ; 18DAT uses SMI18PRE if that library exists, otherwise
     * SMI18OBJ; 60DAT uses SMI60OBJ; any other name uses the library itself. Version and patch
     * numbers read from it go into the profile, and errors are only logged.
     */
    public void setDataLibraryName(String lib) {
        if (profile != null) {
            boolean dsptfExists = false;
            try {
                CharacterDataArea dsptf;
                if (lib.contains("5DAT")) {
                    dsptf = new CharacterDataArea(system, "/QSYS.LIB/SMI5OBJ.LIB/DSPTF.DTAARA");
                } else if (lib.contains("18DAT")) {
                    String objlib;
                    ObjectDescription od = new ObjectDescription(system, "QSYS", "SMI18PRE", "LIB");
                    if (od.exists()) {
                        objlib = "SMI18PRE";
                    } else {
                        objlib = "SMI18OBJ";
                    }
                    dsptf = new CharacterDataArea(system, "/QSYS.LIB/" + objlib + ".LIB/DSPTF.DTAARA");
                    try {
                        // A probe read; if it fails, the code falls back to SMI18OBJ.
                        dsptf.read();
                    } catch (Exception e) {
                        objlib = "SMI18OBJ";
                        dsptf = new CharacterDataArea(system, "/QSYS.LIB/" + objlib + ".LIB/DSPTF.DTAARA");
                    }
                } else if (lib.contains("60DAT")) {
                    dsptf = new CharacterDataArea(system, "/QSYS.LIB/SMI60OBJ.LIB/DSPTF.DTAARA");
                } else {
                    dsptf = new CharacterDataArea(system, "/QSYS.LIB/" + lib + ".LIB/DSPTF.DTAARA");
                }
                String c = dsptf.read();

                // Marks the read as done, so the log tells a parse failure apart from a read
                // failure.
                dsptfExists = true;
                profile.setGalileoVersion(toInt(c.substring(0, 10)));
                // A 50-character value holds the patch at offsets 10-14. A value of 100 characters
                // or more holds three fields, and one shorter than 210 makes substring throw after
                // the version is set. Any other length sets only the version.
                if (c.length() == 50) {
                    profile.setGalileoPatch(toInt(c.substring(10, 14)));
                } else if (c.length() >= 100) {
                    profile.setGalileoPatch(toInt(c.substring(114, 118)));
                    profile.setJPatch(toInt(c.substring(150, 154)));
                    profile.setNsr(toInt(c.substring(204, 210)));
                }
            } catch (Exception e) {
                if (dsptfExists) {
                    log.info("Anomalia in lettura di " + lib);
                } else {
                    log.info("Anomalia in lettura DSPTF di " + lib);
                }
            }
        }
    }

    /**
     * Keeps only the digit characters and parses them. For example, " 12A3" gives 123. No digits
     * gives null, and a number beyond the int range, such as ten nines, fails to parse and also
     * gives null.
     */
    private Integer toInt(String str) {
        StringBuilder b = new StringBuilder();

        for (char c : str.toCharArray()) {
            if (c >= '0' && c <= '9') {
                b.append(c);
            }
        }
        if (b.length() > 0) {
            try {
                return new Integer(b.toString());
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }
}
