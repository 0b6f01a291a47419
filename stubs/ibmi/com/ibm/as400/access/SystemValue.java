/*
 * Stand-in for an IBM i system, used by the tests and the example: a system value, from QSYS.SYSVAL.
 */
package com.ibm.as400.access;

import java.sql.SQLException;

public class SystemValue {

    private final AS400 system;
    private final String name;

    public SystemValue(AS400 system, String name) {
        this.system = system;
        this.name = name;
    }

    public Object getValue() throws SQLException {
        return system.row("System value " + name, "SELECT VAL FROM QSYS.SYSVAL WHERE NAME = ?", name).getString(1);
    }
}
