/*
 * Contract for a speed-test controller: parses a JSON config with a listener, starts and resets
 * runs, checks URLs and formats a SpeedResult as text.
 */
package com.ralvivan.speedtest.pdaself.task;

import com.ralvivan.speedtest.pdaself.result.SpeedResult;

import org.json.JSONObject;

public interface SpeedController {
    String buildReportText(SpeedResult result);
    void parseConfig(JSONObject config, ProgressListener listener);
    void start(TestParams testParams);
    void reset();
    boolean isValidUrl(String url);
    String buildSummary(SpeedResult result);
    String formatSpeed(String value);

    String buildDetail(SpeedResult result);
}
