/*
 * Provider contract: it creates connections, reports their type, answers canCreate and names
 * itself; the test expects the class name.
 */
package it.smi.palmax.connection.interfaces;

import it.smi.palmax.connection.constants.ConnectionType;

public interface IConnectionProvider {

    IConnection createConnection(String system, String user, String password);

    ConnectionType getConnectionType();

    boolean canCreate(String system, String user, String password);

    String getName();
}
