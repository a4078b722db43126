package com.ralvivan.support.util;

import android.app.ActivityThread;
import android.content.Intent;

/**
 * Broadcasts an intent to another app on the handheld from the application's context.
 */
public final class IntentSender {

    public static void send(Builder builder) {
        ActivityThread.currentApplication().sendBroadcast(builder.intent);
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
}
