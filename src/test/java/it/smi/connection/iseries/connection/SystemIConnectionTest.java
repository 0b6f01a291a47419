/*
 * Tests the IBM i connection end to end on the H2-backed system TESTSYS. Before each test the
 * system database is reloaded; each test connects through the provider as the example does, and
 * after each test the connection is disconnected. A static observer, registered once for the
 * class, collects ConnectionEvents in a shared list that connect clears, so each test sees only
 * its own connection's events. Helpers read the job log and compare the profile's level values.
 */
package it.smi.connection.iseries.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import it.smi.connection.iseries.example.Example;
import it.smi.connection.iseries.provider.SystemIConnectionProvider;
import it.smi.palmax.connection.constants.ConnectionType;
import it.smi.palmax.connection.events.ConnectionEvent;
import it.smi.palmax.connection.interfaces.IConnectionProvider;
import it.smi.palmax.connection.profile.Profile;
import it.smi.palmax.event.EventManager;
import it.smi.palmax.remoting.iseries.connection.IConnectionISeries;
import it.smi.palmax.sqlutility.jdbc.StatementFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the connection on the stand-in IBM i, started as the host (the example) starts them
 */
public class SystemIConnectionTest {

    /**
     * Static so that the static nested Observer can add to it; EventManager keeps that observer
     * for the rest of the JVM run.
     */
    private static final List<ConnectionEvent> events = new ArrayList<ConnectionEvent>();
    private IConnectionISeries connection;

    public static class Observer {

        public void connectionChanged(ConnectionEvent event) {
            events.add(event);
        }
    }

    /**
     * Registers only once, because registering in every test would add another observer each time
     * and record every event several times.
     */
    @BeforeClass
    public static void registerObserver() {
        EventManager.registerObserver(new Observer());
    }

    @Before
    public void loadSystem() throws Exception {
        // The job log assertions count only each test's own commands, so every test relies on the
        // state that this reload gives.
        Example.loadSystem("TESTSYS");
    }

    @After
    public void disconnect() {
        connection.disconnect();
    }

    /**
     * Follows the host's order: create through the provider, then share through StatementFactory.
     * Clearing the events last drops those fired by an earlier test's disconnect.
     */
    private IConnectionISeries connect(String system, String user, String password) {
        connection = (IConnectionISeries) new SystemIConnectionProvider().createConnection(system, user, password);
        StatementFactory.setConnection(connection);
        events.clear();
        return connection;
    }

    private IConnectionISeries login(String user, String password) {
        // Fails the test at once if sign-on is refused, so later assertions always run on a
        // signed-on connection.
        assertTrue(connect("TESTSYS", user, password).login());
        return connection;
    }

    private List<String> jobLog() throws Exception {
        PreparedStatement ps = connection.newPreparedStatement("SELECT COMMAND FROM QSYS.JOBLOG ORDER BY SEQ");
        ResultSet rs = ps.executeQuery();
        List<String> commands = new ArrayList<String>();
        while (rs.next()) {
            commands.add(rs.getString(1));
        }
        connection.closeSql(rs, ps);
        // Checks that closeSql closed the statement as well as the result set.
        assertTrue(ps.isClosed());
        return commands;
    }

    /**
     * Reads the level values for the data library set last; null stands for no value found.
     */
    private void assertLevel(Integer version, Integer patch, Integer jPatch, Integer nsr) {
        Profile profile = connection.getProfile();
        assertEquals(version, profile.getGalileoVersion());
        assertEquals(patch, profile.getGalileoPatch());
        assertEquals(jPatch, profile.getJPatch());
        assertEquals(nsr, profile.getNsr());
    }

    @Test
    public void providerCreatesUserConnections() {
        IConnectionProvider provider = new SystemIConnectionProvider();
        connection = (IConnectionISeries) provider.createConnection("TESTSYS", "admin", "secret");
        assertTrue(connection instanceof SystemIConnection);
        assertEquals(ConnectionType.User, provider.getConnectionType());
        // The test expects canCreate to return true even for null and empty arguments.
        assertTrue(provider.canCreate(null, "", null));
        assertEquals(SystemIConnectionProvider.class.getCanonicalName(), provider.getName());
    }

    @Test
    public void loginChecksUserRunsCommandsFillsProfileAndFiresEvent() throws Exception {
        connect("TESTSYS", "admin", "secret");
        // The class is given with blanks around it and login must still succeed, so the test
        // expects the class comparison to ignore surrounding spaces.
        connection.setUserClassName(" *SECOFR ");
        connection.addNeededAuthority("*ALLOBJ");
        connection.addNeededAuthority("*SECADM");
        connection.addPostSignOnCommand("CHGJOB LOG(4 00 *SECLVL)");
        connection.addPostSignOnCommand("ADDLIBLE ACME5DAT");
        // Passes getMessages as the assertion message, so a failure shows why sign-on was refused.
        assertTrue(connection.getMessages(), connection.login());

        // Exactly one event, with connected true, because connect cleared the list just before.
        assertEquals(1, events.size());
        assertTrue(events.get(0).isConnected());
        // Both commands appear in the order added and nothing else is logged.
        assertEquals(Arrays.asList("CHGJOB LOG(4 00 *SECLVL)", "ADDLIBLE ACME5DAT"), jobLog());
        Profile profile = connection.getProfile();
        assertEquals("ITA", profile.getLanguage());
        // The pattern itself is checked; the raw date format string is not.
        assertEquals("dd/MM/yyyy", profile.getDateFormatter().toPattern());
        assertEquals("admin", profile.getUserName());
        assertEquals("TESTSYS", profile.getSystemName());
        assertEquals(".", profile.getThousandSeparator());
        assertEquals(",", profile.getDecimalSeparator());
        assertEquals("78A1B2C", profile.getAsSerial());
        // Every data library that has a VAT number must appear, keyed by library name.
        Map<String, String> vatNumbers = new HashMap<String, String>();
        vatNumbers.put("ACME5DAT", "IT012345678901");
        vatNumbers.put("BETA18DAT", "DE-1234-5678-9012-3456");
        assertEquals(vatNumbers, profile.getDataLibrariesVatNumbers());
    }

    @Test
    public void loginRefusals() {
        // Each refusal uses a fresh connection, and login returns false without throwing; for an
        // unknown system the message names it.
        assertFalse(connect("NOSYS", "admin", "secret").login());
        assertTrue(connection.getMessages().contains("NOSYS"));

        assertFalse(connect("TESTSYS", "admin", "wrong").login());
        assertTrue(connection.getMessages().contains("not correct"));
        assertFalse(connection.isPasswordExpired());

        // A correct but expired password is still refused; unlike the wrong password above, it
        // sets isPasswordExpired.
        assertFalse(connect("TESTSYS", "oldpwd", "old").login());
        assertTrue(connection.isPasswordExpired());

        // clerk with clerk01 signs on later in disconnectAndChangeLoginCredential, so this refusal
        // comes from the class requirement alone, with this exact message.
        connect("TESTSYS", "clerk", "clerk01").setUserClassName("*SECOFR");
        assertFalse(connection.login());
        assertEquals("User must have class *SECOFR", connection.getMessages());

        connect("TESTSYS", "clerk", "clerk01").addNeededAuthority("*ALLOBJ");
        assertFalse(connection.login());
        assertEquals("User must have special authority *ALLOBJ", connection.getMessages());
        // connect clears the list on each call, so this checks only the last refused attempt.
        assertTrue(events.isEmpty());
    }

    @Test
    public void vatNumberOfADataLibrary() {
        login("admin", "secret");
        assertEquals("IT012345678901", connection.getVatNumbers("ACME5DAT"));
        assertEquals("DE-1234-5678-9012-3456", connection.getVatNumbers("BETA18DAT"));
        // NODAT and NOLIB both give null rather than an exception.
        assertNull(connection.getVatNumbers("NODAT"));
        assertNull(connection.getVatNumbers("NOLIB"));
    }

    @Test
    public void productLevelFromDsptf() {
        login("admin", "secret");
        connection.setDataLibraryName("ACME5DAT");
        assertLevel(730, 31, null, null);
        // Switching the library replaces all four values, including jPatch and nsr, which were
        // null for ACME5DAT.
        connection.setDataLibraryName("BETA18DAT");
        assertLevel(750, 42, 7, 123);
    }

    @Test
    public void productLevelWithoutDsptf() throws Exception {
        login("admin", "secret");
        connection.setDataLibraryName("ACME60DAT");
        assertLevel(null, null, null, null);
        // After these data area rows are deleted, BETA18DAT reports 710 and 11 with null jPatch
        // and nsr, instead of the values seen in productLevelFromDsptf, so its level depends on
        // those rows.
        connection.newStatement().execute("DELETE FROM QSYS.DTAARA WHERE LIBRARY = 'SMI18PRE'");
        connection.setDataLibraryName("BETA18DAT");
        assertLevel(710, 11, null, null);
    }

    @Test
    public void groupProfileOfTheSignedOnUser() {
        assertEquals("QSECGRP", login("admin", "secret").getGroupProfile());
    }

    @Test
    public void commandAndProgramCalls() throws Exception {
        login("admin", "secret");
        // getCommandCall returns one cached instance, while getProgramCall builds a new one on
        // each call.
        assertSame(connection.getCommandCall(), connection.getCommandCall());
        assertNotSame(connection.getProgramCall(), connection.getProgramCall());
        connection.getCommandCall().run("DSPLIBL");
        // The command is the only job log entry because no post-sign-on command was added.
        assertEquals(Collections.singletonList("DSPLIBL"), jobLog());
    }

    @Test
    public void disconnectAndChangeLoginCredential() throws Exception {
        Connection jdbc = login("admin", "secret").getJDBCConnection();
        // Changing credentials disconnects: the earlier JDBC connection is closed, the AS400
        // session is dropped and the latest event has connected false.
        connection.changeLoginCredential("TESTSYS", "clerk", "clerk01");
        assertTrue(jdbc.isClosed());
        assertNull(connection.getConnection());
        assertFalse(events.get(events.size() - 1).isConnected());

        assertTrue(connection.login());
        // The current user comes back in upper case even though clerk was given in lower case.
        assertEquals("CLERK", connection.getCurrentUser());
        assertEquals("ENU", connection.getProfile().getLanguage());

        jdbc = connection.getJDBCConnection();
        // Signing on again while already signed on closes the previous JDBC connection and hands
        // out a new one.
        assertTrue(connection.login());
        assertTrue(jdbc.isClosed());
        assertNotSame(jdbc, connection.getJDBCConnection());
    }
}
