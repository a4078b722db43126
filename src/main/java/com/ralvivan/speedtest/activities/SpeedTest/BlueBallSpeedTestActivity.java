/*
 * Runs a gigabit speed test on an external rate module through SpeedTestOpenApi and shows its
 * progress as up to four step rows. onCreate checks for the module, starts GpioControlService,
 * initialises the manager in ONU or normal mode and registers uiCallback. The module then drives
 * the flow through callbacks: a property report opens the network configuration dialog,
 * netConfigCallback parses the submitted parameters, ReportTest code 114 marks the network ready
 * and starts the test, and speedTestResultReport draws each result. Mutable fields such as
 * networkReady, uiStep, exiting and powerOffFlag carry state between these callbacks, and handlers
 * post UI work with runOnUiThread. Leaving goes through shutdownSpeedModule, whose completion
 * arrives as powerOffReport.
 */
package com.ralvivan.speedtest.activities.SpeedTest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.AlertDialogHelper;
import com.ralvivan.ConfigHelper;
import com.ralvivan.PreferenceUtil;
import com.ralvivan.ProgressHelper;
import com.ralvivan.SpeedResultHelper;
import com.ralvivan.SpeedUtils;
import com.ralvivan.speedtest.GpioControlService;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.activities.AppRootActivity;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.util.SenterLog;

import java.io.IOException;

import org.json.JSONObject;

public class BlueBallSpeedTestActivity extends AppRootActivity {
	/**
	 * Log tag for every message written here.
	 */
	public static String TAG = "BlueActivity";
	/**
	 * Static, so it outlives one instance; onCreate sets 358 for an ONU launch and 0 otherwise,
	 * and the value goes to ConfigHelper.show as the process mode.
	 */
	public static int processMode = 0;
	/**
	 * Set to this in onCreate and cleared to null in onDestroy; dialog, preference and toast calls
	 * all go through it.
	 */
	public Context context;// 上下文环境
	public Activity activity;// 活动
	/**
	 * Time of the back press that opened the current 2000 ms double-press window.
	 */
	private long lastBackPressTime = 0L;// 记录返回按键上次时间

	/**
	 * Filled by netConfigCallback and handed to startSpeedTest; a failed parse leaves the earlier
	 * value, which starts as null.
	 */
	public SpeedTestOpenApi.NetSpeedTestConfigBean netConfig = null;// 网络配置
	/**
	 * Latest result, already passed through SpeedResultHelper.resultStore.convert.
	 */
	public SpeedTestOpenApi.SpeedTestResult speedResult = null;// 测速结果

	public String resultText = "";// 结果文本
	/**
	 * Dialog code whose positive button dismisses the dialog and finishes the activity; used after
	 * a failed manager init and after a screen-off shutdown.
	 */
	public final int restartCode = 8;
	public String speedUnit = "Mbps";
	private SpeedTestUi ui;
	/**
	 * Set by the positive button of a dialog shown with code 225; makes shutdownSpeedModule
	 * destroy the manager and finish at once instead of waiting for powerOffReport.
	 */
	public boolean forceExit = false;
	/**
	 * Assigned 1 when module properties arrive, 2 when a configuration is submitted, 3 when a test
	 * starts and 0 in onDestroy.
	 */
	public int state = 0;
	/**
	 * Set to 1 by the screen-off receiver; powerOffReport uses it to choose between a restart
	 * dialog and a plain finish.
	 */
	public int powerOffFlag = 0;
	/**
	 * Becomes true when shutdown starts; it stops the screen-off receiver and the progress-cancel
	 * prompt from starting another shutdown.
	 */
	public boolean exiting = false;
	public int testRound = 0;
	public static final int EXIT_DIALOG_CODE = 0X45;

	/**
	 * True only after ReportTest code 114; set false when a configuration is submitted and on code
	 * 115. Start and stop both check it.
	 */
	public boolean networkReady = false;// 网络是否设置成功
	/**
	 * Row on which showStepError draws a failure: 1 after reset or network setup, 2 after network
	 * success, 3 after download over, 4 after upload over.
	 */
	public int uiStep = 1;// 跟随测速步骤切换状态
	public boolean isOnu = false;
	public int downloadCount = 0;
	public int uploadCount = 0;

	/**
	 * Called by ConfigHelper with the parameters the user entered. It clears unit, result text and
	 * readiness, parses the JSON, then shows the network-setup row with only the stop button
	 * enabled until ReportTest answers with 114 or 115.
	 */
	public ConfigHelper.ConfigListener netConfigCallback = new ConfigHelper.ConfigListener() {
		@Override
		public void onConfigured(JSONObject netSSJson) {
			speedUnit = "Mbps";// 默认是Mbps
			resultText = "";
			networkReady = false;

			try {
				// The JSON is serialised back to a string because the parser takes text; a parse
				// exception is only printed, so the flow goes on with the previous netConfig.
				netConfig = SpeedTestOpenApi.NetSpeedTestConfigBean.getParamToNetST(netSSJson
						.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

			state = 2;
			ui.showNetSetSettingStart();
			ui.setButtonsEnabled(false, false, true);
		}
	};

	/**
	 * A first press only shows a toast and opens a 2000 ms window; a second press inside it shows
	 * the exit dialog. Example: press at t=0 shows the toast, t=1500 gives 1500 ≤ 2000 and opens
	 * the dialog, while t=2500 would show the toast again and start a new window.
	 */
	@Override
	public void onBackPressed() {
		if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
			Toast.makeText(
					getApplicationContext(),
					R.string.key_double_click_exit_test,
					Toast.LENGTH_SHORT)
					.show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			// The positive button reaches dialogCallback with EXIT_DIALOG_CODE, which runs
			// shutdownSpeedModule.
			AlertDialogHelper
					.show(context,
							getString(R.string.key_areyousure_exit),
							getString(R.string.idPrompt),
							getString(R.string.idCancel),
							getString(R.string.idOk),
							null, dialogCallback, EXIT_DIALOG_CODE);

			Log.v(TAG, "onBackPressed");
		}
	}

	/**
	 * The order matters: keep-screen-on and layout first, then the screen receiver, the module
	 * check, the service, the manager, the UI, the module with its callback, and last a progress
	 * dialog that stays until speedModulePropertyReport or powerOffReport dismisses it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_blueballspeettest);// 加载布局

		context = this;// 全局上下文环境
		activity = this;
		/** 监听屏幕休眠与唤醒 */
		createProgressDialog();
		// Without the module the activity shows a toast and finishes before any service or manager
		// is started.
		if (com.ralvivan.support.openapi.SpeedTestOpenApi.checkIfHaveQModule(SpeedTestOpenApi.VersionEnum.NORMALQVERSION) == false) {
			Toast.makeText(context, "该设备未安装千兆速率模块", Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		Intent intent = new Intent(this, GpioControlService.class);
		startService(intent);
		// Only the extra value "onu" selects the ONU process and sets isOnu; a missing, empty or
		// other value uses the normal process.
		String who = getIntent().getStringExtra("who");
		try {
			// 初始化速率模块
			if (!TextUtils.isEmpty(who) && who.equals("onu")) {
				SpeedTestOpenApi.InitSpeedManager(SpeedTestOpenApi.ProcessEnum.OnuSpeedProcess);
				isOnu = true;
			} else {
				SpeedTestOpenApi.InitSpeedManager(SpeedTestOpenApi.ProcessEnum.SpeedProcess);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AlertDialogHelper.show(
					context,
					getString(R.string.key_speedModuleAbnomal),
					getString(R.string.idPrompt), null,
					getString(R.string.idOk), null, dialogCallback, restartCode);
			return;
		}
		// Built before initSpeedModule because every module callback writes to ui.
		initUiPanel();
		// 速率模块初始化

		if (isOnu) {// ONU
			processMode = 358;
		} else {
			processMode = 0;
		}

		// Registers uiCallback; results come back later through its report methods.
		try {
			SpeedTestOpenApi.initSpeedModule(uiCallback);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Cancelling this progress dialog goes to progressCallback, which asks whether to exit.
		ProgressHelper.show(context,
				getString(R.string.key_speedModuleInitialization),
				progressCallback);
	}

	// 菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The region is written by speedModulePropertyReport; before any report the default
		// "999999" applies. A value ending in "510000" loads the alternate menu, anything else the
		// standard one.
		String regionNo = PreferenceUtil.getString(context, "region",
				"999999");
		if (regionNo.endsWith("510000")) {
			getMenuInflater().inflate(R.menu.sichuanspeedtestmenu, menu);
		} else {
			getMenuInflater().inflate(R.menu.speedtestmenu, menu);
		}

		return true;
	}
	/**
	 * Unregisters the screen receiver, closes both helper dialogs and clears context, so later
	 * callbacks see a null context.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(screenReceiver);// 解绑定监听屏幕亮灭广播
		AlertDialogHelper.dismiss();
		ProgressHelper.dismiss();
		state = 0;
		context = null;
	}

	/**
	 * Service settings open only when SpeedResultHelper.regionCode equals 510000; every other
	 * region gets a toast.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 分别处理ActionBar中Item的事件
		switch (item.getItemId()) {
			case R.id.action_about:
				showAboutDialog();
				break;

			case R.id.action_serviceset:
				if (SpeedResultHelper.regionCode == 510000) {
					ServiceSetDialog.show(context);
				} else {
					Toast.makeText(context, R.string.key_withoutfunction, Toast.LENGTH_LONG).show();
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/** 注册屏幕亮灭广播 */
	public void createProgressDialog() {
		// Both screen-on and screen-off are registered, but ScreenReceiver acts only on
		// screen-off.
		IntentFilter screenFilter = new IntentFilter();
		screenFilter.addAction("android.intent.action.SCREEN_ON");
		screenFilter.addAction("android.intent.action.SCREEN_OFF");
		registerReceiver(screenReceiver, screenFilter);
	}

	// 开始测速
	public void dismissProgressDialog() {
		// Starts a test despite its name: it resets the round and counters, refuses with a toast
		// unless networkReady, and calls startSpeedTest with netConfig. Called by the start button
		// and by ReportTest code 114.
		testRound = 0;
		downloadCount = 0;
		uploadCount = 0;

		try {
			if (!networkReady) {
				Toast.makeText(context, R.string.key_pleaseSetNetWork, Toast.LENGTH_LONG).show();
				return;
			}
			SpeedTestOpenApi.startSpeedTest(netConfig);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
			// A throwing startSpeedTest leaves state, buttons and step rows as they were.
			Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
			return;
		}
		// Only after a successful start: state 3, only stop enabled, step rows redrawn for
		// testing.
		state = 3;
		ui.setButtonsEnabled(false, false, true);
		ui.showTestStart();
	}

	/** 关闭速率模块 */
	public synchronized void shutdownSpeedModule() {
		// Marks exiting, shows the shutdown screen and progress, and closes any alert. In the
		// normal path the activity ends when powerOffReport arrives after the module is destroyed.
		exiting = true;
		if (ui != null) {
			ui.showShuttingDown();
		}
		ProgressHelper.show(context, getString(R.string.key_shutdowning),
				progressCallback);
		AlertDialogHelper.dismiss();

		// 在新线程中销毁速率模块
		new Thread() {
			public void run() {
				try {
					Log.v(TAG, "destroySpeedModule模块销毁");
					SpeedTestOpenApi.destroySpeedModule();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
		// With forceExit the manager is destroyed and the activity finishes right away, without
		// waiting for powerOffReport.
		if (forceExit == true) {
			Log.e(TAG, "发现异常而不等回复而退出");
			SpeedTestOpenApi.destroySpeedManager();
			ProgressHelper.dismiss();
			finish();
		}
	}

	// -----------------------------------------
	// - CALLBACK
	// -----------------------------------------
	AlertDialogHelper.DialogCallback dialogCallback = new AlertDialogHelper.DialogCallback() {
		// Branches on AlertDialogHelper.dialogCode, the code given to the last show call. Codes 0
		// and EXIT_DIALOG_CODE shut down, restartCode finishes, 225 forces an immediate exit, 195
		// uploads the result, and any other code, such as a result dialog shown with testStatus
		// 10, 1 or 19, only dismisses.
		@Override
		public void onPositive() {
			switch (AlertDialogHelper.dialogCode) {
				case 0:
					ProgressHelper
							.setMessage(getString(R.string.key_shutdowning));
					shutdownSpeedModule();
					break;
				case restartCode:
					AlertDialogHelper.dismiss();
					finish();
					break;
				case EXIT_DIALOG_CODE:
					ProgressHelper
							.setMessage(getString(R.string.key_shutdowning));
					shutdownSpeedModule();
					break;
				case 225:
					ProgressHelper
							.setMessage(getString(R.string.key_shutdowning));
					forceExit = true;
					shutdownSpeedModule();
					break;
				case 195:
					SpeedTestOpenApi.upLoadSpeedTestResult();
					break;
				default:
					AlertDialogHelper.dismiss();
					break;
			}
		}

		// DIALOG的另一选择
		@Override
		public void onNegative() {
			// Only the exit dialog and code 195 react to the negative button; other codes do
			// nothing here.
			switch (AlertDialogHelper.dialogCode) {
				case EXIT_DIALOG_CODE: // 退出
					AlertDialogHelper.dismiss();
					break;
				case 195:
					// Clearing uploadData drops the pending result before the dialog closes.
					SpeedResultHelper.resultStore.uploadData = "";
					AlertDialogHelper.dismiss();
					break;
			}
		}
	};

	/**
	 * Cancelling a progress dialog asks for exit confirmation unless a shutdown is already
	 * running.
	 */
	ProgressHelper.ProgressCallback progressCallback = new ProgressHelper.ProgressCallback() {
		@Override
		public void onCancel() {
			if (exiting == false) {
				AlertDialogHelper.show(context,
						getString(R.string.key_areyousure_exit),
						getString(R.string.idPrompt),
						getString(R.string.idCancel),
						getString(R.string.idOk),
						null, dialogCallback, EXIT_DIALOG_CODE);
			}
		}
	};

	/** 速率模块回调 */
	SpeedTestOpenApi.UICallback uiCallback = new SpeedTestOpenApi.UICallback() {

		/** 模块初始化 */
		@Override
		public void moduleInitStateReport(int result) {
		}

		/** 速率模块的电源供电状态处理 */
		@Override
		public void powerOffReport() {
			// Arrives after the module is destroyed. The manager is always destroyed; then
			// powerOffFlag 1, set by a screen-off shutdown, closes the open config dialog and
			// shows a restartCode dialog, while any other value just finishes.
			SpeedTestOpenApi.destroySpeedManager();// 销毁速率模块管理器
			/** 跌点退出 */
			if (powerOffFlag == 1) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.e(TAG, "收到可以断电退出消息");
						ProgressHelper.dismiss();
						ConfigHelper.current.close();
						AlertDialogHelper.show(
								context,
								getString(R.string.key_checkunusual_cutdown_restart),
								getString(R.string.idPrompt), null,
								getString(R.string.idOk), null, dialogCallback,
								restartCode);
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ProgressHelper.dismiss();
						finish();
					}
				});
			}
		}

		/** 速率模块属性 */
		@Override
		public void speedModulePropertyReport(
				SpeedTestOpenApi.SpeedModuleProperty speedProperty) {
			// Saves region, software version and MAC for the menu and About dialog, then on the UI
			// thread sets state 1, clears dialogs, resets the UI and opens the configuration
			// dialog, so setup follows module init with no button press.
			PreferenceUtil.putString(context, "region",
					speedProperty.getRegion());// 速率模块区域码信息
			// A version of 1.2 is stored as "Ver1.2".
			PreferenceUtil.putString(context, "speetSoftVer", "Ver" + speedProperty.getSpeedModuleSoftVersion());// 获取速率模块的软件版本
			/** 速率模块的MAC地址 */
			PreferenceUtil.putString(context, "speedmoduleMac", speedProperty.getSpeedModuleMac());

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					state = 1;
					ProgressHelper.dismiss();
					AlertDialogHelper.dismiss();
					ui.resetUi();
					ui.speedText.setText(R.string.key_GiGaTest);
					ConfigHelper.show(context, processMode,
							netConfigCallback);
				}
			});
		}

		// Each report is converted first, then branched on testStatus: 10 or 1 is the final
		// result, 0 is a progress update split by currentSpeedTestMethod, and any other status is
		// an error drawn on the row named by uiStep.
		@Override
		public void speedTestResultReport(final int testStatus,
										  final SpeedTestOpenApi.SpeedTestResult speedResult) {
			// 该方法收到测速结果报告，分阶段速率
			SenterLog.info(TAG, "收到测速结果" + testStatus);
			runOnUiThread(new Runnable() {
				public void run() {
					// The parameter shadows the field, so the field is named with the outer class
					// to store the converted result.
					BlueBallSpeedTestActivity.this.speedResult = speedResult.getSpeetResult();
					BlueBallSpeedTestActivity.this.speedResult = SpeedResultHelper.resultStore.convert(BlueBallSpeedTestActivity.this.speedResult);

					// Final result: marks download and upload done, shows the compliance text when
					// non-empty or the test-over text, shows the result pair, enables parameters
					// and start, and opens a result dialog whose code is the status, so its OK
					// only dismisses.
					if (testStatus == 10 || testStatus == 1) {
						Log.v(TAG, "测速结束");
						resultText = SpeedResultHelper.resultStore.formatResult(testStatus, BlueBallSpeedTestActivity.this.speedResult, speedUnit);
						String sxValue = SpeedResultHelper.resultStore.formatUplink(testStatus, BlueBallSpeedTestActivity.this.speedResult);
						String xxValue = SpeedResultHelper.resultStore.formatDownlink(testStatus, BlueBallSpeedTestActivity.this.speedResult);

						ui.showDownloadOver();
						ui.showUploadOver();
						if (!BlueBallSpeedTestActivity.this.speedResult.isCompliance.equals("")) {
							ui.showTestOver(BlueBallSpeedTestActivity.this.speedResult.isCompliance);
						} else {
							ui.showTestOver(getString(R.string.key_testover));
						}
						ui.showResultPair(sxValue, xxValue);
						Log.d(TAG, resultText);
						ui.setButtonsEnabled(true, true, false);
						AlertDialogHelper.show(context, resultText, getString(R.string.idPrompt), null,
								getString(R.string.idOk), null, dialogCallback, testStatus);

					} else if (testStatus == 0) {
						// Method 1 updates only the speed text and counts an upload report.
						if (BlueBallSpeedTestActivity.this.speedResult.currentSpeedTestMethod == 1) {
							resultText = SpeedResultHelper.resultStore.formatResult(testStatus, BlueBallSpeedTestActivity.this.speedResult, speedUnit);
							ui.showSpeed(resultText);
							uploadCount = uploadCount + 1;
						} else if (BlueBallSpeedTestActivity.this.speedResult.currentSpeedTestMethod == 2) {
							resultText = SpeedResultHelper.resultStore.formatResult(testStatus, BlueBallSpeedTestActivity.this.speedResult, speedUnit);
							ui.showSpeed(resultText);

							ui.showDownloadOver();// 下载完成
							ui.showUploadStep();// 上传步骤
							downloadCount += 1;
						} else {
							resultText = SpeedResultHelper.resultStore.formatResult(testStatus, BlueBallSpeedTestActivity.this.speedResult, speedUnit);
							ui.showSpeed(resultText);
							String sxValue = SpeedResultHelper.resultStore.formatUplink(testStatus, BlueBallSpeedTestActivity.this.speedResult);
							String xxValue = SpeedResultHelper.resultStore.formatDownlink(testStatus, BlueBallSpeedTestActivity.this.speedResult);
							ui.showResultPair(sxValue, xxValue);
							uploadCount = uploadCount + 1;
						}
					} else {
						resultText = SpeedResultHelper.resultStore.formatResult(testStatus, BlueBallSpeedTestActivity.this.speedResult, speedUnit);
						ui.showStepError(resultText);
						ui.setButtonsEnabled(true, true, false);
						downloadCount = 0;
						uploadCount = 0;
						if (testStatus == 19) {
							if (!resultText.equals("")) {
								AlertDialogHelper.show(context, resultText, getString(R.string.idPrompt), null, getString(R.string.idOk),
										null, dialogCallback, testStatus);
							}
						}
					}
				}
			});
		}

		// Module events by code: 0 asks for an upgrade with dialog code 0, whose OK shuts down;
		// 227 fails the download row; 225 and 226 both show dialog code 225, so OK forces exit;
		// 115 fails setup; 114 marks ready and starts the test; 5 closes progress. Other codes are
		// only logged.
		@Override
		public void ReportTest(int code, final String resultJson) {
			Log.v(TAG, "ReportTest" + resultJson);
			switch (code) {
				case 0:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertDialogHelper.show(context, getString(R.string.key_must_upgrade),
									getString(R.string.idPrompt), null,
									getString(R.string.idOk), null, dialogCallback, 0);
						}
					});
					break;
				case 227:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ProgressHelper.dismiss();
							// "error" has five characters, so showDownloadFail puts "Stop" in the
							// speed text while the row keeps "error".
							ui.showDownloadFail("error");
							ui.setButtonsEnabled(true, true, false);
							AlertDialogHelper.show(context,
									getString(R.string.key_agencyAnalyseParamErr) + resultJson,
									getString(R.string.idPrompt), null,
									getString(R.string.idOk), null, dialogCallback, 227);
						}
					});
					break;
				case 225:// 提示 "模块工作模式错误"
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ProgressHelper.dismiss();
							AlertDialogHelper.show(context,
									getString(R.string.key_modeerr_restart),
									getString(R.string.idPrompt), null,
									getString(R.string.idOk), null, dialogCallback, 225);
						}
					});

					break;

				case 226:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertDialogHelper.show(context,
									getString(R.string.key_protocolCantMatch),
									getString(R.string.idPrompt), null,
									getString(R.string.idOk), null, dialogCallback, 225);
						}
					});

					break;
					case 115:
						runOnUiThread(new Runnable() {
						@Override
						public void run() {
							networkReady = false;
							ui.showNetSetFail();
							ui.setButtonsEnabled(true, true, false);// 允许设置  测速，不能停止按钮可用
						}
					});
					break;
				case 114:// 网络就绪，开始测速
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Set before the call because dismissProgressDialog refuses to start
							// unless networkReady is true.
							networkReady = true;
							dismissProgressDialog();
						}
					});
				break;
				case 5:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ProgressHelper.dismiss();
						}
					});
				break;
			}

		}
	};

	/** 显示参数界面操作 */
	public void initUiPanel() {
		// Reads the unit preference, default "Mbps"; building SpeedTestUi binds views and shows
		// the initialising screen, then parameters and start are enabled and stop disabled.
		speedUnit = PreferenceUtil.getString(context, "whichUnit", "Mbps");
		ui = new SpeedTestUi();
		ui.setButtonsEnabled(true, true, false);
	}

	/** 显示一些关于设备当前信息 */
	public void showAboutDialog() {
		// Fills the About layout with the package version name and the three preferences saved by
		// speedModulePropertyReport; before any report they fall back to "000000" (mapped through
		// getRegionName), "" and "-".
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.dialog_set_meu, null, false);

		TextView regionNoText = (TextView) textEntryView.findViewById(R.id.textView_regionNo);
		TextView speedVersionText = (TextView) textEntryView.findViewById(R.id.textView_speettestVer);
		TextView moduleMacText = (TextView) textEntryView.findViewById(R.id.id_SpeedMoudleMac);
		TextView versionNameText = (TextView) textEntryView.findViewById(R.id.idversionname);
		PackageManager manager = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String version = info.versionName;
		versionNameText.setText(version);

		regionNoText.setText(SpeedResultHelper.getRegionName(context, PreferenceUtil.getString(context, "region", "000000")));
		speedVersionText.setText(PreferenceUtil.getString(context, "speetSoftVer", ""));
		moduleMacText.setText(PreferenceUtil.getString(context, "speedmoduleMac", "-"));

		AlertDialog dialog = new AlertDialog.Builder(BlueBallSpeedTestActivity.this).setTitle(R.string.action_about)
				.setView(textEntryView).setPositiveButton(R.string.idOk, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 黑球速度测试界面视图类
	 */
	private class SpeedTestUi {
		/**
		 * Each row pairs a spinner with two icons: the success methods show the Icon view and the
		 * failure methods show the DoneIcon view. The rows are network setup, download, upload and
		 * finish.
		 */
		LinearLayout step4Layout; // 步骤4
		ProgressBar step4Progress;
		ImageView step4Icon, step4DoneIcon;
		TextView step4Text;

		LinearLayout step1Layout; // 步骤1
		LinearLayout step2Layout; // 步骤2
		LinearLayout step3Layout; // 步骤3
		ProgressBar step1Progress; // 进度1
		ProgressBar step2Progress; // 进度2
		ProgressBar topProgress; // 顶部进度
		ProgressBar step3Progress; // 进度3
		ImageView step1Icon, step1DoneIcon;
		ImageView step2Icon, step2DoneIcon;
		ImageView step3Icon, step3DoneIcon;
		TextView step1Text, step2Text, step3Text;

		TextView speedText; // 速度信息
		TextView unitText; // 单位信息
		TextView promptText; // 提示信息
		//上下行
		TextView sxText;
		TextView xxText;
		private Button setParamButton; // 设置参数按钮
		private Button startTestButton; // 开始测试按钮
		private Button stopTestButton; // 停止测试按钮

		/**
		 * Needs setContentView to have run, because bindViews looks up views in the activity
		 * layout.
		 */
		public SpeedTestUi() {
			bindViews();
			showInitializing();
		}

		/** 绑定视图组件视图 */
		public void bindViews() {
			// Looks up every view and attaches the three button listeners; each click goes through
			// SpeedUtils.isClickAllowed keyed by view id, which debounces repeated taps.
			step4Layout = (LinearLayout) findViewById(R.id.step4);
			step4Progress = (ProgressBar) findViewById(R.id.progress4);
			step4Icon = (ImageView) findViewById(R.id.imageView41);
			step4DoneIcon = (ImageView) findViewById(R.id.imageView42);
			step4Text = (TextView) findViewById(R.id.textView4);
			step1Layout = (LinearLayout) findViewById(R.id.step1);// 第一步进程布局
			step2Layout = (LinearLayout) findViewById(R.id.step2);// 第二步进度布局
			step3Layout = (LinearLayout) findViewById(R.id.step3);
			step1Progress = (ProgressBar) findViewById(R.id.progress1);
			step2Progress = (ProgressBar) findViewById(R.id.progress2);
			step3Progress = (ProgressBar) findViewById(R.id.progress3);

			step1Icon = (ImageView) findViewById(R.id.imageView11);
			step1DoneIcon = (ImageView) findViewById(R.id.imageView12);
			step2Icon = (ImageView) findViewById(R.id.imageView21);
			step2DoneIcon = (ImageView) findViewById(R.id.imageView22);
			step3Icon = (ImageView) findViewById(R.id.imageView31);
			step3DoneIcon = (ImageView) findViewById(R.id.imageView32);
			step1Text = (TextView) findViewById(R.id.textView1);
			step2Text = (TextView) findViewById(R.id.textView2);
			step3Text = (TextView) findViewById(R.id.textView3);

			speedText = (TextView) findViewById(R.id.textViewSpeed);// 显示具体的文字
			unitText = (TextView) findViewById(R.id.textViewDW);// 文字单位
			promptText = (TextView) findViewById(R.id.textViewPrompt);
			topProgress = (ProgressBar) findViewById(R.id.progressTop);
			topProgress.setVisibility(View.INVISIBLE);
			sxText = (TextView) findViewById(R.id.textViewSX);// 上下行
			xxText = (TextView) findViewById(R.id.textViewXX);

			setParamButton = (Button) findViewById(R.id.setParamButton);// 参数配置
			startTestButton = (Button) findViewById(R.id.startTestButton);// 开始测速按钮
			stopTestButton = (Button) findViewById(R.id.stopTestButton);// 停止测速按钮

			/** 参数配置 */
			setParamButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int viewId = v.getId();
					Log.e(TAG, "点击KEY" + viewId);
					if(SpeedUtils.isClickAllowed(viewId)){//防抖
						AlertDialogHelper.dismiss();
						// Reopens the configuration dialog; a new submission runs
						// netConfigCallback again.
						ConfigHelper.show(context, processMode, netConfigCallback);
					}
				}
			});
			// 开始测试
			startTestButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(SpeedUtils.isClickAllowed(v.getId())) {
						dismissProgressDialog();
					}
				}
			});
			// 停止测速
			stopTestButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stop acts only while networkReady; afterwards parameters and start are
					// enabled again.
					if (SpeedUtils.isClickAllowed(v.getId()) && networkReady) {//防抖
						//停止测速
						SpeedTestOpenApi.stopSpeedTest();
						//设置按键可用性&可执行性
						setButtonsEnabled(true, true, false);
					}
				}
			});
		}

		/**
		 * The unit label is the literal "Mbps"; speedUnit only reaches formatResult.
		 */
		public void showSpeed(String txt) {
			showSpeedAndUnit(txt, "Mbps");
		}
		/** 上下行结果 */
		public void showResultPair(String txt1, String txt2) {
			// The second argument goes to xxText and the first to sxText.
			xxText.setText(txt2);
			sxText.setText(txt1);
		}

		/**
		 * 设置按钮布局
		 *
		 * @param paramEnabled,参数配置按钮
		 * @param startEnabled，开始测试按钮
		 * @param stopEnabled，停止测试按钮
		 */
		public void setButtonsEnabled(final boolean paramEnabled, final boolean startEnabled, final boolean stopEnabled) {
			// Posted through runOnUiThread, so callers on any thread can use it; on the UI thread
			// it runs at once.
			BlueBallSpeedTestActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setParamButton.setEnabled(paramEnabled);//参数配置
					startTestButton.setEnabled(startEnabled);//开始测试按钮
					stopTestButton.setEnabled(stopEnabled);//停止测试按钮
				}
			});
		}

		/**
		 * Resets every row, then shows the top spinner and the shutdown text.
		 */
		public void showShuttingDown() {
			resetUi();// 整体布局重置
			topProgress.setVisibility(View.VISIBLE); // 进度条显示
			speedText.setText(getString(R.string.key_shutdowning));// 正在关闭请等待
		}

		/**
		 * Shows the finish row in its success form and puts msg in the speed text in white.
		 */
		public void showTestOver(String msg) {//测速完成
			step4Layout.setVisibility(View.VISIBLE);
			step4Progress.setVisibility(View.GONE);
			step4DoneIcon.setVisibility(View.GONE);
			step4Icon.setVisibility(View.VISIBLE);
			step4Text.setText(R.string.key_testover);
			unitText.setText("");
			promptText.setText("");
			topProgress.setVisibility(View.INVISIBLE);
			ui.speedText.setText(msg);

			speedText.setTextColor(getResources().getColor(R.color.white));
		}

		/**
		 * Also hides the top spinner and sets the current-speed prompt.
		 */
		public void showSpeedAndUnit(String speedStr, String unitStr) {
			ui.speedText.setText(speedStr);
			topProgress.setVisibility(View.INVISIBLE);
			unitText.setText(unitStr);
			promptText.setText(R.string.key_current_speet);
		}
		//显示测速进度条
		public void showTestStart() {
			// Calls run in order: showNetSetSuccess sets uiStep 2 and hides the top spinner, then
			// showDownloadStep shows it again and sets the testing text, so the screen ends with
			// the download row active.
			topProgress.setVisibility(View.VISIBLE); // 显示进度条
			sxText.setText("");
			xxText.setText("");
			step3Layout.setVisibility(View.GONE);
			step4Layout.setVisibility(View.GONE);
			showTesting();
			showNetSetSuccess();
			showDownloadStep();
		}

		/**
		 * The row keeps the full message, but the speed text shows "Stop" when it is longer than
		 * four characters. Example: "fail" (4) shows as "fail", "error" (5) shows "Stop".
		 */
		public void showDownloadFail(String msg) {
			step2Progress.setVisibility(View.GONE);
			step2DoneIcon.setVisibility(View.VISIBLE);
			step2Icon.setVisibility(View.GONE);
			step2Text.setText(msg);

			topProgress.setVisibility(View.INVISIBLE);
			unitText.setText("");
			promptText.setText("");
			if (msg.length() > 4) {
				speedText.setText("Stop");
			} else {
				speedText.setText(msg);
			}
		}

		/**
		 * Hides all rows and the result pair, then shows only the network-setup row with its
		 * spinner.
		 */
		public void showNetSetSettingStart() {
			sxText.setText("");
			xxText.setText("");
			topProgress.setVisibility(View.VISIBLE); // 显示进度条
			step1Layout.setVisibility(View.GONE);
			step2Layout.setVisibility(View.GONE);
			step3Layout.setVisibility(View.GONE);
			step4Layout.setVisibility(View.GONE);

			showSetNet();
			showNetSettingStep();
		}

		/**
		 * With uiStep 1 no row is drawn; the error then appears only in any dialog the caller
		 * opens.
		 */
		public void showStepError(String txt) {
			if (uiStep == 2) {
				showDownloadFail(txt);
			} else if (uiStep == 3) {
				showUploadFail(txt);
			} else if (uiStep == 4) {
				showStep4Failure(txt);
			}
		}

		/**
		 * Also sets uiStep back to 1, so an error after a reset draws nothing until a later step
		 * advances it.
		 */
		public void resetUi() {
			unitText.setText("");
			promptText.setText("");
			sxText.setText("");
			xxText.setText("");
			//上下行显示面板控制
			step1Layout.setVisibility(View.GONE);
			step2Layout.setVisibility(View.GONE);
			step3Layout.setVisibility(View.GONE);
			step4Layout.setVisibility(View.GONE);
			uiStep = 1;
			topProgress.setVisibility(View.INVISIBLE);
			speedText.setText(R.string.key_GigaTest);
		}

		/**
		 * Same four-character rule as showDownloadFail, applied to the upload row.
		 */
		public void showUploadFail(String msg) {
			step3Progress.setVisibility(View.GONE);
			step3DoneIcon.setVisibility(View.VISIBLE);
			step3Icon.setVisibility(View.GONE);
			step3Text.setText(msg);

			topProgress.setVisibility(View.INVISIBLE);
			unitText.setText("");
			promptText.setText("");
			speedText.setText(msg);
			if (msg.length() > 4) {
				speedText.setText("Stop");
			} else {
				speedText.setText(msg);
			}

		}


		/**
		 * Runs from the constructor, so the screen shows the initialising text with the top
		 * spinner until module properties arrive.
		 */
		public void showInitializing() {
			resetUi();// 恢复速率模块界面
			topProgress.setVisibility(View.VISIBLE);// 显示进度
			speedText.setText(R.string.key_initialize); // 设备初始化
		}


		/**
		 * Same four-character rule, applied to the finish row.
		 */
		public void showStep4Failure(final String resultText) {
			step4Progress.setVisibility(View.GONE);
			step4DoneIcon.setVisibility(View.VISIBLE);
			step4Icon.setVisibility(View.GONE);
			step4Text.setText(resultText);

			topProgress.setVisibility(View.INVISIBLE);
			unitText.setText("");
			promptText.setText("");
			speedText.setText(resultText);
			if (resultText.length() > 4) {
				speedText.setText("Stop");
			} else {
				speedText.setText(resultText);
			}

		}

		/** 正在测试 */
		public void showTesting() {
			speedText.setText(R.string.key_testing);
			unitText.setText("");
			promptText.setText("");
		}
		/** 设置网络 */
		public void showSetNet() {
			speedText.setText(R.string.key_setNet);
			unitText.setText("");
			promptText.setText("");
		}
		/** 正在进行网络配置 */
		public void showNetSettingStep() {
			// Both icons are hidden while the spinner runs; uiStep 1 makes showStepError draw
			// nothing during setup.
			step1Layout.setVisibility(View.VISIBLE);
			step1Progress.setVisibility(View.VISIBLE); //进度条可见
			step1DoneIcon.setVisibility(View.GONE);
			step1Icon.setVisibility(View.GONE);
			step1Text.setText(R.string.key_speedtest_net_setting);
			speedText.setTextColor(getResources().getColor(R.color.white));

			uiStep = 1;
		}

		/** 正在进行下载测试 */
		public void showDownloadStep() {
			// Resets the speed text to white and the testing text with the top spinner visible.
			step2Layout.setVisibility(View.VISIBLE);
			step2Progress.setVisibility(View.VISIBLE);
			step2DoneIcon.setVisibility(View.GONE);
			step2Icon.setVisibility(View.GONE);
			step2Text.setText(R.string.key_downLoadTesting);

			speedText.setTextColor(getResources().getColor(R.color.white));
			speedText.setText(R.string.key_testing);
			topProgress.setVisibility(View.VISIBLE);// 进度可见
		}
		/** 正在进行上传测试 */
		public void showUploadStep() {
			// Yellow speed text marks the upload phase; showNetSettingStep and showDownloadStep
			// set it back to white.
			step3Layout.setVisibility(View.VISIBLE);
			step3Progress.setVisibility(View.VISIBLE);
			step3DoneIcon.setVisibility(View.GONE);
			step3Icon.setVisibility(View.GONE);
			step3Text.setText(R.string.key_upLoadTesting);

			speedText.setTextColor(getResources().getColor(R.color.yellow));// 文字进度颜色
		}
		/** 显示第四步进度 */
		public void hideProgressStep() {
			// Despite its name this shows the finish row with its spinner running.
			speedText.setTextColor(getResources().getColor(R.color.white));

			step4Layout.setVisibility(View.VISIBLE);
			step4Progress.setVisibility(View.VISIBLE);
			step4DoneIcon.setVisibility(View.GONE);
			step4Icon.setVisibility(View.GONE);
			step4Text.setText(R.string.key_testover);

			unitText.setText("");
			promptText.setText("");

			return;
		}

		//下载完成
		public void showDownloadOver() {
			// Sets uiStep to 3, so failures from here land on the upload row.
			step2Progress.setVisibility(View.GONE);
			step2DoneIcon.setVisibility(View.GONE);
			step2Icon.setVisibility(View.VISIBLE);
			step2Text.setText(R.string.key_downLoadTestOver);

			uiStep = 3;
		}

		public void showUploadOver() {
			// Sets uiStep to 4, so failures from here land on the finish row.
			step3Progress.setVisibility(View.GONE);
			step3DoneIcon.setVisibility(View.GONE);
			step3Icon.setVisibility(View.VISIBLE);
			step3Text.setText(R.string.key_upLoadTestOver);

			unitText.setText("");
			promptText.setText("");

			uiStep = 4;
		}

		/** 网络设置成功 */
		public void showNetSetSuccess() {
			// Sets uiStep to 2 and shows the configured text without a spinner.
			step1Progress.setVisibility(View.GONE);
			step1DoneIcon.setVisibility(View.GONE);
			step1Icon.setVisibility(View.VISIBLE);
			step1Text.setText(R.string.key_netSetSuccess);

			unitText.setText("");
			promptText.setText("");
			speedText.setText(R.string.key_configSuccess);

			topProgress.setVisibility(View.INVISIBLE);

			uiStep = 2;
		}
		//设置网络失败
		public void showNetSetFail() {
			// uiStep stays as it was, and the buttons are set by the ReportTest code 115 handler.
			topProgress.setVisibility(View.GONE);
			step1Progress.setVisibility(View.GONE);
			step1DoneIcon.setVisibility(View.VISIBLE);
			step1Icon.setVisibility(View.GONE);
			step1Text.setText(R.string.key_netSetFail);
			speedText.setText(R.string.key_setFail);
			unitText.setText("");
			promptText.setText("");
		}
	}

	/**
	 * Built as a field initializer, so the instance exists before onCreate registers it and
	 * onDestroy unregisters it.
	 */
	private BroadcastReceiver screenReceiver = new ScreenReceiver();

	class ScreenReceiver extends BroadcastReceiver {

		/**
		 * Screen-off starts a shutdown unless one is already running, and sets powerOffFlag first
		 * so powerOffReport shows the restart dialog instead of quietly finishing.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				if(exiting == false) {
					Log.e(TAG, "屏灭了");
					powerOffFlag = 1;//powerOff告知测速界面将要断电
					shutdownSpeedModule();
				}
			}
		}

	}



}
