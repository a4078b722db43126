/*
 * Base activity that reports each pause and resume to StatAgent before passing the call on to
 * AppCompatActivity.
 */
package com.ralvivan.speedtest.banana;

import androidx.appcompat.app.AppCompatActivity;

import base.stat.core.StatAgent;

public class AppRootActivity extends AppCompatActivity {

    @Override
    protected void onPause() {
        StatAgent.onPause(getBaseContext());
        super.onPause();
    }

    @Override
    protected void onResume() {
        StatAgent.onResume(getBaseContext());
        super.onResume();
    }
}
