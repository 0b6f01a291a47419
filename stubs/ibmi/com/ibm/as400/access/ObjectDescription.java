/*
 * Stand-in for an IBM i system, used by the tests and the example: a library (type LIB in QSYS) is
 * a schema of the system's database.
 */
package com.ibm.as400.access;

import java.sql.SQLException;

public class ObjectDescription {

    private final AS400 system;
    private final String library;
    private final String name;
    private final String type;

    public ObjectDescription(AS400 system, String library, String name, String type) {
        this.system = system;
        this.library = library;
        this.name = name;
        this.type = type;
    }

    public boolean exists() throws SQLException {
        return library.equals("QSYS") && type.equals("LIB") && system
                .prepare("SELECT 1 FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = ?", name).executeQuery().next();
    }
}
