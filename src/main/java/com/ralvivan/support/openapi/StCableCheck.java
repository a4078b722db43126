/*
 * Power-on, probe and power-off sequence for a cable analyzer, shared through one static instance.
 * Results arrive through the ICableComm callback passed at power-on.
 */
package com.ralvivan.support.openapi;

import app.cable.CableAnalyzer;

public class StCableCheck {

	public interface ICableComm {
		/**
		 * @param what
		 * @param arg1
		 *            0:线序异常; 1:疑似正常; 2:某脚通路短路
		 * @param arg2
		 *            如果arg1==2,arg2-n:第n个脚和第一个脚是通路短路的
		 * @param obj
		 */
		void ICableCallback(int what, int arg1, int arg2, Object obj);

		public static final int WHAT_SORT_WHICH_LOOP = 172; // 线序异常
		public static final int WHAT_SORT_DUIXIAN_PON = 171; // PON线序异常
	}

	public static StCableCheck stCableCheck;

	public static StCableCheck getInstance() {
		if (null == stCableCheck) {
			stCableCheck = new StCableCheck();
		}
		return stCableCheck;
	}

	private CableAnalyzer mAnalys = null;

	// 返回是否上电成功
	public boolean CableCheckPowerOn(ICableComm i) {
		// An analyzer that already exists is reused, and in that case the new callback i is
		// ignored.
		if (null == mAnalys) {
			mAnalys = new CableAnalyzer(i);
		}
		return mAnalys.open();
	}

	// 开始测量
	public void CableCheckStart() {
		// Does nothing if CableCheckPowerOn was never called, or if power-off has already run.
		if (null != mAnalys)
			mAnalys.sendProbe();
	}

	// 测量完毕后，请下电
	public void CableCheckPowerOff() {
		if (null != mAnalys) {
			mAnalys.stop();
			// Clearing the analyzer lets the next power-on create a new one with a fresh callback.
			mAnalys = null;
		}
	}
}
