/*
 * Callback that receives a progress state together with overall and detailed speed results.
 */
package com.ralvivan.speedtest.pdaself.task;

import com.ralvivan.speedtest.pdaself.result.SpeedResult;
import com.ralvivan.speedtest.pdaself.result.TestResult;

public interface ProgressListener {
    void onProgress(int state, TestResult result, SpeedResult detail);
}
