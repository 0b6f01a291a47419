/*
 * Supplies a new SystemIConnection for each system, user and password given, reports the User
 * connection type, and identifies itself by class name.
 */
package it.smi.connection.iseries.provider;

import it.smi.connection.iseries.connection.SystemIConnection;
import it.smi.palmax.connection.constants.ConnectionType;
import it.smi.palmax.connection.interfaces.IConnection;
import it.smi.palmax.connection.interfaces.IConnectionProvider;

public class SystemIConnectionProvider implements
		IConnectionProvider {

	@Override
	public IConnection createConnection(String system, String user,
			String password) {

		return new SystemIConnection(system, user, password);
	}

	@Override
	public ConnectionType getConnectionType() {
		return ConnectionType.User;
	}

	@Override
	public boolean canCreate(String system, String user, String password) {
		// Accepts any arguments, including nulls, without checking them.
		return true;
	}

	@Override
	public String getName() {
		// Uses the runtime class, so a subclass reports its own canonical name.
		return this.getClass().getCanonicalName();
	}

}
