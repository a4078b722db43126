/*
 * Runs a network speed test on an external module through SpeedTestOpenApi from one screen.
 * onCreate checks that module type Q is present, initializes the manager and then the module, and
 * hands uiCallback over for every report that follows. A property report opens the parameter
 * dialog, paramCallback parses the chosen config, report code 114 starts the test, and result
 * reports fill the result panel. Exit paths (double back press, screen off, error dialogs) run
 * shutdownModule, which destroys the module on a background thread and ends in powerOffReport.
 * Dialog actions branch on the static AlertDialogUtil.type, and the fields state, shuttingDown and
 * screenOffFlag are shared across these callbacks.
 */
package com.ralvivan.speedtest.activities.SpeedTest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.speedtest.banana.SpeedTest.a.AlertDialogUtil;
import com.ralvivan.speedtest.banana.SpeedTest.dialog.PopSetDialog;
import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.speedtest.banana.SpeedTest.a.WaitDialog;
import com.ralvivan.speedtest.banana.SpeedTest.format.RegionControl;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.banana.AppRootActivity;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.StModuleManager;
import com.ralvivan.support.openapi.SuperModuleConst;

import java.io.IOException;

import org.json.JSONObject;

public class GigaDemo extends AppRootActivity {
	public static String TAG = "P2plusSpeedTestActivity";
	/**
	 * Dialog type whose OK only dismisses and finishes the activity; used for init failures and
	 * the screen-off restart prompt.
	 */
	public final int modeCode = 8;
	private ResultPanel resultPanel;
	/**
	 * Milliseconds of the last accepted back press; starting at 0 makes the first press always
	 * show the toast.
	 */
	private long lastBackPressTime = 0;
	public Context context;
	/**
	 * Dialog type for the exit confirmation: OK shuts the module down, Cancel only dismisses.
	 */
	public static final int EXIT_DIALOG_TYPE = 69;
	public Activity activity;
	/**
	 * Set to 1 when properties arrive, 2 after a config is chosen, 3 after the start command is
	 * sent, and back to 0 in onDestroy.
	 */
	public int state = 0;
	/**
	 * Set to 1 only by the screen-off receiver; powerOffReport uses it to prompt instead of
	 * finishing.
	 */
	public int screenOffFlag = 0;
	/**
	 * Once true, the back key and screen-off no longer start another shutdown.
	 */
	public boolean shuttingDown = false;

	/**
	 * Null until paramCallback parses a config; startSpeedTest passes whatever is here.
	 */
	public SpeedTestOpenApi.NetSpeedTestConfigBean testConfig = null;
	public SpeedTestOpenApi.SpeedTestResult testResult = null;

	@Override
	public void onBackPressed() {
		// Two presses within 2000 ms open the exit dialog; for example a press at 10000 then at
		// 11500 (gap 1500) opens it, while 12500 (gap 2500) only shows the toast again and resets
		// the timestamp.
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			Toast.makeText(getApplicationContext(), R.string.key_double_click_exit_test, Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			AlertDialogUtil.showDialog(context, getString(R.string.key_areyousure_exit), getString(R.string.idPrompt), getString(R.string.idCancel), getString(R.string.idOk), null, dialogCallback, EXIT_DIALOG_TYPE);
			Log.v(TAG, "onBackPressed");
		}
	}

	/**
	 * If parsing fails the previous testConfig is kept, yet state still becomes 2 and a wait
	 * dialog stays up until the module reports again.
	 */
	public PopSetDialog.ResultCallback paramCallback = new PopSetDialog.ResultCallback() {
		@Override
		public void onResult(JSONObject config) {
			resultPanel.clearResult();
			try {
				testConfig = SpeedTestOpenApi.NetSpeedTestConfigBean.getParamToNetST(config.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			state = 2;
			WaitDialog.showWaitDialog(context, "正在网络设置", progressCallback);
		}
	};

	AlertDialogUtil.AlertCallback dialogCallback = new AlertDialogUtil.AlertCallback() {

		@Override
		public void onPositiveClick() {
			// The type is the one given to the most recent showDialog; types 0, 69 and 225 shut
			// the module down, 8 finishes, and any other type, such as 115, only dismisses.
			switch (AlertDialogUtil.type) {
				case 0:
					shuttingDown = true;
					// Only updates the wait dialog's text; shutdownModule then shows it again with
					// the same message.
					WaitDialog.updateMessage(getString(R.string.key_shutdowning));
					shutdownModule();
					break;
				case modeCode:
					AlertDialogUtil.dismissDialog();
					finish();
					break;
				case EXIT_DIALOG_TYPE:
					shuttingDown = true;
					WaitDialog.updateMessage(getString(R.string.key_shutdowning));
					shutdownModule();
					break;
				case 225:
					shuttingDown = true;
					WaitDialog.updateMessage(getString(R.string.key_shutdowning));
					shutdownModule();
					break;
				default:
					AlertDialogUtil.dismissDialog();
					break;
			}
		}

		@Override
		public void onNegativeClick() {
			switch (AlertDialogUtil.type) {
				case EXIT_DIALOG_TYPE:
					AlertDialogUtil.dismissDialog();
					break;
				default:
					break;
			}

		}
	};

	/**
	 * Back key while a wait dialog is shown offers the exit confirmation, unless shutdown is
	 * already under way.
	 */
	WaitDialog.BackKeyCallback progressCallback = new WaitDialog.BackKeyCallback() {
		@Override
		public void onBack() {
			if (!shuttingDown) {
				AlertDialogUtil.showDialog(context, getString(R.string.key_areyousure_exit), getString(R.string.idPrompt), getString(R.string.idCancel), getString(R.string.idOk), null, dialogCallback, EXIT_DIALOG_TYPE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display from timing out, since a screen-off broadcast shuts the module down.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_speettest_demo);
		context = this;
		activity = this;
		// Registered before the module check so the unconditional unregister in onDestroy also
		// matches when finish() runs early.
		registerScreenReceiver();

		if (!StModuleManager.getInstance().isHaveModule(StModuleManager.IStModuleManager.STModuleType.Q)) {
			Toast.makeText(context, "该设备未安装千兆速率模块", Toast.LENGTH_LONG).show();
			finish();
		} else {
			// 注意必须要先初始化 SpeedTestOpenApi.InitSpeedManager()
			try {
				SpeedTestOpenApi.InitSpeedManager(SuperModuleConst.ProcessEnum.SpeedProcess);
			} catch (IllegalStateException e) {
				// Returning here skips module init and initResultPanel, so resultPanel is never
				// created on this path.
				AlertDialogUtil.showDialog(context, e.getMessage().toString(), getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, modeCode);
				return;
			} catch (IOException e) {
				e.printStackTrace();
				AlertDialogUtil.showDialog(context, "模块异常", getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, modeCode);
				return;
			}
			try {
				if (false) throw new IOException();

				// From here progress is asynchronous and arrives only through uiCallback.
				SpeedTestOpenApi.initSpeedModule(uiCallback);
			} catch (IOException e) {
				e.printStackTrace();
			}
			initResultPanel();
			// This wait dialog stays up until speedModulePropertyReport or an error report closes
			// it.
			WaitDialog.showWaitDialog(context, "测速模块初始化", progressCallback);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(screenReceiver);
		// 退出前关闭所有的
		AlertDialogUtil.dismissDialog();
		WaitDialog.dismissWaitDialog();
		state = 0;
	}

	public void registerScreenReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, filter);
	}

	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only screen-off while no shutdown is in progress; the flag makes powerOffReport show
			// a restart prompt instead of finishing.
			if (Intent.ACTION_SCREEN_OFF.equals(action) && (shuttingDown == false)) {
				Log.e(TAG, "屏灭了");
				screenOffFlag = 1;
				shutdownModule();
			}
		}
	};

	/**
	 * Called from the start button or on report code 114; on failure it shows a toast and leaves
	 * state unchanged, on success it waits for a result report.
	 */
	public void startSpeedTest() {
		resultPanel.clearResult();
		try {
			SpeedTestOpenApi.startSpeedTest(testConfig);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
			Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
			return;
		}
		state = 3;
		WaitDialog.showWaitDialog(context, "测速指令下发", progressCallback);

	}

	/**
	 * Sets shuttingDown first so no further triggers start another shutdown; destruction runs off
	 * the UI thread and completion comes back through powerOffReport.
	 */
	public synchronized void shutdownModule() {
		shuttingDown = true;
		WaitDialog.showWaitDialog(context, getString(R.string.key_shutdowning), progressCallback);
		AlertDialogUtil.dismissDialog();
		new Thread() {
			@Override
			public void run() {
				try {
					if (false) throw new InterruptedException();
					Log.v(TAG, "destroySpeedModule模块销毁");
					SpeedTestOpenApi.destroySpeedModule();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * These reports drive the whole test flow; each UI change is posted with runOnUiThread.
	 */
	SpeedTestOpenApi.UICallback uiCallback = new SpeedTestOpenApi.UICallback() {
		@Override
		public void ReportTest(int code, String message) {
			Log.v(TAG, "ReportTest" + message);
			// 225 and 226 show dialogs typed 225 so OK shuts down; 114 starts the test; 115 shows
			// the module's message typed 115 so OK only dismisses; 0 shows an upgrade prompt whose
			// OK shuts down; other codes are ignored.
			switch (code) {
				case 225:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							WaitDialog.dismissWaitDialog();
							AlertDialogUtil.showDialog(context, getString(R.string.key_modeerr_restart), getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, 225);
						}
					});
					break;

				case 226:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertDialogUtil.showDialog(context, "协议未获有效匹配,请退出功能重新进入", getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, 225);
						}
					});
					break;
				case 114:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							startSpeedTest();
						}
					});
					break;
				case 115:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							WaitDialog.dismissWaitDialog();
							AlertDialogUtil.showDialog(context, message, getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, 115);
						}
					});
					break;
				case 0:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertDialogUtil.showDialog(context, getString(R.string.key_must_upgrade), getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, 0);
						}
					});
					break;
				default:
					break;
			}
		}

		public void moduleInitStateReport(int state) {

		}

		@Override
		public void speedModulePropertyReport(SpeedTestOpenApi.SpeedModuleProperty speedModuleProperty) {
			// Region, version (prefixed "Ver") and MAC are saved to preferences before the UI is
			// updated.
			Prefs.putPrefString(context, "region", speedModuleProperty.getRegion());
			Prefs.putPrefString(context, "speetSoftVer", "Ver" + speedModuleProperty.getSpeedModuleSoftVersion());
			Prefs.putPrefString(context, "speedmoduleMac", speedModuleProperty.getSpeedModuleMac());
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					state = 1;
					WaitDialog.dismissWaitDialog();
					AlertDialogUtil.dismissDialog();
					// The chosen parameters come back through paramCallback.
					PopSetDialog.showDialog(context, 0, paramCallback, null);
				}
			});
		}

		/**
		 * 测速结果的回传
		 **/
		@Override
		public void speedTestResultReport(final int stage, SpeedTestOpenApi.SpeedTestResult speetResult) {
			Log.v(TAG, "测速处于" + stage + "阶段");
			// The result is stored and processed by RegionControl on the callback thread, before
			// formatting on the UI thread.
			testResult = speetResult;
			RegionControl.INSTANCE.processResult(testResult);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					WaitDialog.dismissWaitDialog();
					String resultText = RegionControl.INSTANCE.formatResultWithSuffix(stage, testResult, "Mbps");
					// Both buttons stay disabled for stage 0 and are enabled for any other stage;
					// for example stage 0 gives disabled, stage 2 gives enabled.
					resultPanel.setButtonsEnabled(false, false);
					if (stage != 0) {
						resultPanel.setButtonsEnabled(true, true);
					}
					resultPanel.showResult(resultText);
				}
			});
		}

		@Override
		public void powerOffReport() {
			// The manager is destroyed on the callback thread before any UI work is posted.
			SpeedTestOpenApi.destroySpeedManager();

			if (screenOffFlag == 1) {
				// After a screen-off shutdown the activity stays open and shows a modeCode prompt,
				// whose OK finishes it.
				runOnUiThread(new Runnable() {
					public void run() {
						Log.e(TAG, "收到可以断电退出消息");
						WaitDialog.dismissWaitDialog();
						PopSetDialog.instance.dismiss();
						AlertDialogUtil.showDialog(context, getString(R.string.key_checkunusual_cutdown_restart), getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, modeCode);
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						WaitDialog.dismissWaitDialog();
						finish();
					}
				});
			}
		}
	};

	/**
	 * Created only after a successful init, and enables both buttons.
	 */
	public void initResultPanel() {
		resultPanel = new ResultPanel();
		resultPanel.setButtonsEnabled(true, true);
	}

	/**
	 * Holds the result text and the parameter and start buttons, and wires the buttons to
	 * startSpeedTest and the parameter dialog.
	 */
	private class ResultPanel {
		private Button paramButton, startButton;
		private TextView titleText, resultText;

		public ResultPanel() {
			titleText = (TextView) findViewById(R.id.idtestdataTitle);
			resultText = (TextView) findViewById(R.id.idSpeedTestResult);
			paramButton = (Button) findViewById(R.id.idSpeedTestMainActivity_action_btnParamset);
			startButton = (Button) findViewById(R.id.idSpeedTestMainActivity_action_btnStartTest);
			titleText.setText("测试结果");
			startButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int id = view.getId();
					Log.e(TAG, "点击KEY" + id);

					// Starts only when NetTool.checkClickInterval accepts this view id.
					if (NetTool.checkClickInterval(id)) {
						startSpeedTest();
					}
				}
			});
			paramButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int id = view.getId();
					Log.e(TAG, "点击KEY" + id);
					if (NetTool.checkClickInterval(id)) {
						AlertDialogUtil.dismissDialog();
						// Choosing parameters again goes through paramCallback, which clears the
						// shown result.
						PopSetDialog.showDialog(context, 0, paramCallback, null);
					}
				}
			});
			clearResult();
		}

		public void clearResult() {
			resultText.setText("");
		}

		public void showResult(String text) {
			resultPanel.resultText.setText(text);
		}

		/**
		 * The first argument controls the parameter button and the second controls the start
		 * button.
		 */
		public void setButtonsEnabled(boolean enabledParamButton, boolean enableStartButton) {
			paramButton.setEnabled(enabledParamButton);
			startButton.setEnabled(enableStartButton);
		}
	}

}
