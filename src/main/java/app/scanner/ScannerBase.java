/*
 * Process-wide entry point for barcode scanning. getInstance builds the object once for a model,
 * and the ScannerProfile from forModel supplies the worker behind every operation.
 * getScannerInterface hands out a typed view, and the first successful call fixes which view is
 * cached. At that point only ScannerModelDefault is accepted, and only when the worker reports
 * that model. DefaultScannerModel forwards init, scan and release to the worker; init also
 * replaces the background ScanThread2, and trigScan and stopScan require the worker state Inited.
 */
package app.scanner;

import com.ralvivan.support.openapi.StBarcodeScanner;
import com.ralvivan.support.util.SenterLog;

/**
 * ScannerBase是条码扫描模块对外显示的接口对象的源头。
 *
 */
public class ScannerBase {

	private static final String TAG = "StScannerBase";

	/*
	 * 对象
	 */
	private static ScannerBase thisInstance = null;

	/**
	 * Chosen once in the constructor; getModel and DefaultScannerModel both read its worker.
	 */
	private final ScannerProfile driver;

	/*
	 * 操作者
	 */
	private Object _CachedPOper;// OPER:操作者

	/**
	 * 获取指定型号的条码扫描模块无异常实例
	 * 
	 * @param barcodeScannerModel
	 *            条码扫描模块型号
	 * @return 该型号的条码扫描模块实例
	 */
	public static synchronized ScannerBase getInstance(StBarcodeScanner.BarcodeScannerModel barcodeScannerModel) {
		// Once an instance exists, the model passed on later calls is ignored.
		if (null == thisInstance) {
			thisInstance = new ScannerBase(barcodeScannerModel);
		}
		return thisInstance;
	} // getInstance

	/**
	 * 私有构造器
	 * 
	 * @param barcodeScannerModel
	 *            模块型号
	 */
	private ScannerBase(StBarcodeScanner.BarcodeScannerModel barcodeScannerModel) {
		driver = ScannerProfile.forModel(barcodeScannerModel);
	} // ScannerBase

	/**
	 * 获得该模块型号
	 * 
	 * @return 模块型号
	 */
	public StBarcodeScanner.BarcodeScannerModel getModel() {
		return driver.getWorker().getModel();
	} // getModel

	/**
	 * 获取当前模块按指定类型转型的模块实例句柄
	 * 
	 * @param pClass
	 *            指定的模块类型
	 * @return 如指定的模块类型为当前型号所支持的类型，则返回相应指定类型的模块实例句柄；
	 *         反之，则抛出IllegalArgumentException。
	 */
	@SuppressWarnings("unchecked")
	public final <BarcodeScannerModelX> BarcodeScannerModelX getScannerInterface(Class<BarcodeScannerModelX> pClass) {

		// A null class is rejected before the cache is consulted.
		if (pClass == null)
			throw new IllegalArgumentException();
		if (_CachedPOper == null) {
			if (pClass.equals(StBarcodeScanner.ScannerModelDefault.class)) {

				// A default view requested while the worker reports another model throws, and the
				// cache stays null, so another call can still try.
				switch (driver.getWorker().getModel()) {
				case ScannerModelDefault:
					_CachedPOper = pClass.cast(new DefaultScannerModel(driver));
					break;
				default:
					throw new IllegalArgumentException();
				}
				return (BarcodeScannerModelX) _CachedPOper;
			} else {
				// Any other class on the first call logs its name when logging is on, then throws
				// with the message "current".
				if (SenterLog.isEnabled())
					SenterLog.warn(TAG, "getBarcodeScannerInterfaceAs:" + pClass.getName());
				throw new IllegalArgumentException("current");
			}
		} else {
			// After caching, any class the cached object is an instance of is accepted, including
			// a supertype of DefaultScannerModel.
			if (pClass.isInstance(_CachedPOper)) {
				return pClass.cast(_CachedPOper);
			} else {
				throw new IllegalArgumentException();
			}
		}
	} // getScannerInterface

	final class DefaultScannerModel extends StBarcodeScanner.ScannerModelDefault {

		private Thread scanThread;

		private DefaultScannerModel(ScannerProfile driver) {
			this.driver = driver;
		} // DefaultScannerModel

		/**
		 * The same profile as the outer field, passed in by getScannerInterface.
		 */
		final ScannerProfile driver;

		@Override
		public boolean init() throws InterruptedException {
			// isInterrupted does not clear the flag, so the caller stays interrupted after this
			// exception.
			if (Thread.currentThread().isInterrupted()) {
				throw new InterruptedException();
			}
			{
				// A failed worker init returns false before the thread steps, so any running scan
				// thread is left untouched.
				boolean initResult = driver.getWorker().init();
				if (!initResult) {
					return false;
				}
			}
			{
				Thread originalThread = scanThread;
				// The old scan thread is interrupted and joined, so it has ended before a new one
				// starts.
				if ((originalThread != null) && originalThread.isAlive()) {
					originalThread.interrupt();
					try {
						originalThread.join();
					} catch (InterruptedException e) {
						if (SenterLog.isEnabled()) {
							e.printStackTrace();
						}
						throw new InterruptedException();
					}
				}
				scanThread = new ScanThread2(this);
				scanThread.start();
			}
			return true;
		} // init

		@Override
		public boolean isInited() {
			return driver.getWorker().getState() == ScannerWorker.WorkerState.Inited;
		} // isInited

		@Override
		public boolean stopScan() {
			// Throws instead of returning false when not inited; otherwise the result is always
			// true.
			if (!isInited()) {
				throw new IllegalStateException();
			}
			driver.getWorker().stopScan();
			return true;
		} // stopScan

		@Override
		public boolean trigScan() {
			if (!isInited()) {
				throw new IllegalStateException();
			}
			driver.getWorker().startScan();
			return true;
		} // trigScan

		@Override
		public void uninit() {
			// The scan thread is interrupted but not joined before the worker is released.
			if (scanThread != null) {
				scanThread.interrupt();
			}
			driver.getWorker().release();
		} // uninit

		/**
		 * Holds the last listener passed to the setter, and null until one is set.
		 */
		BsmUnknownOnNewBarcodeScannedListener unknownBarcodeListener;

		@Override
		public void setBsmUnknownOnNewBarcodeScannedListener(BsmUnknownOnNewBarcodeScannedListener listener) {
			unknownBarcodeListener = listener;
		} // setBsmUnknownOnNewBarcodeScannedListener

	} // DefaultScannerModel

}
