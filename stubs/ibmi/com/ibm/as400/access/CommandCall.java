/*
 * Stand-in for an IBM i system, used by the tests and the example: a command run is appended to
 * QSYS.JOBLOG.
 */
package com.ibm.as400.access;

import java.sql.SQLException;

public class CommandCall {

    private final AS400 system;

    public CommandCall(AS400 system) {
        this.system = system;
    }

    public boolean run(String command) throws SQLException {
        system.prepare("INSERT INTO QSYS.JOBLOG (USER_ID, COMMAND) VALUES (?, ?)", system.getUserId(), command)
                .executeUpdate();
        return true;
    }
}
