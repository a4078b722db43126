/*
 * Base activity that gives subclasses one reusable spinner progress dialog, one reusable alert
 * with a single OK button, and a list of background MessageTasks. startTask records each task
 * before running it and cancelTask removes it, both synchronized on the activity. onDestroy
 * cancels every recorded task and then dismisses both dialogs. Create and resume events are also
 * passed to ActivityTracker.
 */
package cn.com.ralvivan.toolkit.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;

import com.ralvivan.ActivityTracker;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public abstract class RootActivity extends Activity {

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
		// cancelTask 会从列表中移除任务，因此遍历副本
		for (MessageTask task : new ArrayList<MessageTask>(this.tasks)) {
			if (task != null) {
				this.cancelTask(task);
			}
		}
		// Dialogs are closed after the tasks are cancelled; the null checks skip a dialog that was
		// never created.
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
		// Not cancelable, so back presses and outside touches leave it open; only a listener
		// passed to showProgress can react to keys.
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
	public synchronized MessageTask startTask(MessageTask.TaskListener task,
			Message message) {
		MessageTask mtask = new MessageTask(task, message);
		// The task is recorded before it starts, so cancelTask and onDestroy can reach it while it
		// runs; each call creates its own cached thread pool to run the task on.
		this.tasks.add(mtask);
		mtask.executeOnExecutor(Executors.newCachedThreadPool());
		return mtask;
	}

	/**
	 * 隐藏任务进度
	 */
	public void hideProgress() {
		if (null != this.progressDialog && this.progressDialog.isShowing()) {
			this.progressDialog.hide();
		}
	}

	public void showProgressById(int prompStringId) {
		this.showProgress(getString(prompStringId));
	}

	public void showProgressById(int prompStringId,
			DialogInterface.OnKeyListener onKeyListener) {
		this.showProgress(getString(prompStringId), onKeyListener);
	}

	/**
	 * 取消一个任务
	 */
	public synchronized void cancelTask(MessageTask task) {
		// Null and already cancelled tasks are ignored, so a repeat call does nothing;
		// cancel(true) also asks to interrupt a running task.
		if (null != task && !task.isCancelled()) {
			this.tasks.remove(task);
			task.cancel(true);
		}
	}

	public void showProgress(String prompString) {
		if (this.progressDialog == null) {
			this.progressDialog = createProgressDialog();
		}
		// Clears a listener left by the two-argument overload, since both overloads share one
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

	// ----------显示消息提示框---------------------------------------------------------

	/**
	 * 创建提示对话框
	 */
	public void createAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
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

	public void showAlertById(int prompStringId) {
		this.showAlert(getString(prompStringId));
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
		// A visible alert is hidden, given the new text and shown again, so a second message
		// replaces the first instead of stacking.
		if (this.alertDialog.isShowing()) {
			this.alertDialog.hide();
		}
		this.alertDialog.setMessage(message);
		this.alertDialog.show();
	}

	/**
	 * 隐藏对话框
	 */
	public void hideAlert() {
		if (this.alertDialog != null && this.alertDialog.isShowing()) {
			this.alertDialog.hide();
		}
	}

	/**
	 * 关闭对话框
	 */
	public void dismissAlert() {
		// Unlike hideAlert, this closes the window; both do nothing when the alert was never
		// created or is not showing.
		if (this.alertDialog != null && this.alertDialog.isShowing()) {
			this.alertDialog.dismiss();
		}
	}

}
