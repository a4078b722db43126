/*
 * Runs as a TimerTask every 500 ms during a BandwidthTester run. It derives current, average and
 * peak speed from the shared byte counter, plus a moving average over the last windowSize samples.
 * It publishes these through BandwidthMeterKit via the notifier, and it ends the test on the
 * duration limit, an external stop, or all workers finishing.
 */
package net.teldavik;

import com.ralvivan.support.openapi.BandwidthMeterKit;

import java.util.TimerTask;

public class SpeedSampler extends TimerTask {

	protected static int windowSize = 5;
	/**
	 * lastTime is set to startTime by reset, so reset must run after startTime is set.
	 */
	private long lastBytes = 0, lastTime = -1;
	private int workerCount;
	private BandwidthMeterKit meter;
	private int sampleIndex = 0;
	private float[] speedHistory;

	public SpeedSampler() {
		workerCount = BandwidthTester.getThreadCount();
		meter = new BandwidthMeterKit();
		sampleIndex = 0;
		speedHistory = new float[windowSize];
	}
	
	public void reset() {
		lastBytes = 0;
		sampleIndex = 0;
		workerCount = BandwidthTester.getThreadCount();
		meter.reset();
		lastTime = BandwidthTester.startTime;
		for(int i=0; i<windowSize; i++) {
			speedHistory[i] = -1;
		}
	}
	
	@Override
	public void run() {
		long b = BandwidthTester.getTotalBytes();
		long t = System.currentTimeMillis(); //以左值防止中间值被浮动影响

		// Long division truncates before the *1000. For example, 2600 bytes over 500 ms gives 5,
		// then 5000 bytes/s, not 5200.
		BandwidthTester.currentSpeed = (b - lastBytes) / (t - lastTime) * 1000;
		BandwidthTester.averageSpeed = b / (t - BandwidthTester.startTime) * 1000;
		if(BandwidthTester.peakSpeed < BandwidthTester.currentSpeed) BandwidthTester.peakSpeed = BandwidthTester.currentSpeed;
		if(BandwidthTester.peakSpeed < BandwidthTester.averageSpeed) BandwidthTester.peakSpeed = BandwidthTester.averageSpeed;
		speedHistory[sampleIndex % windowSize] = BandwidthTester.currentSpeed;
		// Evaluation waits until the window is full (sampleIndex >= windowSize) and skips a
		// negative current sample. With a window of 5, the first evaluation comes on the sixth
		// tick, about three seconds in.
		if(sampleIndex > windowSize - 1 && speedHistory[sampleIndex % windowSize] > -0.5f) {
			float _eval = 0.0f;
			if(sampleIndex == windowSize) { // only notify when first evaluation done
				BandwidthTester.notifier.onNotify(170, 1, 3, null);
			}
			for(int i=0; i<windowSize; i++) {
				// Starting at sampleIndex+1 walks the ring from the oldest slot; for a sum, the
				// order does not matter.
				_eval += speedHistory[(sampleIndex+i+1)%windowSize];
			}
			_eval = _eval / windowSize;
			if(BandwidthTester.peakEvaluation < _eval) BandwidthTester.peakEvaluation = _eval;
			if(BandwidthTester.peakEvaluation < BandwidthTester.averageSpeed) BandwidthTester.peakEvaluation = BandwidthTester.averageSpeed;
		}
		
		meter.setCurrent(BandwidthTester.currentSpeed);
		meter.setAverage(BandwidthTester.averageSpeed);
		meter.setMaximum(BandwidthTester.peakSpeed);
		meter.setEvaluation(BandwidthTester.peakEvaluation);
		BandwidthTester.notifier.onNotify(170, 1, 5, meter);
		// Checked in priority order: the duration limit (3,1), then any other stop (3,3),
		// including the error limit and cancel, then all workers finished (3,2). Each branch
		// cancels this task.
		if(t - BandwidthTester.startTime >= BandwidthTester.durationLimit*1000) {
			meter.recheckEva();
			BandwidthTester.stopped = true;
			BandwidthTester.notifier.onNotify(170, 3, 1, meter);
			cancel();
			return;
		} else if(BandwidthTester.stopped) {
			meter.recheckEva();
			BandwidthTester.notifier.onNotify(170, 3, 3, meter);
			cancel();
			return;
		} else if(BandwidthTester.finishedWorkers >= workerCount) {
			meter.recheckEva();
			BandwidthTester.stopped = true;
			BandwidthTester.notifier.onNotify(170, 3, 2, meter);
			cancel();
			return;
		}
		// Updated only when the test continues, so the next tick measures from this sample.
		lastBytes = b;
		lastTime = t;
		sampleIndex++;
	}
}
