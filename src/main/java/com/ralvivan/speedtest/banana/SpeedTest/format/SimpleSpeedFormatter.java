/*
 * Formats speed-test results without keeping any parsed state between calls. Each formatting
 * method calls processResult on its own src, so calls may come in any order. The Context is an
 * instance field here rather than static. formatResultWithSuffix handles codes 4, 3, 168, 2, 1 and
 * 0, and returns "" for every other code.
 */
package com.ralvivan.speedtest.banana.SpeedTest.format;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.ralvivan.speedtest.banana.R;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.support.openapi.SpeedTestOpenApi.SpeedTestResult;
import com.ralvivan.support.util.JsonUtils;

import java.util.Locale;

public class SimpleSpeedFormatter extends RegionControl {

	private Context context;

	public SimpleSpeedFormatter(Context context) {
		this.context = context;
	}

	/**
	 * Gson target for speedResult. Its private fields are read directly by the enclosing class,
	 * which Java allows for a nested class.
	 */
	private class SpeedDetail extends SpeedTestResult {

		@SerializedName("currentSpeed")
		private double currentSpeed = 0;

		@SerializedName("downPeakSpeed")
		private double peakSpeed = 0;

		@SerializedName("downAvgSpeed")
		private double avgSpeed = 0;

		@SerializedName("downMinSpeed")
		private double minSpeed = 0;

		@SerializedName("currentSpeedTestMethod")
		private int signalType = 0;

		@SerializedName("isCompliance")
		private String isCompliance = "";
	}

	@Override
	public String getVendorName() {
		return null;
	}

	@Override
	public SpeedTestResult processResult(SpeedTestResult src) {
		// Parses a fresh SpeedDetail on every call. The casts in the formatting methods depend on
		// this method returning that type.
		return JsonUtils.fromJson(src.speedResult, SpeedDetail.class);
	}

	@Override
	public String formatResult(int codeTemp, SpeedTestResult src) {
		// Unlike its siblings this has no try/catch, so a failure in parsing or reading escapes to
		// the caller.
		SpeedDetail aswer = (SpeedDetail) processResult(src);
		String strBuffer = "";
		double avgspeed = aswer.avgSpeed;
		if (avgspeed != 0) {
			strBuffer = context.getString(R.string.key_avg_speed)
					+ "\r\n"
					+ String.format(Locale.ENGLISH, "%.2f Mbps",
							NetTool.convertSpeedF("Mbps", (float) avgspeed,
									1024));
		}

		return strBuffer;
	}

	@Override
	public String formatResultWithSuffix(int codeTemp, SpeedTestResult src,
			String suffix) {
		// Parses before checking codeTemp, so even the fixed-resource codes parse speedResult.
		SpeedDetail aswer = (SpeedDetail) processResult(src);
		String strBuffer = "";

		if (codeTemp == 4) {
			strBuffer = context.getString(R.string.key_net_break);
		} else if (codeTemp == 3) {
			strBuffer = context.getString(R.string.key_speedtest_url_err);
		} else if (codeTemp == 168) {
			strBuffer = context.getString(R.string.key_speedtest_initiative_stop);
		} else if (codeTemp == 2) {
			strBuffer = context.getString(R.string.key_net_channel_not_create);
		} else if (codeTemp == 1) {
			double avgspeed = aswer.avgSpeed;
			double peakspeed = aswer.peakSpeed;
			// Code 1 shows the header, then average and peak lines, each skipped when zero and
			// formatted with the caller's suffix as both unit and label.
			strBuffer = context.getString(R.string.key_testover) + "\r\n";
			if (avgspeed != 0) {
				strBuffer = strBuffer
						+ context.getString(R.string.key_avg_speed)
						+ String.format(
								Locale.ENGLISH,
								"%.2f " + suffix,
								NetTool.convertSpeedF(suffix, (float) avgspeed,
										1024)) + "\r\n";
			}

			if (peakspeed != 0) {
				strBuffer = strBuffer
						+ context.getString(R.string.key_max_speed)
						+ String.format(
								Locale.ENGLISH,
								"%.2f " + suffix,
								NetTool.convertSpeedF(suffix, (float) peakspeed,
										1024)) + "\r\n";
			}

		} else if (0 == codeTemp) {
			// Code 0 returns only the converted current speed, e.g. "3.20", with no unit.
			double realspeed = aswer.currentSpeed;
			strBuffer = String.format(Locale.ENGLISH, "%.2f",
					NetTool.convertSpeedF(suffix, (float) realspeed, 1024));
		}
		return strBuffer;
	}

	@Override
	public int getCode() {
		return 0;
	}

	@Override
	public String formatSummary(int codeTemp, SpeedTestResult src) {
		// Parses src again and shows only a non-zero peak speed in Mbps, otherwise "".
		SpeedDetail aswer = (SpeedDetail) processResult(src);
		String strBuffer = "";
		double peakspeed = aswer.peakSpeed;
		if (peakspeed != 0) {
			strBuffer = context.getString(R.string.key_max_speed)
					+ "\r\n"
					+ String.format(Locale.ENGLISH, "%.2f Mbps",
							NetTool.convertSpeedF("Mbps", (float) peakspeed,
									1024));
		}

		return strBuffer;
	}

}
