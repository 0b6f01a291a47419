/*
 * Signs a user on to an IBM i system from the command line and prints what the connection reports.
 * It first loads the named system's in-memory H2 database, then creates the connection through
 * SystemIConnectionProvider, hands it to StatementFactory and registers an observer for connection
 * events. Sign-on requirements and post-sign-on commands are set before login. After a successful
 * login it prints the profile, selects the data library, prints the level values and group
 * profile, and lists the job log before disconnecting.
 */
package it.smi.connection.iseries.example;

import it.smi.connection.iseries.provider.SystemIConnectionProvider;
import it.smi.palmax.connection.events.ConnectionEvent;
import it.smi.palmax.connection.profile.Profile;
import it.smi.palmax.event.EventManager;
import it.smi.palmax.remoting.iseries.connection.IConnectionISeries;
import it.smi.palmax.sqlutility.jdbc.StatementFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Plays the host on the stand-in IBM i: arguments system, user, password, data library and
 * optionally the user class and a needed special authority.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // Runs before the connection is created so that the system named by args[0] exists when it
        // signs on; args[0] to args[2] are needed here, while args[3] is read only after a
        // successful login.
        loadSystem(args[0]);
        IConnectionISeries connection = (IConnectionISeries) new SystemIConnectionProvider().createConnection(args[0],
                args[1], args[2]);
        // StatementFactory keeps this connection in a static field, and its static methods throw
        // NullPointerException until it is set.
        StatementFactory.setConnection(connection);
        // This observer declares no Event fields, so registering it only adds it to the dispatch
        // list; its connectionChanged then receives every ConnectionEvent fired through other
        // registered observers' Event fields.
        EventManager.registerObserver(new Observer());
        // Commands are queued before login; the test expects them in the job log in the order they
        // were added.
        connection.addPostSignOnCommand("CHGJOB LOG(4 00 *SECLVL)");
        // The fifth and sixth arguments are optional sign-on requirements; the test shows login
        // returning false with a message when the user lacks them.
        if (args.length > 4) {
            connection.setUserClassName(args[4]);
        }
        if (args.length > 5) {
            connection.addNeededAuthority(args[5]);
        }
        // A refused sign-on returns false rather than throwing, and the reason is then in
        // getMessages and isPasswordExpired.
        boolean signedOn = connection.login();
        System.out.println("Signed on: " + signedOn + "; messages: " + connection.getMessages()
                + "; password expired: " + connection.isPasswordExpired());
        if (signedOn) {
            Profile profile = connection.getProfile();
            System.out.println("Profile: user " + profile.getUserName() + ", system " + profile.getSystemName()
                    + ", language " + profile.getLanguage() + ", date format " + profile.getDateFormat()
                    + ", locale " + profile.getLocale() + ", separators " + profile.getThousandSeparator() + " "
                    + profile.getDecimalSeparator() + ", serial " + profile.getAsSerial() + ", VAT numbers "
                    + profile.getDataLibrariesVatNumbers());
            // The level values printed next depend on the data library, so they are read only
            // after this call; the rest of the profile is printed before it.
            connection.setDataLibraryName(args[3]);
            System.out.println(args[3] + ": version " + profile.getGalileoVersion() + ", patch "
                    + profile.getGalileoPatch() + ", J patch " + profile.getJPatch() + ", NSR " + profile.getNsr());
            System.out.println("Group profile: " + connection.getGroupProfile());
            Statement st = connection.newReadOnyStatement();
            ResultSet rs = st.executeQuery("SELECT USER_ID, COMMAND FROM QSYS.JOBLOG ORDER BY SEQ");
            while (rs.next()) {
                System.out.println("Job log: " + rs.getString(1) + " " + rs.getString(2));
            }
            // Closes the result set and its statement before the session is dropped.
            connection.closeSql(rs, st);
            connection.disconnect();
        }
    }

    /**
     * Loads the stand-in IBM i system of this name from stubs/ibmi/system.sql
     */
    public static void loadSystem(String name) throws SQLException {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this connection closes, so
        // later connections to the same name still see the loaded tables.
        Connection database = new org.h2.Driver().connect("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1",
                new Properties());
        try {
            // The script path is relative, so it resolves against the working directory.
            database.createStatement().execute("RUNSCRIPT FROM 'stubs/ibmi/system.sql'");
        } finally {
            database.close();
        }
    }

    /**
     * EventManager finds connectionChanged only because it is public, takes one parameter and that
     * parameter's type is exactly ConnectionEvent; the method name plays no part.
     */
    public static class Observer {

        public void connectionChanged(ConnectionEvent event) {
            System.out.println("Connection event: connected " + event.isConnected());
        }
    }
}
