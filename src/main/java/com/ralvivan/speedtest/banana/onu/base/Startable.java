/*
 * Single-method contract for objects begun by an explicit start call; BaseView presenters
 * implement it.
 */
package com.ralvivan.speedtest.banana.onu.base;

public interface Startable {
    void start();
}
