/*
 * Callbacks a connection fires on lifecycle changes, errors, and messages sent or received.
 */
package app.transport;

public interface ConnectionListener {
    void onIdle();
    void onError(Exception e);
    void onMessage(Object message);
    void onOpened();
    void onSent(Object message);
    void onCreated();
    void onClosed();
}
