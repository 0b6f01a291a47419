/*
 * Stand-in for an IBM i system, used by the tests and the example: a refused sign-on.
 */
package com.ibm.as400.access;

public class AS400SecurityException extends Exception {

    public static final int PASSWORD_EXPIRED = 7;

    private final int returnCode;

    AS400SecurityException(int returnCode, String message) {
        super(message);
        this.returnCode = returnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
