package com.ralvivan.support.openapi;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.KeyEvent;

import app.phone.protocol.PhoneApi;
import app.phone.protocol.PhoneApiImpl;
import app.device.system.SystemOper;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.TimeoutException;

/**
 * Phone module wrapper. While the module is initialized on a linked device, a background thread
 * keeps reading from the voice-communication recorder.
 */
public final class StPhone {

	/**
	 * 电话模块按键定义
	 */
	@Retention(RetentionPolicy.SOURCE)
	public @interface PhoneKey {
	}

	/**
	 * {@link KeyEvent#KEYCODE_0}
	 */
	public static final int KEY_0 = KeyEvent.KEYCODE_0;

	/**
	 * {@link KeyEvent#KEYCODE_1}
	 */
	public static final int KEY_1 = KeyEvent.KEYCODE_1;

	/**
	 * {@link KeyEvent#KEYCODE_2}
	 */
	public static final int KEY_2 = KeyEvent.KEYCODE_2;

	/**
	 * {@link KeyEvent#KEYCODE_3}
	 */
	public static final int KEY_3 = KeyEvent.KEYCODE_3;

	/**
	 * {@link KeyEvent#KEYCODE_4}
	 */
	public static final int KEY_4 = KeyEvent.KEYCODE_4;

	/**
	 * {@link KeyEvent#KEYCODE_5}
	 */
	public static final int KEY_5 = KeyEvent.KEYCODE_5;

	/**
	 * {@link KeyEvent#KEYCODE_6}
	 */
	public static final int KEY_6 = KeyEvent.KEYCODE_6;

	/**
	 * {@link KeyEvent#KEYCODE_7}
	 */
	public static final int KEY_7 = KeyEvent.KEYCODE_7;

	/**
	 * {@link KeyEvent#KEYCODE_8}
	 */
	public static final int KEY_8 = KeyEvent.KEYCODE_8;

	/**
	 * {@link KeyEvent#KEYCODE_9}
	 */
	public static final int KEY_9 = KeyEvent.KEYCODE_9;

	/**
	 * {@link KeyEvent#KEYCODE_STAR}
	 */
	public static final int KEY_STAR = KeyEvent.KEYCODE_STAR;

	/**
	 * {@link KeyEvent#KEYCODE_POUND}
	 */
	public static final int KEY_POUND = KeyEvent.KEYCODE_POUND;

	/**
	 * 挂机
	 */
	public static final int KEY_ON_HOOK = 500;

	/**
	 * 摘机
	 */
	public static final int KEY_OFF_HOOK = 501;

	public interface RingListener {
		public void onStateChange(int state);
	}

	private SystemOper oper;
	private final Context context;

	private AudioRecord audioRecord;
	private Thread recordThread;
	private static final String TAG = "StPhone";

	/**
	 * volatile so the recorder thread sees the false written by stopRecord and leaves its loop.
	 */
	private volatile boolean canRecord = true;

	private PhoneApi iPhoneInner = new PhoneApiImpl();

	/**
	 * Runs only when oper.isTelephoneMicNeedPowerOn() is true. It records at 44100 Hz, mono, 16-bit, with the
	 * minimum buffer size, and each read overwrites the same buffer.
	 */
	private void startRecord() {
		if (!oper.isTelephoneMicNeedPowerOn())
			return;
		canRecord = true;
		int inAudioBufferSize;
		inAudioBufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 44100,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, inAudioBufferSize);

		recordThread = new Thread() {
			@Override
			public void run() {
				byte[] data = new byte[inAudioBufferSize];
				while (canRecord && !isInterrupted()) {
					// Recording starts on the worker thread, on the first pass and whenever the
					// recorder reports stopped.
					if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
						audioRecord.startRecording();
					}
					audioRecord.read(data, 0, inAudioBufferSize);
				}
			}
		};
		recordThread.start();
	}

	/**
	 * Uses the same isTelephoneMicNeedPowerOn guard as startRecord. Clearing canRecord lets the loop end after its
	 * current read, and then the recorder is stopped and released.
	 */
	private void stopRecord() {
		if (!oper.isTelephoneMicNeedPowerOn())
			return;
		canRecord = false;
		if (recordThread != null) {
			recordThread.interrupt();
			try {
				recordThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			recordThread = null;
		}
		if (audioRecord != null) {
			audioRecord.stop();
			audioRecord.release();
		}
	}

	public StPhone(final Context context) {
		oper = SystemOper.getInstance();
		this.context = context;
	}

	/**
	 * 初始化话机模块。
	 *
	 * @return 初始化成功则返回true 否则返回false。
	 */
	public boolean initPhone() {

		// Runs telephoneOn1, init, then mode 2, with 100 ms pauses between them. Any exception
		// uninitializes the module and returns false.
		try {
			iPhoneInner.telephoneOn1();
			SystemClock.sleep(100);
			iPhoneInner.init();
			SystemClock.sleep(100);
			iPhoneInner.setPhoneMode2(true);
			startRecord();
			return true;
		} catch (Exception e) {
			if (iPhoneInner != null) {
				iPhoneInner.uninit();
			}
			return false;
		}
	}

	public void unInitPhone() {
		// Recording stops before the mode is switched off. A failure there is swallowed so uninit
		// still runs.
		stopRecord();
		try {
			iPhoneInner.setPhoneMode2(false);
		} catch (Exception e) {
		}
		if (iPhoneInner != null) {
			iPhoneInner.uninit();
		}
	}

	/**
	 * 拨号
	 *
	 * @param key 需要拨的数字键
	 *            <li>{@link #KEY_0}</li>
	 *            <li>{@link #KEY_1}</li>
	 *            <li>{@link #KEY_2}</li>
	 *            <li>{@link #KEY_3}</li>
	 *            <li>{@link #KEY_4}</li>
	 *            <li>{@link #KEY_5}</li>
	 *            <li>{@link #KEY_6}</li>
	 *            <li>{@link #KEY_7}</li>
	 *            <li>{@link #KEY_8}</li>
	 *            <li>{@link #KEY_9}</li>
	 * @return 拨号成功则返回true 否则返回false。
	 */
	public boolean dial(@PhoneKey int key) {
		try {
			// IOException and TimeoutException are printed and reported as false.
			return iPhoneInner.sendKey(key);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 设置来电监听器。注意调用前请先确保模块以初始化。
	 *
	 * @param listener
	 */
	public void setRingListener(final RingListener listener) {
		iPhoneInner.setRingListener(listener);
	}
}
