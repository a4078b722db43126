/*
 * Runs a speed-test module reached over a Bluetooth channel, all from one screen. A settings
 * dialog collects the network mode, thread count, duration, URL and display unit. It saves them
 * through Prefs, builds netConfig and testConfig, and hands off to startTest, which sends the
 * start request. Results come back through uiCallback, which posts its work with runOnUiThread and
 * parses each speedResult into BoxResult. Live stage 0 reports feed the gauge panel and the bar
 * chart, and final stages produce a summary text. uiHandler turns numbered connection messages
 * into status text and button states. GaugePanel must be built after setContentView, and
 * setupChart must run before any addChartPoint.
 */
package com.ralvivan.speedtest.activities.SpeedTest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.DebugLog;
import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.activities.BlueTooth.BaseBlueToothControlActivity;
import com.ralvivan.speedtest.banana.LoadingDialog;
import com.ralvivan.speedtest.controls.gauge.SpeedometerGauge;
import com.ralvivan.support.openapi.BlueToothOperApi;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.util.JsonUtils;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.Date;

public class SpeedBoxActivity extends BaseBlueToothControlActivity {

	/**
	 * Log tag shared by every Log call in this activity and its inner classes.
	 */
	public static String TAG = "RouteSpeedTestActivity";
	/** 启动方式标识（Intent flags） */
	static public int launchMode = 0;
	/**
	 * 间隔时间，防止重复点击
	 */
	static public long clickIntervalMs = 1000;
	/**
	 * Set to this activity in onCreate; used by the anonymous listeners and callbacks wherever
	 * they need a Context.
	 */
	public Context context;
	public Activity activity;
	/**
	 * Lazily created by showProgress and set back to null by dismissProgress, so a non-null value
	 * means a progress dialog is currently owned by this screen.
	 */
	public LoadingDialog progressHelper;
	// —————————————————Handler消息———————————————————————
	// 蓝牙检测
	public final int msgCheckBluetooth = 231;

	/**
	 * Handled by uiHandler, which finishes the activity when this message arrives.
	 */
	public final int msgFinish = 230;
	// ------------------------------------------------
	// 协议部分参数

	public int reportIndex = 0;
	/** 蓝牙设备MAC地址 */
	public String deviceAddress = null;
	/** 网络参数 */
	public SpeedTestOpenApi.Netconfigurate netConfig = null;
	/** 测速设置参数 */
	public SpeedTestOpenApi.NetSpeedTestConfigBean testConfig = null;
	/** 最后一次报告 */
	public BoxResult lastResult = null;
	/** 最后一次按返回的时间 */
	private long lastBackPressTime = 0;
	// ------------------------------------------------
	// 界面显示部分参数，图表相关
	XYSeriesRenderer axisConfig;
	/**
	 * Rebuilt by every setupChart call and invalidated by addChartPoint after each new point.
	 */
	private GraphicalView chartView;
	private XYMultipleSeriesRenderer renderer;
	private LinearLayout chartContainer;
	// 数据图表
	private XYSeries series;
	/**
	 * Holds the single series; addChartPoint takes the series out and puts it back around each
	 * add.
	 */
	private XYMultipleSeriesDataset dataset;
	// ------------------------------------------------
	// 界面显示部分参数，仪表盘部分
	private GaugePanel panel;
	/**
	 * Unit the gauge, chart and result texts currently use; toDisplayUnit reads it, so it must be
	 * changed only together with setupChart and panel.setUnit, as startTest does.
	 */
	public String speedUnit = "Mbps";
	/**
	 * Unit picked in the settings dialog but not yet applied; it becomes speedUnit only when
	 * startTest runs, so the live display does not switch mid-test.
	 */
	public String pendingUnit = "";
	/**
	 * Live values copied from the latest BoxResult, still in the module's raw unit; they are
	 * converted only when shown.
	 */
	double currentSpeed = 0;
	double avgSpeed = 0;
	double maxSpeed = 0;
	double cpuRate = 0;
	double memoryRate = 0;
	/**
	 * Filled only by buildResultText for code 195, and cleared by the Cancel button of the 195
	 * result dialog.
	 */
	private String resultText = "";
	/** 最后一次响应按键的时间 */
	public long lastClickTime = 0;
	/** 最后一次点击的标识id */
	public int lastClickId = 0;
	/** 默认测试时间 */
	private int testDuration = 20;

	// ------------------------------------------------------
	/**
	 * 初始化图表
	 */
	private void setupChart(double minx, double maxx, double miny, double maxy,
			final String speedUnit) {

		// Sets the y-axis ceiling per unit, ignoring the maxy argument for both known units: 680
		// for Mbps, 680 * 128 = 87040 for KB/s. The factor 128 follows from toDisplayUnit, since 1
		// Mbps is 1024*1024/8 = 131072 raw units, which is 128 KB/s. Any other unit string keeps
		// the maxy passed in.
		if (speedUnit.equals("Mbps")) {
			maxy = 680;
		} else if (speedUnit.equals("KB/s")) {
			maxy = 680 * 128;
		}
		// Restarts the x position so the next live report is plotted from the left edge again.
		reportIndex = 0;
		dataset = new XYMultipleSeriesDataset();
		series = new XYSeries("");
		// Seeds the series with an origin point; the first live report also lands at x = 0 because
		// reportIndex starts at 0.
		series.add(0, 0);
		axisConfig = new XYSeriesRenderer();
		// 设置小数点
		axisConfig.setDisplayChartValues(true);
		// Pattern ".00" prints two decimals with no leading zero before the point, so 0.5 shows as
		// .50.
		DecimalFormat df = new DecimalFormat(".00");
		axisConfig.setChartValuesFormat(df);
		dataset.addSeries(series);
		renderer = new XYMultipleSeriesRenderer();
		renderer.addSeriesRenderer(axisConfig);
		// 设定图表背景色argb形式
		renderer.setMarginsColor(Color.argb(0, 1, 1, 1));
		// 设定图表四边离容器距离（上左下右）
		renderer.setMargins(new int[] { 1, 30, 25, 1 });
		renderer.setPointSize(2);
		renderer.setBarSpacing(1);
		renderer.setXAxisMin(minx);
		renderer.setXAxisMax(maxx);
		renderer.setYAxisMin(miny);
		renderer.setYAxisMax(maxy);
		renderer.setBarWidth(30);
		renderer.setPanEnabled(true, false);
		renderer.setAxesColor(Color.argb(200, 255, 0, 0));
		renderer.setYLabelsColor(0, Color.argb(200, 255, 0, 0));

		// One x label per second of the test, e.g. 20 labels when the duration is 20.
		renderer.setXLabels((int) maxx);
		renderer.setXLabelsColor(Color.argb(200, 255, 0, 0));
		renderer.setYLabelsAlign(Paint.Align.RIGHT, 0);

		renderer.setShowGrid(true);

		renderer.setYLabels(20);
		renderer.setXLabelsPadding(1);

		renderer.setYTitle(speedUnit);
		renderer.setXTitle("s");

		renderer.setLabelsColor(Color.RED);

		// 绘制柱状图
		String serieTypes[] = new String[] { "Bar" };
		// Builds a combined chart whose single series is drawn as bars, matching the one renderer
		// added above.
		chartView = ChartFactory.getCombinedXYChartView(this, dataset, renderer,
				serieTypes);
		// 去除LineView的所有子view，再重新绘制视图
		chartContainer.removeAllViews();
		// The old chart view is removed first, so repeated setupChart calls leave only one chart
		// inside chartContainer.
		chartContainer.addView(chartView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	/**
	 * 添加数据点
	 */
	private void addChartPoint(int x, double y) {
		// Only valid after setupChart has created dataset, series and chartView. The y value
		// passed in is already converted to the display unit.
		dataset.removeSeries(series);
		series.add(x, y);
		dataset.addSeries(series);
		chartView.invalidate();
	}

	/**
	 * Groups the dashboard widgets. Its field initializers call findViewById while the object is
	 * being built, so it can only be constructed after setContentView, as onCreate does. Its
	 * update methods post to the UI thread, so callbacks may call them directly.
	 */
	private class GaugePanel {
		private TextView statusText = (TextView) findViewById(R.id.textView_state);
		private TextView cpuRateText = (TextView) findViewById(R.id.idcpurate);
		private TextView memoryRateText = (TextView) findViewById(R.id.idmemoryrate);
		private TextView cpuRateTsText = (TextView) findViewById(R.id.idcpurate_ts);
		private TextView memoryRateTsText = (TextView) findViewById(R.id.idmemoryrate_ts);

		private TextView unitText = (TextView) findViewById(R.id.textView_meter_Uint);
		private TextView avgSpeedText = (TextView) findViewById(R.id.idSpeedTestMainActivity_Head_Speed_tvAverage);
		private TextView maxSpeedText = (TextView) findViewById(R.id.idSpeedTestMainActivity_Head_Speed_tvMax);

		private Button paramButton = (Button) findViewById(R.id.idSpeedTestMainActivity_action_btnParamset);

		private SpeedometerGauge gauge = (SpeedometerGauge) findViewById(R.id.idSpeedTestMainActivity_GraphicInfo_speedometer);
		private TextView tipText = (TextView) findViewById(R.id.idSpeedTestMainActivity_tip_tvTip);
		private Button startButton = (Button) findViewById(R.id.idSpeedTestMainActivity_action_btnStartTest);
		private Button stopButton = (Button) findViewById(R.id.idSpeedTestMainActivity_action_btnStopTest);

		/**
		 * Wires the four click targets and then applies the current speedUnit and blank values on
		 * the UI thread.
		 */
		public GaugePanel() {
			startButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Starts with the last confirmed duration and whatever unit the dialog last
					// selected, without reopening the settings.
					startTest(testDuration, pendingUnit);
				}
			});
			stopButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stop is sent only while the Bluetooth channel is up; otherwise the user gets
					// a toast and nothing is sent.
					if (BaseBlueToothControlActivity.channelReady) {
						SpeedTestOpenApi.stopSpeedTest();
					} else {
						Toast.makeText(
								context,
								R.string.key_channel_break_cannt_communication,
								Toast.LENGTH_LONG).show();
					}
				}
			});
			paramButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showSettingsDialog();
				}
			});
			statusText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 判断蓝牙是否开启
					try {
						// Tapping the status line retries the link. The connect is attempted only
						// when turnOnBluetooth returns false, and any exception ends the screen
						// after a toast.
						if (!BlueToothOperApi.turnOnBluetooth(activity)) {
							BlueToothOperApi.connectBlueTooth(deviceAddress, gattCallback);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(
								context,
								getString(R.string.key_blue_cannot_use),
								Toast.LENGTH_LONG).show();
						finish();
					}

				}
			});
			runOnUiThread(new Runnable() {
				public void run() {
					setUnit(speedUnit);
					resetDisplay();
				};
			});

		}

		// 重置各界面显示数值
		public void resetDisplay() {
			// Clears both the stored live values and the widgets, so a new test does not start
			// from the previous maximum or average.
			runOnUiThread(new Runnable() {
				public void run() {
					currentSpeed = 0;
					avgSpeed = 0;
					maxSpeed = 0;
					gauge.setSpeed(0);
					tipText.setText("");
					avgSpeedText.setText("-");
					maxSpeedText.setText("-");
					cpuRateText.setText("-");
					memoryRateText.setText("-");
				}
			});
		}

		/**
		 * Speeds arrive in raw units and go through toDisplayUnit; cpuRate and memoryRatev are
		 * shown as given. A null avg or max shows "-" instead of a number.
		 */
		public void updateGauge(final Float speed, final Float avg,
				final Float max, final double cpuRate, final double memoryRatev) {
			runOnUiThread(new Runnable() {
				public void run() {
					// 仪表盘更新
					float f = toDisplayUnit(speed);
					gauge.setSpeed(f);
					tipText.setText(getString(R.string.key_current_speet)
							+ String.format("%.2f " + speedUnit, f));
					// 界面显示更新
					avgSpeedText
							.setText(avg != null ? String.format("%.2f "
									+ speedUnit, toDisplayUnit(avg)) : "-");
					maxSpeedText
							.setText(max != null ? String.format("%.2f "
									+ speedUnit, toDisplayUnit(max)) : "-");
					GaugePanel.this.cpuRateText.setText("" + cpuRate);
					GaugePanel.this.memoryRateText.setText("" + memoryRatev);
				}
			});
		}

		// 设置仪表盘显示真时的单位
		public void setUnit(String unit) {
			// Gauge labels are rounded whole numbers. Mbps gives a 600 scale with a major tick
			// every 50; KB/s gives 600 * 128 = 76800 with ticks every 12800, the same tick count.
			// Any other unit leaves the gauge scale unchanged.
			unitText.setText(unit);
			gauge.setLabelConverter(new SpeedometerGauge.LabelConverter() {
				@Override
				public String getLabelFor(double value, double maxValue) {
					return String.valueOf((int) Math.round(value));
				}
			});
			if (unit.equals("Mbps")) {
				gauge.setMaxSpeed(600);
				gauge.setMajorTickStep(50);
				gauge.setMinorTicks(1);
			} else if (unit.equals("KB/s")) {
				gauge.setMaxSpeed(600 * 128);
				gauge.setMajorTickStep(100 * 128);
				gauge.setMinorTicks(1);
			}
		}

		/**
		 * Arguments map in order to the Param, Start and Stop buttons.
		 */
		public void setButtonsEnabled(final boolean paramEnabled,
				final boolean startEnabled, final boolean stopEnabled) {
			runOnUiThread(new Runnable() {
				public void run() {
					paramButton.setEnabled(paramEnabled);
					startButton.setEnabled(startEnabled);
					stopButton.setEnabled(stopEnabled);
				};
			});
		}

		/**
		 * Writes to the tip line under the gauge, not to statusText.
		 */
		public void setStatusText(final String text) {
			runOnUiThread(new Runnable() {
				public void run() {
					tipText.setText(text);
				};
			});
		}
	}

	// 当前测试单位转换到显示单位
	public float toDisplayUnit(float val) {
		// Converts the module's raw speed by dividing by 1024 for KB/s, or by 1024*1024 and then
		// multiplying by 8 for Mbps. For example, 1310720 gives 10 Mbps or 1280 KB/s. An
		// unrecognised unit returns 0.
		float returnVal = 0;
		if (speedUnit.equals("Mbps")) {
			returnVal = val / (1024 * 1024) * 8;
		} else if (speedUnit.equals("KB/s")) {
			returnVal = val / 1024;
		}
		return returnVal;
	}

	/**
	 * Maps a stage or error code to display text. Codes 1, 10 and 195 read boxResult and need it
	 * non-null; other codes ignore it. An unknown code yields an empty string.
	 */
	public String buildResultText(int errorNo,
			BoxResult boxResult, String unit) {
		// Several codes fall through to this empty default, so callers may receive "" and show a
		// blank status.
		String result = "";

		if (errorNo == 4) {
			result = getString(R.string.key_net_break);// 网络出错

		} else if (errorNo == 3) {
			result = getString(R.string.key_speedtest_url_err);// 测速URL错误
		} else if (errorNo == 168) {
			result = getString(R.string.key_speedtest_initiative_stop);// 手动停止
		} else if (errorNo == 2) {
			result = getString(R.string.key_net_channel_not_create);// 目前无法创建通道
		} else if (errorNo == 1) {
			// A successful end reports only the average and the peak, both converted with the
			// current unit.
			double avgspeed = boxResult.downAvgSpeed;
			double maxspeed = boxResult.downPeakSpeed;
			result = getString(R.string.key_testover)// 测试结束
					+ "\r\n"
					+ getString(R.string.key_avg_speed)// 平均速度：
					+ String.format("%.2f " + unit, toDisplayUnit((float) avgspeed))
					+ "\r\n"
					+ getString(R.string.key_max_speed)// 最大速度：
					+ String.format("%.2f " + unit, toDisplayUnit((float) maxspeed));
		} else if (errorNo == 10) {
			// Each metric is added only when it is non-zero, so missing values leave no empty
			// line. The field other must hold a String or null, or the cast throws
			// ClassCastException.
			double avgspeed = boxResult.downAvgSpeed;
			double maxspeed = boxResult.downPeakSpeed;
			double minspeed = boxResult.downMinSpeed;
			double assessSpeed = boxResult.assessSpeed;
			double bandWidth = boxResult.bandWidth;
			String assessQuality = (String) boxResult.other;
			result = getString(R.string.key_testover) + "\r\n";//测试结束
			if (bandWidth != 0) {
				result += getString(R.string.key_band)//带宽：
						+ String.format("%.2f " + unit, toDisplayUnit((float) bandWidth))
						+ "\r\n";
			}
			if (avgspeed != 0) {
				result += getString(R.string.key_avg_speed)//平均速度：
						+ String.format("%.2f " + unit, toDisplayUnit((float) avgspeed))
						+ "\r\n";
			}
			if (maxspeed != 0) {
				result += getString(R.string.key_max_speed)//最大速度：
						+ String.format("%.2f " + unit, toDisplayUnit((float) maxspeed))
						+ "\r\n";
			}
			if (minspeed != 0) {
				result += getString(R.string.key_min_speed)//最小速度：
						+ String.format("%.2f " + unit, toDisplayUnit((float) minspeed))
						+ "\r\n";
			}
			if (assessSpeed != 0) {
				result += getString(R.string.key_assess_speed)//评估速度：
						+ String.format("%.2f " + unit, toDisplayUnit((float) assessSpeed))
						+ "\r\n";
			}
			if (assessQuality != null) {// 评估质量：
				result += getString(R.string.key_assess_quality) + assessQuality;
			}
		} else if (errorNo == 195) {
			double avgspeed = boxResult.downAvgSpeed;
			double maxspeed = boxResult.downPeakSpeed;
			double minspeed = boxResult.downMinSpeed;
			double assessSpeed = boxResult.assessSpeed;
			double bandWidth = boxResult.bandWidth;
			String assessQuality = (String) boxResult.other;
			// Same layout as code 10, but with a fixed heading instead of the string resource.
			// Only this branch also stores the text in resultText.
			result = "测速结束\r\n";
			if (bandWidth != 0) {
				result = result
						+ getString(R.string.key_band)//带宽：
						+ String.format("%.2f " + unit, toDisplayUnit((float) bandWidth))
						+ "\r\n";
			}
			if (avgspeed != 0) {
				result = result
						+ getString(R.string.key_avg_speed)//平均速度：
						+ String.format("%.2f " + unit, toDisplayUnit((float) avgspeed))
						+ "\r\n";
			}
			if (maxspeed != 0) {
				result = result
						+ getString(R.string.key_max_speed)//最大速度：
						+ String.format("%.2f " + unit, toDisplayUnit((float) maxspeed))
						+ "\r\n";
			}
			if (minspeed != 0) {
				result = result
						+ getString(R.string.key_min_speed)//最小速度：
						+ String.format("%.2f " + unit, toDisplayUnit((float) minspeed))
						+ "\r\n";
			}
			if (assessSpeed != 0) {
				result = result
						+ getString(R.string.key_assess_speed)//评估速度：
						+ String.format("%.2f " + unit, toDisplayUnit((float) assessSpeed))
						+ "\r\n";
			}
			if (assessQuality != null) {//评估质量：
				result = result + getString(R.string.key_assess_quality) + assessQuality;
			}
			this.resultText = result;
		}
		return result;
	};

	/**
	 * 启动测试
	 */
	public void startTest(int duration, String unit) {
		// 判断蓝牙信道是否断开
		if (BaseBlueToothControlActivity.channelReady) {
			// The chosen unit is saved under the "speedUintKEY" preference key, so it persists
			// beyond this screen.
			Prefs.putPrefString(SpeedBoxActivity.this,
					"speedUintKEY", unit);
			reportIndex = 0;
			speedUnit = unit;
			// Resets the chart with the x-axis spanning the requested duration. It runs before the
			// start request, so the first live report plots on a fresh chart.
			setupChart(0, duration, 0, 680, speedUnit);
			panel.setUnit(speedUnit);
			panel.resetDisplay();
			// 开始测试
			try {
				// A null or bad testConfig surfaces here as an exception. In that case netConfig
				// is cleared, a toast is shown and the method returns before any progress dialog
				// appears.
				SpeedTestOpenApi.startSpeedTest(testConfig);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				e.printStackTrace();
				netConfig = null;
				Toast.makeText(context,
						R.string.key_param_err_order_send_false,
						Toast.LENGTH_LONG).show();
				return;
			}
			// The progress dialog stays up until the first result report, or until handler
			// messages 226, 229 or 231 dismiss it.
			showProgress(getString(R.string.key_speet_initialize));// 初始化测速模块
			panel.statusText.setTextColor(context.getResources().getColor(
					R.color.green));
			panel.statusText.setText(R.string.key_speet_initialize);// 初始化测速模块
		} else {
			Toast.makeText(this, R.string.key_channel_break_cannt_communication,
					Toast.LENGTH_LONG).show();// 蓝牙信道已断开，重连后再启动测速
		}
	}

	/**
	 * Code 195 gives an upload button plus a Cancel that clears resultText. Code 0 gives two
	 * buttons that both finish the activity. Any other code gives a single OK. The dialog cannot
	 * be cancelled by back or outside touch.
	 */
	protected void showResultDialog(String msg, final int errorno) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(msg);
		builder.setTitle(R.string.idPrompt);
		String btnup = "";
		if (errorno == 195) {
			btnup = "上传";
			builder.setNegativeButton(R.string.idCancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							resultText = "";
							dialog.dismiss();
						}
					});
		} else if (errorno == 0) {
			builder.setNegativeButton(R.string.idCancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
		} else {
			btnup = getString(R.string.idOk);
		}

		builder.setPositiveButton(btnup,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Clicks within clickIntervalMs (1000 ms) of the last click recorded by
						// the settings dialog are ignored. This field is not updated here.
						if (System.currentTimeMillis() - lastClickTime < clickIntervalMs) {
							Log.e(TAG, "点击太快不产生动作");
							return;
						}
						if (errorno == 195) {
							SpeedTestOpenApi.upLoadSpeedTestResult();
						} else if (errorno == 0) {
							dialog.dismiss();
							finish();
						} else {
							dialog.dismiss();
						}
					}
				}); // 设置确定按钮
		builder.setCancelable(false);
		// Stored in the field so ReportTest model 226 can dismiss this result dialog later.
		alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * 进度提示窗
	 */
	private void showProgress(String message) {
		// The message is set only when a new dialog is created. A later call while one already
		// exists re-shows it with its old text.
		if (progressHelper == null) {
			progressHelper = LoadingDialog.show(SpeedBoxActivity.this,
					uiHandler);
			progressHelper.updateMessage(message);
		}
		progressHelper.show();
	}

	/**
	 * Does nothing when no dialog is showing, so it never creates one.
	 */
	private void updateProgress(String message) {
		if (progressHelper != null) {
			progressHelper.updateMessage(message);
		}
	}

	/**
	 * Setting the field to null lets the next showProgress build a fresh dialog with its own
	 * message.
	 */
	private void dismissProgress() {
		if (progressHelper != null) {
			progressHelper.dismiss();
			progressHelper = null;
		}
	}

	/**
	 * Two back presses within 2000 ms are needed to leave. A press at t=0 shows a toast; a second
	 * at t=1500 stops the test and exits; a second at t=2500 only shows another toast.
	 */
	@Override
	public void onBackPressed() {
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {// 双击退出
			Toast toast = Toast.makeText(getApplicationContext(),
					R.string.key_double_click_exit_test, Toast.LENGTH_SHORT);
			toast.show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			stopTest();
			Log.v(TAG, "onBackPressed");
			super.onBackPressed();
		}

	};

	/**
	 * Order matters. The layout is set before chartContainer and GaugePanel look up views, and
	 * chartContainer is assigned before setupChart uses it. The module is initialised with
	 * uiCallback before message 227 asks for region and version.
	 */
	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.activity_speettest);
		setTitle(R.string.key_speedbox_title);
		chartContainer = (LinearLayout) findViewById(R.id.char_speet);
		this.context = this;
		this.activity = this;
		// ----------------------------
		panel = new GaugePanel();
		setupChart(0, testDuration, 0, 680, speedUnit);
		// All three buttons follow channelReady at start-up, so none works until the channel is
		// up.
		panel.setButtonsEnabled(channelReady, channelReady, channelReady);
		deviceAddress = Prefs.getPrefString(context, "deviceaddress",
				"");
		// -----------------------------------------
		launchMode = getIntent().getFlags();

		// Intent flags are compared against fixed values. Flag 375 forces the stored network type
		// to 2, which the settings dialog treats as PPPoE, and flag 358 hides the network choice
		// there.
		if (launchMode == 375) {
			Prefs.putPrefInt(context, "whichType", 2);
		} else if (launchMode == 358) {
		}

		SpeedTestOpenApi.initSpeedModule(uiCallback);

		// --------------------------
		uiHandler.sendEmptyMessage(227);
	}

	/**
	 * Releases the module's manager after the base class has cleaned up.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SpeedTestOpenApi.destroySpeedManager();
	}

	/**
	 * The handler is registered again on every resume. If the channel is down, message 226
	 * immediately shows the lost-connection status.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		setHandler(uiHandler);
		// 检测是否有信道是激活状态
		if (!BaseBlueToothControlActivity.channelReady) {
			uiHandler
					.sendEmptyMessage(226);
		}
	}

	// --------------------------------------------------------------------------------------
	// -------------------------------测速协议部分开始------------------------------------------
	// --------------------------------------------------------------------------------------

	/**
	 * 停止测速
	 */
	public void stopTest() {
		// Sends the stop request whether or not the channel is connected, whereas the Stop button
		// checks channelReady first.
		panel.statusText.setText("请求主动停止");// 请求主动停止
		SpeedTestOpenApi.stopSpeedTest();
	}

	/** 监听handler */
	Handler uiHandler = new Handler() {
		// Messages 225, 226, 229 and 227 come with numbers only; their text comes from the string
		// resources set in each case.
		@Override
		public void handleMessage(Message msg) {
			// Most cases set all three buttons to the current channelReady value.
			switch (msg.what) {

			// Blue status text; the buttons still follow channelReady.
			case 225:
				panel.statusText.setTextColor(context.getResources().getColor(
						R.color.blue));
				panel.statusText.setText(R.string.key_blue_conncting);// 正在连接
				panel.setButtonsEnabled(channelReady, channelReady, channelReady);
				break;
			// Red status naming the saved device address, and any progress dialog is closed so the
			// user can retry.
			case 226:
				panel.statusText.setTextColor(context.getResources().getColor(
						R.color.red));
				panel.statusText.setText(deviceAddress
						+ " "
						+ getString(R.string.key_blue_lost_connect) + "\r\n"
						+ getString(R.string.key_blue_reConnect));
				panel.setButtonsEnabled(channelReady, channelReady, channelReady);

				dismissProgress();
				break;
			// Same recovery as 226, but with the connect-failed text.
			case 229:
				panel.statusText.setTextColor(context.getResources().getColor(
						R.color.red));
				panel.statusText.setText(deviceAddress + " "
						+ getString(R.string.key_blue_connect_false) + "\r\n"
						+ getString(R.string.key_blue_reConnect));
				panel.setButtonsEnabled(channelReady, channelReady, channelReady);
				dismissProgress();
				break;
			// Posted once from onCreate. It asks the module for region and version, whose answer
			// arrives in speedModulePropertyReport and is stored for the dialog, and then opens
			// the settings dialog.
			case 227:
				panel.statusText.setTextColor(context.getResources().getColor(
						R.color.green));
				panel.statusText.setText(R.string.key_blue_discovery_channel);

				panel.setButtonsEnabled(channelReady, channelReady, channelReady);
				// 向测速模块询问模块版本和版本区域
				SpeedTestOpenApi.askRegionAndVer();
				showSettingsDialog();
				break;
			// Closes progress and sends a stop only if the channel is up; otherwise only an error
			// is logged.
			case msgCheckBluetooth:
				dismissProgress();
				if (BaseBlueToothControlActivity.channelReady) {
					stopTest();
				} else {
					Log.e(TAG, "蓝牙断开指令无法发出");
				}
				break;
			// Forwarded to msgCheckBluetooth only when the activity was launched with no intent
			// flags.
			case 17663:
				// 收到等待框返回消息
				if (launchMode == 0) {
					uiHandler.sendEmptyMessage(msgCheckBluetooth);
					Log.e(TAG, "收到等待框返回消息");
				}
				break;
			// Finishes the screen; the following default case adds nothing.
			case msgFinish:
				finish();
			default:
				break;
			}
		}
	};

	/**********************************************************************************************
	 *
	 * 测速控制对外的接口 通过stopSpeedTest()结束测速 通过startSpeedTest(NetSpeedTestConfig
	 * netSpeed)开始测速;
	 *
	 **********************************************************************************************/

	SpeedTestOpenApi.UICallback uiCallback = new SpeedTestOpenApi.UICallback() {
		// model 0 opens the result dialog with code 0, so either button closes the activity. 225
		// shows the timeout text and closes progress. 226 shows a message to leave and re-enter,
		// and closes the stored result dialog. Other models are only logged.
		@Override
		public void ReportTest(int model, String data) {
			Log.v(TAG, "ReportTest" + data);
			if (model == 0) {
				runOnUiThread(new Runnable() {
					public void run() {
						showResultDialog(getString(R.string.key_must_upgrade),
								0);
						// 必须更新
					}
				});
			} else if (model == 225) {
				runOnUiThread(new Runnable() {
					public void run() {
						panel.statusText
								.setText(getString(R.string.key_timeout));
						dismissProgress();
					}
				});
			} else if (model == 226) {
				runOnUiThread(new Runnable() {
					public void run() {
						panel.statusText.setText("协议未获有效匹配,请退出功能重新进入");
						// Only the result dialog is kept in the field; the settings dialog is held
						// in a local variable, so it is not dismissed here.
						if (alertDialog != null) {
							alertDialog.dismiss();
						}
					}
				});
			}
		}

		// 测速模块断电重启后的上报信息
		@Override
		public void powerOffReport() {

		}

		public void moduleInitStateReport(int state) {

		}

		// 测速模块当前属性监测
		@Override
		public void speedModulePropertyReport(
				SpeedTestOpenApi.SpeedModuleProperty speedmoduleProperty) {
			// The stored region controls showSettingsDialog. Once a value other than its lookup
			// default is saved, the URL and test-time fields are hidden.
			Prefs.putPrefString(
					context, "region", speedmoduleProperty.getRegion());
			Prefs.putPrefString(context,
					"speetSoftVer", "Ver" + speedmoduleProperty.getSpeedModuleSoftVersion());
			Prefs.putPrefString(
					context,
					"speedmoduleMac", speedmoduleProperty.getSpeedModuleMac()); 
			Log.v(TAG, "区域" + speedmoduleProperty.getRegion() + "版本ver"
					+ speedmoduleProperty.getSpeedModuleSoftVersion());
		}

		// Each report first closes progress and leaves only Stop enabled. Stage 168 needs no
		// parsing. Stage 0 is a live sample. Any other stage is treated as the end of a test.
		@Override
		public void speedTestResultReport(final int stage,
				final SpeedTestOpenApi.SpeedTestResult testResult) {
			Log.v(TAG, "测速处于" + stage + "阶段" + testResult.speedResult);
			runOnUiThread(new Runnable() {
				public void run() {
					double speed = 0.0;
					dismissProgress();
					panel.setButtonsEnabled(false, false, true);
					if (stage == 168) {
						// 主动停止
						panel.updateGauge(0f, (float) avgSpeed, (float) maxSpeed, 0, 0);
						// Code 168 does not read the result, so this works even when lastResult is
						// still null.
						final String text = buildResultText(stage,
								lastResult, speedUnit);
						panel.statusText.setText(text);
						// Param and Start are enabled again and Stop is disabled once the test has
						// ended.
						panel.setButtonsEnabled(true, true, false);
						new Date();

						DebugLog.e(">" + text);

					} else {
						// 测试中
						lastResult = JsonUtils.fromJson(testResult.speedResult, BoxResult.class);
						// The parsed result replaces lastResult on every non-168 report, so a
						// later 168 summary uses the last sample received.
						currentSpeed = lastResult.currentSpeed;
						avgSpeed = lastResult.downAvgSpeed;
						maxSpeed = lastResult.downPeakSpeed;
						cpuRate = lastResult.cpuRate;
						memoryRate = lastResult.memoryRate;
						double latestSpeed = currentSpeed;

						// A final stage shows its summary: stage 10 opens the result dialog and
						// sets a short status, while other stages put the whole text in the status
						// line.
						if (stage != 0) { // 测速结束表盘归零
							Log.v(TAG, "测速结束表盘归零");
							final String text = buildResultText(stage,
									lastResult, speedUnit);
							if (stage == 10) {
								showResultDialog(text, stage);
								panel.statusText.setText("测速结束");
							} else {
								panel.statusText.setText(text);
							}

							DebugLog.e(">" + text);

							panel.setButtonsEnabled(true, true, false);
							// The gauge needle drops to 0 but keeps the final average and peak on
							// display.
							panel.updateGauge(0f, (float) avgSpeed, (float) maxSpeed, cpuRate, memoryRate);
						} else {
							speed = latestSpeed;
						}

						// Live samples move the needle to the current speed and add one bar.
						// reportIndex++ gives consecutive x positions: the third live report lands
						// at x = 2.
						if (stage == 0) {
							// 更新表盘
							panel.updateGauge((float) speed, (float) avgSpeed, (float) maxSpeed, cpuRate, memoryRate);
							addChartPoint(reportIndex++,
									toDisplayUnit((float) currentSpeed));
							DebugLog.e("> CurrentSpeed:"
									+ toDisplayUnit((float) speed)
									+ speedUnit
									+ ";avgspeed:"
									+ toDisplayUnit((float) avgSpeed)
									+ speedUnit
									+ " ;maxSpeed:"
									+ toDisplayUnit((float) maxSpeed)
									+ speedUnit);
							panel.statusText.setText("测速中...");

						}
					}
				}
			});

		}
	};

	/**
	 * Holds the most recent result dialog; replaced on each showResultDialog call.
	 */
	AlertDialog alertDialog = null;

	/** The module's result (speedResult, JSON) under the names this screen reads. */
	public static class BoxResult extends SpeedTestOpenApi.SpeedTestResult {
		/**
		 * All speed fields are in the module's raw unit and go through toDisplayUnit before
		 * display; cpuRate and memoryRate are shown unchanged.
		 */
		public double currentSpeed, downAvgSpeed, downPeakSpeed, downMinSpeed, assessSpeed, bandWidth, cpuRate, memoryRate;
		public Object other;
	}

	/**
	 * Prefills the dialog from Prefs, shows the fields for the stored network type, and mirrors
	 * radio changes into pendingUnit and field visibility. Confirming clamps and saves the inputs,
	 * builds netConfig and testConfig, and calls startTest.
	 */
	public void showSettingsDialog() {
		View item = LayoutInflater.from(this).inflate(R.layout.dialog_set, null);
		final TextView textView_url = (TextView) item
				.findViewById(R.id.textView_url);
		final TextView pppoeAccount = (TextView) item
				.findViewById(R.id.textView_account);
		final TextView pppoePassword = (TextView) item
				.findViewById(R.id.textView_password);
		final EditText editText_account = (EditText) item
				.findViewById(R.id.editText_account);
		final EditText editText_password = (EditText) item
				.findViewById(R.id.editText_password);
		final EditText editText_URL = (EditText) item
				.findViewById(R.id.editText_URL);

		final EditText editText_mask = (EditText) item
				.findViewById(R.id.editText_mask);
		final EditText editText_gateway = (EditText) item
				.findViewById(R.id.editText_gateway);
		final EditText editText_DNS = (EditText) item
				.findViewById(R.id.editText_DNS);
		final TextView gateWayText = (TextView) item
				.findViewById(R.id.textView_gateway);
		final TextView dNSText = (TextView) item.findViewById(R.id.textView_DNS);

		RadioGroup rg_netWorkType = (RadioGroup) item.findViewById(R.id.netmethod);// 网络类型
		final EditText editText_static_ip = (EditText) item
				.findViewById(R.id.editText_static_ip);
		RadioButton radio_DHCP = (RadioButton) item.findViewById(R.id.radio_DHCP);
		RadioButton rb_staticIP = (RadioButton) item
				.findViewById(R.id.radio_STAICIP);
		RadioButton radio_PPPOE = (RadioButton) item.findViewById(R.id.radio_PPPOE);

		TextView textview_testTime = (TextView) item
				.findViewById(R.id.textview_testtime);// 测试时长
		TextView textview_threadnumber = (TextView) item
				.findViewById(R.id.textview_openThreadNum);// 开启线程数
		final EditText editText_threadnumber = (EditText) item
				.findViewById(R.id.editText_threadnumber);
		final EditText editText_testtime = (EditText) item
				.findViewById(R.id.editText_testtime);

		// 初始化测试速度单位
		RadioGroup rg_speedUnit = (RadioGroup) item
				.findViewById(R.id.RadioGroup_uint_set);
		RadioButton rb_Mbps = (RadioButton) item.findViewById(R.id.id_Mbps);
		RadioButton rb_KBps = (RadioButton) item.findViewById(R.id.id_KBps);
		if (speedUnit.equals("KB/s")) {
			rg_speedUnit.check(R.id.id_KBps);
		} else {
			rg_speedUnit.check(R.id.id_Mbps);
		}
		// Resets the pending unit to the active one, so dismissing the dialog without touching the
		// radios leaves the unit unchanged.
		pendingUnit = speedUnit;

		// 获取线程数量
		int threadNumber = Prefs.getPrefInt(
				context, "threadnumber", 5);
		// Defaults are 5 threads and the current testDuration when nothing has been saved yet.
		int testTime = Prefs.getPrefInt(
				context, "testtime", testDuration);
		editText_testtime.setText(testTime + "");
		editText_threadnumber.setText(threadNumber + "");

		// Stored network type: 1 for DHCP, 2 for PPPoE, 3 for static IP as written on confirm; any
		// other value is shown as static IP.
		int whichType = Prefs.getPrefInt(context,
				"whichType", 1);
		editText_URL.setText(Prefs.getPrefString(context, "UrlKey",
				""));

		// With launch flag 358 every network-type control and field is hidden, so only the thread,
		// time, URL and unit settings remain.
		if (launchMode == 358) {
			radio_DHCP.setVisibility(View.GONE);
			rb_staticIP.setVisibility(View.GONE);
			radio_PPPOE.setVisibility(View.GONE);
			pppoeAccount.setVisibility(View.GONE);
			editText_password.setVisibility(View.GONE);
			editText_account.setVisibility(View.GONE);
			pppoePassword.setVisibility(View.GONE);
			editText_mask.setVisibility(View.GONE);
			editText_gateway.setVisibility(View.GONE);
			editText_DNS.setVisibility(View.GONE);
			gateWayText.setVisibility(View.GONE);
			dNSText.setVisibility(View.GONE);
			editText_static_ip.setVisibility(View.GONE);
		} else {
			if (whichType == 1) {// DHCP
				rg_netWorkType.check(R.id.radio_DHCP);
				pppoeAccount.setVisibility(View.GONE);
				editText_password.setVisibility(View.GONE);
				editText_account.setVisibility(View.GONE);
				pppoePassword.setVisibility(View.GONE);
				editText_mask.setVisibility(View.GONE);
				editText_gateway.setVisibility(View.GONE);
				editText_DNS.setVisibility(View.GONE);
				gateWayText.setVisibility(View.GONE);
				dNSText.setVisibility(View.GONE);
				editText_static_ip.setVisibility(View.GONE);
				Log.v(TAG, "本次选取的是DHCP");
			} else if (whichType == 2) {// PPPoE
				rg_netWorkType.check(R.id.radio_PPPOE);
				Log.v(TAG, "本次选取的是PPPoE");
				// With launch flag 375 the DHCP and static options are disabled, which keeps the
				// user on PPPoE.
				if (launchMode == 375) {
					radio_DHCP.setEnabled(false);
					rb_staticIP.setEnabled(false);
				}
				pppoeAccount.setVisibility(View.VISIBLE);
				editText_password.setVisibility(View.VISIBLE);
				editText_account.setVisibility(View.VISIBLE);
				pppoePassword.setVisibility(View.VISIBLE);
				editText_mask.setVisibility(View.GONE);
				editText_gateway.setVisibility(View.GONE);
				editText_DNS.setVisibility(View.GONE);
				gateWayText.setVisibility(View.GONE);
				dNSText.setVisibility(View.GONE);
				editText_static_ip.setVisibility(View.GONE);
				editText_account.setText(Prefs.getPrefString(
						context, "Account", ""));
				editText_password.setText(Prefs.getPrefString(
						context, "Password", ""));
				pppoeAccount.setText(R.string.key_pppoe_accounts);
				pppoePassword.setText(R.string.key_pppoe_password);
			} else {// 静态Ip
				// The static-IP layout reuses the PPPoE label views, relabelled as "IP：" and as
				// the subnet mask label.
				rg_netWorkType.check(R.id.radio_STAICIP);
				Log.v(TAG, "本次选取的是静态IP");

				pppoeAccount.setVisibility(View.VISIBLE);
				pppoePassword.setVisibility(View.VISIBLE);
				gateWayText.setVisibility(View.VISIBLE);
				dNSText.setVisibility(View.VISIBLE);

				editText_password.setVisibility(View.GONE);
				editText_account.setVisibility(View.GONE);
				editText_mask.setVisibility(View.VISIBLE);
				editText_gateway.setVisibility(View.VISIBLE);
				editText_DNS.setVisibility(View.VISIBLE);
				editText_static_ip.setVisibility(View.VISIBLE);
				pppoeAccount.setText("IP：");
				pppoePassword.setText(R.string.key_subMask);
				editText_static_ip.setText(Prefs.getPrefString(
						context, "staticIP", ""));
				editText_gateway.setText(Prefs.getPrefString(
						context, "Gateway", ""));
				editText_mask.setText(Prefs.getPrefString(context,
						"Mask", "255.255.255.0"));
				editText_DNS.setText(Prefs.getPrefString(
						context, "DNS", "8.8.8.8"));
			}
		}
		// 设置速度单位监听器
		rg_speedUnit
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					// Only records the choice; the unit takes effect when startTest runs.
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int id = group.getCheckedRadioButtonId();
						if (id == R.id.id_KBps) {
							pendingUnit = "KB/s";
						} else if (id == R.id.id_Mbps) {
							pendingUnit = "Mbps";
						}
					}
				});

		// 网络类型
		rg_netWorkType
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					// Repeats the visibility rules of the initial layout so that switching radios
					// gives the same fields as reopening the dialog. Saved values are reloaded
					// into the fields each time.
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int id = group.getCheckedRadioButtonId();
						if (id == R.id.radio_DHCP) {
							Log.v(TAG, "本次选取的是DHCP");
							pppoeAccount.setVisibility(View.GONE);
							editText_password.setVisibility(View.GONE);
							editText_account.setVisibility(View.GONE);
							pppoePassword.setVisibility(View.GONE);
							editText_mask.setVisibility(View.GONE);
							editText_gateway.setVisibility(View.GONE);
							editText_DNS.setVisibility(View.GONE);
							gateWayText.setVisibility(View.GONE);
							dNSText.setVisibility(View.GONE);
							editText_static_ip.setVisibility(View.GONE);
							Log.v(TAG, "本次选取的是DHCP");
						} else if (id == R.id.radio_PPPOE) {
							Log.v(TAG, "本次选取的是PPPoE");
							pppoeAccount.setVisibility(View.VISIBLE);
							editText_password.setVisibility(View.VISIBLE);
							editText_account.setVisibility(View.VISIBLE);
							pppoePassword.setVisibility(View.VISIBLE);
							editText_mask.setVisibility(View.GONE);
							editText_gateway.setVisibility(View.GONE);
							editText_DNS.setVisibility(View.GONE);
							gateWayText.setVisibility(View.GONE);
							dNSText.setVisibility(View.GONE);
							editText_static_ip.setVisibility(View.GONE);
							editText_account.setText(Prefs
									.getPrefString(context, "Account", ""));
							editText_password.setText(Prefs
									.getPrefString(context, "Password", ""));
							pppoeAccount.setText(R.string.key_pppoe_accounts);
							pppoePassword.setText(R.string.key_pppoe_password);
						} else {
							Log.v(TAG, "本次选取的是静态IP");
							pppoeAccount.setVisibility(View.VISIBLE);
							pppoePassword.setVisibility(View.VISIBLE);
							gateWayText.setVisibility(View.VISIBLE);
							dNSText.setVisibility(View.VISIBLE);
							editText_password.setVisibility(View.GONE);
							editText_account.setVisibility(View.GONE);
							editText_mask.setVisibility(View.VISIBLE);
							editText_gateway.setVisibility(View.VISIBLE);
							editText_DNS.setVisibility(View.VISIBLE);
							editText_static_ip.setVisibility(View.VISIBLE);
							pppoeAccount.setText("IP：");
							pppoePassword.setText(R.string.key_subMask);
							editText_static_ip.setText(Prefs.getPrefString(context,
									"staticIP", ""));
							editText_gateway.setText(Prefs.getPrefString(context,
									"Gateway", ""));
							editText_mask.setText(Prefs.getPrefString(context,
									"Mask", "255.255.255.0"));
							editText_DNS.setText(Prefs.getPrefString(context, "DNS",
									"8.8.8.8"));
						}
					}

				});
		// The default "999999" stands for no region saved yet. Any other saved region hides the
		// URL and test-time inputs, so the stored or current values are used.
		String region = Prefs.getPrefString(context, "region",
				"999999");
		if (!region.equals("999999")) {
			textView_url.setVisibility(View.GONE);
			textview_testTime.setVisibility(View.GONE);
			editText_testtime.setVisibility(View.GONE);
			editText_URL.setVisibility(View.GONE);
		}

		// Title, custom view and two buttons; the Cancel button only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				SpeedBoxActivity.this, AlertDialog.THEME_HOLO_LIGHT);

		builder.setInverseBackgroundForced(true);
		builder.setView(item);
		builder.setTitle(R.string.settings);
		builder.setNegativeButton(R.string.key_canncel_exit,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		builder.setPositiveButton(R.string.key_one_click_speettest,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The URL is saved before the double-click check, so even an ignored fast
						// click stores it.
						Prefs.putPrefString(context,
								"UrlKey", editText_URL.getText().toString()
										.trim());
						// A click within clickIntervalMs of the previous one from the same view id
						// is ignored; otherwise this click becomes the new reference time.
						int id = item.getId();
						if (System.currentTimeMillis() - lastClickTime < clickIntervalMs
								&& lastClickId == id) {
							Log.e(TAG, "点击太快不产生动作");
							return;
						} else {
							lastClickTime = System.currentTimeMillis();
							lastClickId = item.getId();
						}

						// Thread count is clamped to 1..30. An empty or non-numeric entry becomes
						// 0 and then 1, and 45 becomes 30. The field is rewritten and a toast
						// explains the change.
						int threadNumber;
						try {
							threadNumber = Integer.parseInt(editText_threadnumber
									.getText().toString().trim());
						} catch (NumberFormatException e) {
							// 输入为空或非数字时按最小值处理
							threadNumber = 0;
						}
						if (threadNumber < 1) {
							threadNumber = 1;
							editText_threadnumber.setText("1");
							Toast toast = Toast.makeText(context,
									R.string.key_thread_number_more_than_1,
									Toast.LENGTH_LONG);
							toast.show();
						} else if (threadNumber > 30) {
							threadNumber = 30;
							editText_threadnumber.setText("30");
							Toast toast = Toast.makeText(context,
									R.string.key_thread_number_less_than_30,
									Toast.LENGTH_LONG);
							toast.show();
						}

						// --------------------------------------------------
						try {
							// The same 1..30 clamp applies to the duration, which is written
							// straight into testDuration, so the panel's Start button also reuses
							// it.
							testDuration = Integer.parseInt(editText_testtime.getText()
									.toString().trim());
						} catch (NumberFormatException e) {
							// 输入为空或非数字时按最小值处理
							testDuration = 0;
						}
						if (testDuration < 1) {
							editText_testtime.setText("1");
							testDuration = 1;
							Toast toast = Toast.makeText(context,
									R.string.key_test_time_more_than_1,
									Toast.LENGTH_LONG);
							toast.show();
						} else if (testDuration > 30) {
							editText_testtime.setText("30");
							testDuration = 30;
							Toast toast = Toast.makeText(context,
									R.string.key_test_time_less_than_30,
									Toast.LENGTH_LONG);
							toast.show();
						}

						// ---------------------------------------------------
						Prefs.putPrefInt(context, "threadnumber",
								threadNumber);
						// The clamped values are saved, so the next dialog prefills them.
						Prefs.putPrefInt(context, "testtime",
								testDuration);
						Prefs.putPrefString(context, "UrlKey",
								editText_URL.getText().toString().trim());
						// The network config is rebuilt only while the channel is up; otherwise
						// netConfig keeps its previous value and startTest will later refuse with
						// a toast.
						if (BaseBlueToothControlActivity.channelReady) {
							reportIndex = 0;

							// DHCP needs no input; a failure clears netConfig, shows a toast and
							// returns before anything is sent.
							if (rg_netWorkType.getCheckedRadioButtonId() == R.id.radio_DHCP) {
								Prefs.putPrefInt(SpeedBoxActivity.this,
										"whichType", 1);
								try {
									netConfig = SpeedTestOpenApi
											.getParamToDHCP();
								} catch (Exception e) {
									netConfig = null;
									e.printStackTrace();
									Log.e(TAG, "参数异常赋值");
									Toast.makeText(context,
											R.string.key_param_err_order_send_false,
											Toast.LENGTH_LONG).show();
									return;
								}
							} else if (rg_netWorkType
									.getCheckedRadioButtonId() == R.id.radio_PPPOE) {
								// The account and password are saved before the config is built,
								// so they are kept even if building it fails.
								Prefs.putPrefInt(SpeedBoxActivity.this,
										"whichType", 2);
								try {
									Prefs
											.putPrefString(context,
													"Account",
													editText_account.getText()
															.toString().trim());
									Prefs
											.putPrefString(context,
													"Password",
													editText_password.getText()
															.toString().trim());
									netConfig = SpeedTestOpenApi
											.getParamToPPPoe(editText_account
													.getText().toString().trim(),
													editText_password.getText()
															.toString().trim());
								} catch (Exception e) {
									netConfig = null;
									e.printStackTrace();
									Log.e(TAG, "参数异常赋值");
									Toast.makeText(context,
											R.string.key_param_err_order_send_false,
											Toast.LENGTH_LONG).show();
									return;
								}

							} else if (rg_netWorkType
									.getCheckedRadioButtonId() == R.id.radio_STAICIP) {
								// All four static fields are saved, then passed in the order IP,
								// gateway, mask, DNS.
								Prefs
										.putPrefInt(SpeedBoxActivity.this,
												"whichType", 3);
								try {
									Prefs
											.putPrefString(context,
													"staticIP",
													editText_static_ip.getText()
															.toString().trim());
									Prefs.putPrefString(context,
											"Gateway", editText_gateway.getText()
													.toString().trim());
									Prefs.putPrefString(context, "Mask",
											editText_mask.getText().toString()
													.trim());
									Prefs.putPrefString(context, "DNS",
											editText_DNS.getText().toString()
													.trim());

									netConfig = SpeedTestOpenApi
											.getParamToStaticIP(
													editText_static_ip.getText()
															.toString().trim(),
													editText_gateway.getText()
															.toString().trim(),
													editText_mask.getText()
															.toString().trim(),
													editText_DNS.getText()
															.toString().trim());
								} catch (Exception e) {
									netConfig = null;
									e.printStackTrace();
									Toast.makeText(
											context,
											R.string.key_param_err_order_send_false,
											Toast.LENGTH_LONG).show();
									Log.e(TAG, "参数异常赋值");
									return;
								}
							}
						}
						// Failures while sending the network config are only printed, and the flow
						// goes on to start the test.
						try {
							SpeedTestOpenApi.setNetWork(netConfig);
						} catch (Exception e1) {
							e1.printStackTrace();
						}

						try {
							// The test config is built from a JSON object with the keys
							// threadnumber, testtime and url. If this fails, testConfig keeps its
							// previous value.
							testConfig = SpeedTestOpenApi.NetSpeedTestConfigBean
									.getParamToNetST(new JSONObject().put("threadnumber", threadNumber).put("testtime", testDuration)
											.put("url", editText_URL.getText().toString()
													.trim()).toString());
						} catch (Exception e1) {
							e1.printStackTrace();
						}

						// Starts with the pending unit chosen in this dialog; startTest checks
						// channelReady again itself.
						startTest(testDuration, pendingUnit);
					}
				}); // 设置确定按钮

		// A local variable, separate from the alertDialog field.
		AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}
}
