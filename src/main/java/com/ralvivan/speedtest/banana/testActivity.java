/*
 * Test screen whose open method shows the pop-up settings dialog. It passes 0, a callback that
 * ignores the JSON object it is given, and null as the last argument. colse has an empty body.
 */
package com.ralvivan.speedtest.banana;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ralvivan.speedtest.banana.SpeedTest.dialog.PopSetDialog;

import org.json.JSONObject;

public class testActivity extends AppCompatActivity {
    Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        context = this;
    }



    public void open(View view) {

        PopSetDialog.showDialog(testActivity.this, 0, new PopSetDialog.ResultCallback() {
            @Override
            public void onResult(JSONObject map) {

            }
        },null);

    }

    public void colse(View view) {
    }
}
