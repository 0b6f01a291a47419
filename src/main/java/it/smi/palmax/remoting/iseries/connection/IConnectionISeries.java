/*
 * Adds IBM i access to the connection contract: the AS400 session, command and program calls, the
 * class, authority and commands applied at sign-on, the data library that selects the level
 * values, and the VAT number lookup per library.
 */
package it.smi.palmax.remoting.iseries.connection;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.ProgramCall;

import it.smi.palmax.connection.interfaces.IConnection;

public interface IConnectionISeries extends IConnection {

    AS400 getConnection();

    CommandCall getCommandCall();

    ProgramCall getProgramCall();

    void addNeededAuthority(String authority);

    void addPostSignOnCommand(String command);

    void setUserClassName(String userClassName);

    void setDataLibraryName(String lib);

    String getVatNumbers(String dataLibrary);
}
