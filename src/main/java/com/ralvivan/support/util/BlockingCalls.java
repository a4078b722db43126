/*
 * Runs a task on the calling thread under a deadline measured with SystemClock.elapsedRealtime,
 * and retries it whenever it throws InterruptedException while time remains. The interrupt flag is
 * cleared on entry and set again before a result or another exception leaves. The two overloads
 * without a timeout wrap the timed one.
 */
package com.ralvivan.support.util;

import android.os.SystemClock;

import java.util.concurrent.TimeoutException;

public final class BlockingCalls {
	public interface ResultTask<T> {
		public abstract T call();
	}

	public interface VoidTask {
		public abstract void run();
	}

	private static long elapsedMillis() {
		return SystemClock.elapsedRealtime();
	}

	public static <T> T runBlocking(ResultTask<T> executor) {
		try {
			return BlockingCalls.runBlocking(executor, Long.MAX_VALUE);
		} catch (InterruptedException e) {
			throw new AssertionError("should not run to here");
		} catch (TimeoutException e) {
			throw new AssertionError("should not run to here");
		}
	}

	public static <T> T runBlocking(ResultTask<T> executor, long timeout)
			throws InterruptedException, TimeoutException {
		// Reads and clears the flag so the task starts uninterrupted; if it was set and the
		// deadline then passes, InterruptedException is thrown instead of TimeoutException.
		boolean interrupted = Thread.interrupted();
		// With Long.MAX_VALUE the sum overflows, but the subtraction below wraps back, so the
		// first remaining time is close to Long.MAX_VALUE. A timeout of 0 or less never runs the
		// task and throws at once.
		long end = elapsedMillis() + timeout;
		for (;;) {
			long remainingTime = end - elapsedMillis();
			if (remainingTime > timeout) {
				if (SenterLog.isEnabled()) {
					SenterLog.debug("excuteInner",
							"waitTimeByMs error,gap:" + remainingTime
									+ " waitTimeByMs" + timeout);
				}
				remainingTime = timeout;
			}
			if (remainingTime > 0) {
				T result;
				try {
					result = executor.call();
				} catch (Throwable e) {
					// the task may still raise an InterruptedException without declaring it
					if (e instanceof InterruptedException) {
						interrupted = true;
						if (SenterLog.isEnabled()) {
							e.printStackTrace();
						}
						Thread.interrupted();
						// The task is retried with the interrupt flag cleared for as long as time
						// remains.
						continue;
					}
					if (interrupted) {
						Thread.currentThread().interrupt();
					}
					throw e;
				}
				if (interrupted) {
					Thread.currentThread().interrupt();
				}
				return result;
			} else {
				break;
			}
		}
		if (interrupted) {
			throw new InterruptedException();
		} else {
			throw new TimeoutException();
		}
	}

	/**
	 * Adapts the task into a ResultTask that returns null, so the timed loop can drive it.
	 */
	public static void runBlocking(final VoidTask voidTask) {
		try {
			BlockingCalls.runBlocking(new ResultTask<Object>() {
				@Override
				public Object call() {
					voidTask.run();
					return null;
				}
			}, Long.MAX_VALUE);
		} catch (InterruptedException e) {
			throw new AssertionError("should not run to here");
		} catch (TimeoutException e) {
			throw new AssertionError("should not run to here");
		}
	}
}
