/*
 * Wraps one scanner back end, obtained from ScannerBase, behind a single process-wide instance and
 * routes its barcode events to callers. getBarcodeScannerInterfaceAs fetches the back-end
 * interface once and caches it. Every scanner operation goes through that cached
 * ScannerModelDefault. init installs a proxy listener on the back end, and the proxy forwards each
 * barcode to either a one-shot listener owned by scan() or a persistent listener set by the
 * caller. scan() runs a full init, trigger, wait and uninit cycle on its own, so it must start
 * with the scanner not inited.
 */
package com.ralvivan.support.openapi;

import app.gather.GatherProxy;
import app.scanner.ScannerBase;

import com.ralvivan.support.util.CommandDispatcher;
import com.ralvivan.support.util.SenterLog;

import java.util.concurrent.atomic.AtomicReference;

/**
 * "打开策略"与"扫描失败策略" 
 * 本调用中、为了保持线程安全性，"打开"是唯一的"单例"
 * 
 */
public final class StBarcodeScanner {
	private static String TAG = StBarcodeScanner.class.getSimpleName();

	public enum BarcodeScannerModel {
		ScannerModelDefault,
	}

	private Object moduleApi;
	/**
	 * 单例，且仅此一个实例
	 */
	private static StBarcodeScanner mSingleton;

	private final ScannerBase mBase;

	/**
	 * Persistent caller listener. init() resets it to null, so a listener must be registered after
	 * init() to receive barcodes.
	 */
	private ScannerModelDefault.BsmUnknownOnNewBarcodeScannedListener BsmUnknownOnNewBarcodeScannedListener;
	/**
	 * One-shot listener used only while scan() is running. When it is set, it takes precedence
	 * over the persistent listener.
	 */
	private ScannerModelDefault.BsmUnknownOnNewBarcodeScannedListener BsmUnknownOnNewBarcodeScannedListenerScanOnce;
	//注册监听
	private final ScannerModelDefault.BsmUnknownOnNewBarcodeScannedListener BsmUnknownOnNewBarcodeScannedListenerProxy = new ScannerModelDefault.BsmUnknownOnNewBarcodeScannedListener() {

		@Override
		public void onNewBarcodeScanned(ScannerModelDefault.BsmUnknownBarcode barcode) {
			if (SenterLog.isEnabled()) {
				SenterLog.error(TAG, "BsmUnknownOnNewBarcodeScannedListenerProxy:"+barcode);
			}
			// The field is copied to a local variable first, because the one-shot listener sets
			// this field to null from inside its own callback.
			ScannerModelDefault.BsmUnknownOnNewBarcodeScannedListener tempLiseLisener=StBarcodeScanner.this.BsmUnknownOnNewBarcodeScannedListenerScanOnce;
			if (tempLiseLisener != null) {
				if (SenterLog.isEnabled()) {
					SenterLog.error(TAG, "BsmUnknownOnNewBarcodeScannedListenerProxy:ScanOnce"+barcode);
				}
				tempLiseLisener.onNewBarcodeScanned(barcode);
			} else {
				 tempLiseLisener= StBarcodeScanner.this.BsmUnknownOnNewBarcodeScannedListener;
				if (tempLiseLisener != null) {
					if (SenterLog.isEnabled()) {
						SenterLog.error(TAG, "BsmUnknownOnNewBarcodeScannedListenerProxy:Lisener"+barcode);
					}
					tempLiseLisener.onNewBarcodeScanned(barcode);
				}
			}

		}
	};


	private StBarcodeScanner(BarcodeScannerModel barcodeScannerModel) {

		// The no-argument getInstance passes null here, so the choice of model is left to
		// ScannerBase.
		mBase = ScannerBase.getInstance(barcodeScannerModel);

	}

	public static synchronized StBarcodeScanner getInstance() {
		// Returns null instead of an instance when ApiInfo.mayUhfExits() is false, so callers must
		// check the result for null.
		if (!ApiInfo.mayUhfExits())
			return null;
		if (mSingleton == null) {

			mSingleton = new StBarcodeScanner(null);

		}
		return mSingleton;
	}

	public static synchronized StBarcodeScanner getInstance(BarcodeScannerModel barcodeScannerModel) {
		if (!ApiInfo.mayUhfExits())
			return null;
		if (barcodeScannerModel != null) {

		} else {
			throw new IllegalArgumentException("parameter is null");
		}
		if (mSingleton == null) {

			mSingleton = new StBarcodeScanner(barcodeScannerModel);

		}

		// The singleton keeps the model it was first built with. Asking for a different model
		// later throws, and does not rebuild the instance.
		if (barcodeScannerModel != mSingleton.getBarcodeScannerModel()) {
			throw new IllegalArgumentException();
		}

		return mSingleton;
	}

	// 去除条码末尾的回车、换行字符
	private static String pure(byte[] original) {
		if (original == null)
			return null;
		if (original.length == 0)
			return null;

		// Decodes the bytes with the platform default charset.
		String out = new String(original);

		String endString = null;
		// Only one terminator is removed, and "\r\n" is tested first. For example, "123\r\n"
		// becomes "123", while "123\n\r" becomes "123\n" because only the trailing "\r" matches.
		if (out.endsWith((endString = "\r\n")))
			;
		else if (out.endsWith((endString = "\r")))
			;
		else if (out.endsWith((endString = "\n")))
			;
		else
			return out;

		// The string is known to end with endString, so lastIndexOf finds exactly that suffix and
		// the text before it is kept.
		out = out.substring(0, out.lastIndexOf(endString));
		return out;
	}

	private ScannerModelDefault scannerModelDefault() {
		return getBarcodeScannerInterfaceAs(ScannerModelDefault.class);
	}

	@SuppressWarnings("unchecked")
	public final <BarcodeScannerModelX> BarcodeScannerModelX getBarcodeScannerInterfaceAs(
			Class<BarcodeScannerModelX> barcodeScannerInterfaceType) {
		if (barcodeScannerInterfaceType == null)
			throw new IllegalArgumentException();
		// The first requested type decides which interface object gets cached. A later request for
		// a type that the cached object is not an instance of throws IllegalArgumentException.
		if (moduleApi == null) {
			moduleApi = mBase.getScannerInterface(barcodeScannerInterfaceType);
		} else {
			if (!barcodeScannerInterfaceType.isInstance(moduleApi))
				throw new IllegalArgumentException();
		}

		return (BarcodeScannerModelX) moduleApi;

	}

	public BarcodeScannerModel getBarcodeScannerModel() {

		return mBase.getModel();
	}

	public synchronized boolean init() throws InterruptedException {
		 BsmUnknownOnNewBarcodeScannedListener= null;
		// The back end always talks to the proxy, never to a caller listener directly. This lets
		// scan() insert its one-shot listener without re-registering with the back end.
		scannerModelDefault().setBsmUnknownOnNewBarcodeScannedListener(BsmUnknownOnNewBarcodeScannedListenerProxy);
		return scannerModelDefault().init();
	}

	public synchronized boolean isInited() {
		return scannerModelDefault().isInited();
	}

	/**
	 * 返回一条末尾回车、换行字符已去除的条码数据
	 */
	public synchronized String scan() throws InterruptedException {
		// Precondition: the scanner must not be inited. scan() does its own init, and its finally
		// block always uninits the scanner again.
		if (scannerModelDefault().isInited()) {
			throw new IllegalStateException("this method must be called when the device is not inited");
		}

		if (!init())
			return null;

		// 临时监听
		final AtomicReference<byte[]> result = new AtomicReference<byte[]>();

		BsmUnknownOnNewBarcodeScannedListenerScanOnce = new ScannerModelDefault.BsmUnknownOnNewBarcodeScannedListener() {
			
			@Override
			public void onNewBarcodeScanned(ScannerModelDefault.BsmUnknownBarcode barcode) {
				if (SenterLog.isEnabled()) {
					SenterLog.error(TAG,"BsmUnknownOnNewBarcodeScannedListenerScanOnce "+barcode);
				}
				// Only the first barcode of a scan is kept. Later events are ignored once result
				// holds bytes.
				if (result.get()!=null) {
					return;
				}
				synchronized (result) {
					result.set(barcode.getBarcodeBytes());
					// Wakes the scanning thread, which waits on the same result monitor.
					result.notifyAll();
				}

				BsmUnknownOnNewBarcodeScannedListenerScanOnce = null;
			}
		};

		scannerModelDefault().trigScan();

		try {
			byte[] out;
			synchronized (result) {
				out = result.get();
				// If the barcode arrived before this thread reached this point, the wait is
				// skipped. Otherwise the thread waits once, for up to 3000 ms, and out stays null
				// if nothing arrives.
				if (out == null) {

					result.wait(3000);
					out = result.get();
				}
			}
			if (SenterLog.isEnabled()) {
				SenterLog.error(TAG,"scan out "+ CommandDispatcher.ByteUtils.bytesToHex(out));
			}
			// When the wait times out, out is null, so pure returns null, the scan is not
			// reported, and scan() returns null.
			String string = pure(out);
			if (string != null) {
				GatherProxy.getInstance().reportBarcodeScan();
			}
			if (SenterLog.isEnabled()) {
				SenterLog.error(TAG,"scan :ret: "+ string);
			}

			return string;
		} catch (InterruptedException e) {
			// The exception is rethrown as a new InterruptedException, and the finally block still
			// runs.
			throw new InterruptedException();
		} finally {
			// Cleanup order is stop, then uninit, then clear the one-shot listener, so the
			// persistent listener handles any later events.
			stopScan();
			uninit();
			BsmUnknownOnNewBarcodeScannedListenerScanOnce = null;
		}

	}

	public synchronized void setOnBarcodeScannedLisener(ScannerModelDefault.BsmUnknownOnNewBarcodeScannedListener lisener) {
		this.BsmUnknownOnNewBarcodeScannedListener=lisener;
	}

	public synchronized void stopScan() {
		scannerModelDefault().stopScan();
	}

	public synchronized void trigScan() {
		scannerModelDefault().trigScan();
	}

	public synchronized void uninit() {
		
		scannerModelDefault().uninit();
		
	}

	public static abstract class ScannerModelDefault {

		public ScannerModelDefault() {
			super();
		}

		public static abstract class BsmUnknownBarcode {
			public abstract byte[] getBarcodeBytes();

			@Override
			public String toString() {
				return "BsmUnknownBarcode:" + "  barcodeBytes:" + CommandDispatcher.ByteUtils.bytesToHex(getBarcodeBytes());

			}
		}

		static protected BsmUnknownBarcode newInstanceOfBsmUnknownBarcode(byte[] barcode) {
			class BsmUnknownBarcodeImpl extends BsmUnknownBarcode {
				private byte[] barcodeBytes;

				@Override
				public byte[] getBarcodeBytes() {
					return barcodeBytes;
				}
			}

			BsmUnknownBarcodeImpl out = new BsmUnknownBarcodeImpl();
			// The caller's array is stored as given, not copied.
			out.barcodeBytes = barcode;
			return out;
		}

		public static abstract class BsmUnknownOnNewBarcodeScannedListener {
			public abstract void onNewBarcodeScanned(BsmUnknownBarcode barcode);
		}

		public abstract void setBsmUnknownOnNewBarcodeScannedListener(BsmUnknownOnNewBarcodeScannedListener chl);

		public abstract boolean init() throws InterruptedException;

		public abstract void uninit();

		public abstract boolean trigScan();

		public abstract boolean stopScan();

		public abstract boolean isInited();
	}

	/**
	 * A second back-end interface shape, with start/stop scanning and optional decoded-image data.
	 * Nothing in this class uses it.
	 */
	public static abstract class BarcodeScannerModelK {

		public BarcodeScannerModelK() {
			super();
		}

		public static abstract class OnNewBsmkOnNewBarcodeScannedListener {
			public abstract void onNewBarcodeScanned(BsmkBarcode barcode);
		}

		public static abstract class BsmkBarcode {
			public abstract byte[] getBarcodeBytes();

			/**
			 * 判断扫描器是否有构图功能
			 * 
			 * @return
			 */
			public abstract boolean isDecodedImageAttached();

			/**
			 * 如果不具备构图功能、返回null， 否则返回扫描到的图像数据
			 * 
			 * @return
			 */
			public abstract byte[] getDecodedImage();

		}

		@Deprecated
		public abstract boolean setParameter(int id, int value);

		public abstract void setOnNewBsmUnknownOnNewBarcodeScannedListener(OnNewBsmkOnNewBarcodeScannedListener chl);

		public abstract boolean init();

		public abstract void uninit();

		public abstract boolean startScan();

		public abstract boolean stopScan();

		public abstract Boolean isInited();
	}

}
