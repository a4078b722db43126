/*
 * Makes every subclass report pause and resume to LifecycleReporter, with the base context, before
 * the superclass handlers run.
 */
package com.ralvivan.speedtest.activities;

import cn.com.ralvivan.toolkit.app.RootAppCompatActivity;

import com.ralvivan.LifecycleReporter;

public class AppRootActivity extends RootAppCompatActivity {


    @Override
    protected void onPause() {
        LifecycleReporter.onPause(getBaseContext());
        super.onPause();
    }

    @Override
    protected void onResume() {
        LifecycleReporter.onResume(getBaseContext());
        super.onResume();
    }
}
