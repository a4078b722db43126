/*
 * Hands out shortcut-key monitors and describes the key API they implement.
 * getInstanceOfShortcutKeyMonitor checks the key against ShortcutMonitor's supported set before
 * asking ShortcutMonitor for a monitor. The abstract types reject any subclass other than
 * ShortcutMonitor's own, so callers only receive monitors and events built by that class.
 * ShortcutKey maps each enum value to a KeyCode.
 */
package com.ralvivan.support.openapi;

import android.content.Context;
import android.os.Handler;

import app.keys.KeyCode;
import app.keys.shortcut.ShortcutMonitor;

public final class StKeyManager {
    private StKeyManager() {
    }

    public static ShortcutKeyMonitor getInstanceOfShortcutKeyMonitor(ShortcutKey shortcutKey) {

        // Unsupported keys throw IllegalArgumentException instead of returning null.
        if (ShortcutKeyMonitor.isShortcutKeyAvailable(shortcutKey))
            return ShortcutMonitor.getMonitor(shortcutKey);

        throw new IllegalArgumentException("Current shortcut key (" + shortcutKey + ") is not available");
    }

    public static abstract class ShortcutKeyMonitor {

        // 只允许内部实现类继承
        protected ShortcutKeyMonitor() {
            // A runtime check in the constructor limits subclasses to ShortcutMonitor, and any
            // other subclass fails with IllegalAccessError.
            if (!(this instanceof ShortcutMonitor))
                throw new IllegalAccessError();
        }

        /** A snapshot of the key */
        public static abstract class ShortcutKeyEvent {
            protected ShortcutKeyEvent() {
                // The same restriction applies to events: only ShortcutMonitor.ShortcutEvent may
                // extend this class.
                if (!(this instanceof ShortcutMonitor.ShortcutEvent))
                    throw new IllegalAccessError();
            }
        }

        public static abstract class ShortcutKeyListener {
            public abstract void onKeyDown(int keycode, int repeatCount, ShortcutKeyEvent event);

            /**
             * Empty by default, so listeners only need to override onKeyDown.
             */
            public void onKeyUp(int keycode, int repeatTimes, ShortcutKeyEvent event) {
            }
        }

        public abstract void reset(Context context, ShortcutKeyListener listener, Handler listThread);

        /** To start listening to the key event */
        public abstract boolean startMonitor();

        /** To stop listening to the key event */
        public abstract boolean stopMonitor();
        public abstract boolean isMonitoring();

        public static boolean isShortcutKeyAvailable(ShortcutKey shortcutKey) {
            return ShortcutMonitor.isSupported(shortcutKey);
        }

        public static ShortcutKey[] getAvailableShortcutKeys() {
            return ShortcutMonitor.supportedKeys();
        }
    }

    public enum ShortcutKey {

        Scan, Rfid, F1, F2 ;
        public Integer getKeycode() {
            KeyCode out;
            switch (this) {
                case Scan:
                    out = KeyCode.Scan;
                    break;
                case Rfid:
                    out = KeyCode.Rfid;
                    break;
                case F1:
                    out = KeyCode.F1;
                    break;
                case F2:
                    out = KeyCode.F2;
					break;
				default:
					throw new IllegalStateException();
            }

            // The code from the matched KeyCode is returned, and it may be null.
            return out.getCode();
        }

        public boolean isExists() {

            // A key counts as existing when its KeyCode supplies a non-null code.
            return this.getKeycode() != null;
        }
    }

}
