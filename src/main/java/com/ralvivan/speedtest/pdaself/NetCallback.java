/*
 * Defines the callback that delivers a speed test's result code, message, result object and
 * optional list of reports.
 */
package com.ralvivan.speedtest.pdaself;

import androidx.annotation.NonNull;

import com.ralvivan.speedtest.pdaself.result.SpeedResult;
import com.ralvivan.speedtest.pdaself.result.SpeedReport;

import java.util.List;

public interface NetCallback {
    public void onResult(int resultCode, @NonNull String message, @NonNull SpeedResult resultTest, List<SpeedReport> reports);
}
