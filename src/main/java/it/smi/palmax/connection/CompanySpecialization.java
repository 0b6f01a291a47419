/*
 * Declares a one-value enumeration whose only constant is NONE.
 */
package it.smi.palmax.connection;

public enum CompanySpecialization {
    NONE
}
