/*
 * Declares connection kinds; User is the only one, and the provider reports it.
 */
package it.smi.palmax.connection.constants;

public enum ConnectionType {
    User
}
