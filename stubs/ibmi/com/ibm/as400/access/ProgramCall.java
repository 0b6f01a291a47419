/*
 * Stand-in for an IBM i system, used by the tests and the example: a program call on the system.
 */
package com.ibm.as400.access;

public class ProgramCall {

    private final AS400 system;

    public ProgramCall(AS400 system) {
        this.system = system;
    }
}
