package com.ralvivan.support.util;

import android.app.ActivityThread;
import android.content.Intent;

/**
 * Broadcasts an intent, built with string extras, from the application.
 */
public final class IntentSender {

    private IntentSender() {
    }

    public static final class Builder {
        private final Intent intent = new Intent();

        public Builder setPackage(String packageName) {
            intent.setPackage(packageName);
            return this;
        }

        public Builder putExtra(String name, String value) {
            intent.putExtra(name, value);
            return this;
        }
    }

    public static void send(Builder builder) {
        ActivityThread.currentApplication().sendBroadcast(builder.intent);
    }
}
