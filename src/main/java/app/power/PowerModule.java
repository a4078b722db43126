/*
 * A power contract in which each call reports success as a boolean and may be interrupted while it
 * waits.
 */
package app.power;

public interface PowerModule {
    boolean powerOff() throws InterruptedException;

    boolean powerOn() throws InterruptedException;
}
