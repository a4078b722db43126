/*
 * Base for activities that keeps the screen on and keeps a shared static list of every instance
 * between `onCreate` and `onDestroy`, so `finishAll` or `finishAllActivities` can close them all
 * at once. It manages one reusable progress spinner and one alert per activity, and `onDestroy`
 * closes both. The spinner's cancel, or the alert's OK button, can finish this activity or all
 * tracked ones. Each pause hides the soft keyboard before the superclass pause runs.
 */
package com.ralvivan.speedtest.activities.onu.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.ralvivan.aqd;
import com.ralvivan.DebugLog;
import com.ralvivan.speedtest.R;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity的基类
 *
 */
public abstract class BaseActivity extends RxAppCompatActivity {
	private AlertDialog alertDialog;

	/**
	 * Holds a strong reference to each live instance until its `onDestroy` removes it.
	 */
	private static List<Activity> activities = new ArrayList<Activity>();

	/** 进度对话框 */
	private ProgressDialog progressDialog = null;


	/**
	 * 关闭所有activity
	 */
	public static synchronized void finishAll() {
		// `finish` only requests destruction; each entry leaves the list later in its own
		// `onDestroy`.
		for (Activity activity : activities) {
			activity.finish();
		}
	}



	/**
	 * 显示进度对话框，没有取消按钮
	 */
	public void showProgressById(int res, boolean cancelable) {
		showProgress(getString(res), cancelable);
	}




	/**
	 * 显示进度对话框，没有取消按钮
	 */
	public void showProgress(String msg, boolean cancelable) {
		// Created once and reused; later calls update only the message and cancelability.
		if (progressDialog == null) {

			progressDialog = new ProgressDialog(this);

			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle(getString(R.string.idPrompt));
			progressDialog.setCanceledOnTouchOutside(false);
			// Reached only when cancelable is true (back key), since touch-outside cancel is off;
			// cancelling closes every tracked activity.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					DebugLog.e("Process dialog is been canceled.");
					finishAllActivities();
				}
			});
		}
		progressDialog.setCancelable(cancelable);
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	/**
	 * 弹出警告提示框
	 * 
	 * @param msg
	 *            要显示的信息
	 * @param okFinish
	 *            是否在点击确定时结束Activity
	 * @param onlyCurrent
	 *            是否在点击确定时结束所有Activity（优先于okFinish）
	 */
	public synchronized void showAlert(String msg,
			final boolean okFinish, final boolean onlyCurrent) {

		// Closing both first keeps at most one dialog showing.
		dismissProgress();
		dismissAlert();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(getString(R.string.idPrompt)).setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.idOk), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// `onlyCurrent` takes priority and closes every tracked activity;
						// otherwise `okFinish` closes only this one; with both false, OK just
						// closes the alert.
						if (onlyCurrent) {
							finishAllActivities();
						} else if (okFinish) {
							finish();
						}
					}
				});
 		alertDialog = builder.create();
		// `show` builds and shows a second dialog, so the field ends up holding the one actually
		// on screen.
		alertDialog = builder.show();
	}

	/**
	 * 结束当前activity以及所有继承于其的activity
	 */
	public synchronized void finishAllActivities() {
		for (Activity activity : activities) {
			activity.finish();
		}
	}

	/**
	 * 关闭进度窗口
	 */
	public void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/****************** 让当前的activity处于长亮状态 ******************/
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		activities.add(this);
	}

	@Override
	protected void onDestroy() {
		// 关闭进度提示框
		dismissProgress();

		// 关闭警告提示框
		dismissAlert();

		activities.remove(this);

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		hideKeyboard();
		aqd.a(getBaseContext());
		super.onPause();
	}

	@Override
	protected void onResume() {
		aqd.b(getBaseContext());
		super.onResume();
	}

	public final void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Returns early when the input method is inactive or no view has focus, since no window
		// token is available then.
		if (!inputMethodManager.isActive()) { return; }
		if (this.getCurrentFocus() == null) { return; }
		inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
	}

	/**
	 * 关闭警告提示框
	 */
	public void dismissAlert() {
		if (alertDialog != null) {
			alertDialog.dismiss();
			// Cleared so a later `showAlert` or `onDestroy` does not dismiss an old dialog again.
			alertDialog = null;
		}


	}

}
