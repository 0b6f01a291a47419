package it.smi.palmax.connection.events;

/**
 * Fired when a connection signs on (true) or disconnects (false)
 */
public class ConnectionEvent {

    private final boolean connected;

    public ConnectionEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
