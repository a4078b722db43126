/*
 * Runs a download throughput test against one URL. run first probes the URL, then starts
 * threadCount DownloadWorker threads and schedules a SpeedSampler every 500 ms. Nearly all state
 * is static and shared with the workers and the sampler: the URL, timeouts, limits, byte counter,
 * speeds and stop flag. Progress, results and errors go to the caller through notifier.onNotify
 * with first argument 170. configure and configureLimits write the values that the next run reads.
 */
package net.teldavik;

import com.ralvivan.support.openapi.IHandlerLikeNotify;
import com.ralvivan.support.openapi.StBandwidthMeter;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;

public class BandwidthTester extends Thread {
	
	protected static IHandlerLikeNotify notifier;
	public static String serverUrl;

	/**
	 * Size in bytes of each worker's read buffer.
	 */
	private int bufferSize = 5555;
	private static int threadCount = 20;

	/**
	 * Seconds; SpeedSampler multiplies it by 1000 and ends the test once that much time has passed
	 * since startTime.
	 */
	protected static int durationLimit = 10;

	protected static int errorLimit = 10;
	/**
	 * Milliseconds, applied to the probe connection and to every worker connection.
	 */
	protected static int connectTimeout = 10000;
	protected static int readTimeout = 10000;

	/**
	 * Set by cancel, the error limit, failures and the sampler; workers poll it after every read.
	 */
	public static boolean stopped;
	
	private static long totalBytes;

	protected static long startTime;

	protected static int finishedWorkers;
	protected static int reserved;

	protected static float currentSpeed;
	protected static float peakSpeed;
	protected static float averageSpeed;
	protected static float peakEvaluation;
	
	private Timer timer;

	private DownloadWorker[] workers;

	private SpeedSampler monitor;

	public BandwidthTester(IHandlerLikeNotify notifier, String url) {
		BandwidthTester.notifier = notifier;
		serverUrl = url;
		// SpeedSampler sizes its history array in its constructor, so windowSize must be set
		// before the sampler is created below. Values of 5 or less keep the current window.
		if(StBandwidthMeter.EVA_LEAP > 5) {
			SpeedSampler.windowSize = StBandwidthMeter.EVA_LEAP;
		}
		stopped = false;
		monitor = new SpeedSampler();
	}

	/**
	 * 统计数据的线程安全访问
	 */
	
	protected synchronized static void addBytes(int bytes) {
		totalBytes += bytes;
	}

	/**
	 * DownloadWorker calls this after every read and again after closing its stream. A stop can
	 * therefore produce notifications from each live worker.
	 */
	public static boolean checkStopped(String msg) {
		if (stopped) {
			notifier.onNotify(170, 2, 0, msg);
		}
		return stopped;
	}

	protected static long getTotalBytes() {
		return totalBytes;
	}

	public static int getThreadCount() {
		return threadCount;
	}

	protected synchronized static void countFinishedWorker() {
		finishedWorkers++;
	}	

	public static void recordError() {
		// Post-decrement compares the old value. With a limit of 10, calls one to eleven see 10
		// down to 0 and pass, and the twelfth sees -1 and stops the test. The count is not
		// restored until configureLimits runs again.
		if(errorLimit -- < 0) {
			notifier.onNotify(170, 4, 7, null);
			stopped = true;
		}
	}

	/**
	 * Called at the start of run, so it lists workers from the previous test that have not yet
	 * ended.
	 */
	public void reportAliveWorkers() {
		if(workers != null) {
			for(int i=0; i<workers.length; i++) {
				if(workers[i].isAlive()) {
					System.out.println("["+workers[i].getId()+"] still working");
				}
			}
		}
	}

	/**
	 * 允许运行期间设定缓冲区大小，若运行中修改，则在下次测试时生效
	 */
	public void configure(int threadCount, int bufferSize) {
		BandwidthTester.threadCount = threadCount;
		this.bufferSize = bufferSize;
	}
	
	
	
	public void configureLimits(int durationLimit, int errorLimit, int connTimeout,
			int readTimeout) {
		BandwidthTester.durationLimit = durationLimit;
		BandwidthTester.errorLimit = errorLimit;
		BandwidthTester.connectTimeout = connTimeout;
		BandwidthTester.readTimeout = readTimeout;
	}

	public void cancel() {
		stopped = true;
	}
	
	
	@Override
	public void run() {
		reportAliveWorkers();
		stopped = false;	
		try {
			URL url = new URL(serverUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setUseCaches(false);
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            int code = conn.getResponseCode();
            if(HttpURLConnection.HTTP_OK == code || HttpURLConnection.HTTP_PARTIAL == code) {
            	totalBytes = conn.getContentLength();
            } else {
            	// A non-2xx probe ends the run with the status code as text. Unlike the exception
            	// path, it does not set stopped.
            	notifier.onNotify(170, 4, 3, ""+code);
            	return;
            }
		} catch(Exception e) {
            stopped = true;
            notifier.onNotify(170, 4, 4, null);
			return;
		}
		try {
			
			workers = new DownloadWorker[threadCount];
			for(int i=0; i<threadCount; i++) {
				workers[i] = new DownloadWorker(bufferSize);
				workers[i].setPriority(Thread.MAX_PRIORITY);
			}
			
			totalBytes = -1;
			
			// -1 marks "not measured yet", and the sampler's peak comparisons replace it with the
			// first real value.
			currentSpeed = -1;
			peakSpeed = -1;
			averageSpeed = -1;
			peakEvaluation = -1;
			
			finishedWorkers = 0;
			
			// startTime must be set before monitor.reset, which copies it into the sampler's
			// lastTime.
			startTime = System.currentTimeMillis();
			if(timer != null) {
				timer.cancel();
				timer = null;
			}
			notifier.onNotify(170, 1, 2, null);
			
			timer = new Timer();
			monitor.reset();

			// The first sample fires 500 ms after scheduling, and workers start only after the
			// sampler is in place.
			timer.schedule(monitor, 500, 500);//时间单位：毫秒
			
			for(int i=0; i<threadCount; i++) {
				workers[i].start();
			}
		
		} catch (Exception e) {
			stopped = true;
			notifier.onNotify(170, 4, 5, null);
		}
	}
	

}
