/*
 * Offers the same dialog and task helpers as RootActivity, on an AppCompatActivity base. The
 * progress and alert dialogs are created on first show and reused, and startTask and cancelTask,
 * synchronized on the activity, add and remove MessageTasks in a shared list. onDestroy dismisses
 * the two dialogs and leaves the task list alone, so a task ends through cancelTask or by
 * finishing. Create and resume are reported to ActivityTracker.
 */
package cn.com.ralvivan.toolkit.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.ralvivan.ActivityTracker;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public abstract class RootAppCompatActivity extends AppCompatActivity {
	/**
	 * 等待输入对话框
	 */
	private ProgressDialog progressDialog = null;

	private AlertDialog alertDialog;

	// 引用队列
	private ArrayList<MessageTask> tasks = new ArrayList<MessageTask>();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createProgressDialog();
		ActivityTracker.onCreate(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissProgressDialog();
		dismissAlert();

	}

	@Override
	protected void onResume() {
		ActivityTracker.onResume(this);
		super.onResume();
	}

	/**
	 * 创建一个等待中对话框
	 *
	 * @return ProgressDialog
	 */
	private ProgressDialog createProgressDialog() {
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable: back presses and outside taps keep it open unless an OnKeyListener given
		// to showProgress reacts to them.
		progressDialog.setCancelable(false);
		return progressDialog;
	}

	/**
	 * 关闭对话框
	 */
	private void dismissProgressDialog() {
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
	}

	// ----------以下是显隐进度条的自定制的方法-----------------------------------------------------------------------//

	/**
	 * 启动一个后台任务
	 */
	public synchronized MessageTask startTask(MessageTask.TaskListener task, Message message) {
		MessageTask mtask = new MessageTask(task, message);
		// Recorded before execution so cancelTask can find it; every call creates a new cached
		// thread pool for its task.
		this.tasks.add(mtask);
		mtask.executeOnExecutor(Executors.newCachedThreadPool());
		return mtask;
	}


	/**
	 * 取消一个任务
	 */
	public synchronized void cancelTask(MessageTask task) {
		// Null and cancelled tasks are ignored, so only the first call for a task has an effect;
		// cancel(true) may interrupt a running task.
		if (null != task && !task.isCancelled()) {
			this.tasks.remove(task);
			task.cancel(true);
		}
	}

	public void showProgress(String prompString) {
		if (this.progressDialog == null) {
			this.progressDialog = createProgressDialog();
		}
		// Passing null removes any listener set by the other overload, because both show the same
		// dialog.
		this.progressDialog.setOnKeyListener(null);
		this.progressDialog.setMessage(prompString);
		this.progressDialog.show();
	}

	public void showProgress(String prompString,
							 DialogInterface.OnKeyListener onKeyListener) {
		if (this.progressDialog == null) {
			this.progressDialog = createProgressDialog();
		}
		this.progressDialog.setOnKeyListener(onKeyListener);
		this.progressDialog.setMessage(prompString);
		this.progressDialog.show();
	}


	/**
	 * 显示对话框
	 *
	 * @param message
	 *            提示消息
	 */
	public void showAlert(String message) {
		if (this.alertDialog == null) {
			this.createAlertDialog();
		}
		// Hiding and then showing again lets a new message replace the current one on the same
		// dialog.
		if (this.alertDialog.isShowing()) {
			this.alertDialog.hide();
		}
		this.alertDialog.setMessage(message);
		this.alertDialog.show();
	}

	/**
	 * 显示等待进度
	 *
	 * @param prompStringId
	 */
	public void showProgressById(int prompStringId) {
		this.showProgress(getString(prompStringId));
	}


	public void showProgressById(int prompStringId,
			DialogInterface.OnKeyListener onKeyListener) {
		this.showProgress(getString(prompStringId), onKeyListener);
	}

	/**
	 * 显示提示对话框
	 *
	 * @param prompStringId
	 */
	public void showAlertById(int prompStringId) {
		this.showAlert(getString(prompStringId));
	}

	/**
	 * 隐藏任务进度
	 */
	public void hideProgress() {
		if (null != this.progressDialog && this.progressDialog.isShowing()) {
			this.progressDialog.hide();
		}
	}

	/**
	 * 创建提示对话框
	 */
	public void createAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Only the positive button closes this alert, through dismissAlert.
		builder.setCancelable(false);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissAlert();
					}
				});
		this.alertDialog = builder.create();
	}


	/**
	 * 隐藏对话框
	 */
	public void hideAlert() {
		// hide keeps the window for showAlert to reuse, while dismissAlert closes it; both skip a
		// null or hidden alert.
		if (this.alertDialog != null && this.alertDialog.isShowing()) {
			this.alertDialog.hide();
		}
	}

	/**
	 * 关闭对话框
	 */
	public void dismissAlert() {
		if (this.alertDialog != null && this.alertDialog.isShowing()) {
			this.alertDialog.dismiss();
		}
	}
}
