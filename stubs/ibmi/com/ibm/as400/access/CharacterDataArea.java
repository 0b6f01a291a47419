/*
 * Stand-in for an IBM i system, used by the tests and the example: a data area, from QSYS.DTAARA.
 */
package com.ibm.as400.access;

import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CharacterDataArea {

    private static final Pattern PATH = Pattern.compile("/QSYS\\.LIB/([^/]+)\\.LIB/([^/]+)\\.DTAARA");
    private final AS400 system;
    private final String path;

    public CharacterDataArea(AS400 system, String path) {
        this.system = system;
        this.path = path;
    }

    public String read() throws SQLException {
        Matcher m = PATH.matcher(path);
        if (!m.matches()) {
            throw new IllegalArgumentException(path);
        }
        return system.row("Data area " + path, "SELECT VAL FROM QSYS.DTAARA WHERE LIBRARY = ? AND NAME = ?",
                m.group(1), m.group(2)).getString(1);
    }
}
