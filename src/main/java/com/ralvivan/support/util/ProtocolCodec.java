/*
 * Builds command/response executors on top of CommandExecutor, plus parsers that check received
 * bytes against a chain of frame pieces. Responses come in through deliver(): the queue-based
 * executors store them in a LinkedBlockingQueue, while CallbackExecutor hands them straight to a
 * listener. A synchronous execute runs prepare, then encodes and sends the parameter, then polls
 * the queue in 10 ms slices until a response arrives, the timeout passes or the abort flag is
 * seen. AbortableExecutor owns that flag, and an executor with the Abort policy can raise it on
 * the targets it was given. FrameParser and FrameChain match a byte list piece by piece, so each
 * piece reads the bytes the previous one left.
 */
package com.ralvivan.support.util;

import android.os.SystemClock;

import com.ralvivan.support.util.CommandDispatcher.BaseResponse;
import com.ralvivan.support.util.CommandDispatcher.ByteUtils;
import com.ralvivan.support.util.CommandDispatcher.CommandExecutor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ProtocolCodec {

	/**
	 * 基于命令响应模型的执行器, 组合指令帧和回复帧.执行指令前所有回复帧会被清空.
	 */
	public static abstract class ClearingSyncExecutor<ResponseTypeEQI extends Enum<ResponseTypeEQI>, MyResponseEQI extends BaseResponse<ResponseTypeEQI>, ParameterEQI, ResultEQI>
			extends BlockingExecutor<ResponseTypeEQI, MyResponseEQI, ParameterEQI, ResultEQI> {

		/**
		 * Upper bound in milliseconds for pollResponse; when it runs out, handleResponse is called
		 * with null.
		 */
		private final long timeoutMs;

		public ClearingSyncExecutor(long timeoutMs, AbortPolicy abortPolicy,
				AbortMode abortMode, ResponseTypeEQI... responseTypes) {
			super(abortPolicy, abortMode, responseTypes);
			this.timeoutMs = timeoutMs;
		}

		@Override
		public final ResultEQI execute(ParameterEQI parameter) {
			// prepare clears the abort flag, registers and empties the queue, so only responses
			// delivered after this call can be returned.
			prepare();
			return process(parameter);
		}

		protected abstract ResultEQI handleResponse(MyResponseEQI response);

		@Override
		protected final ResultEQI process(ParameterEQI parameter) {
			try {
				send(encode(parameter));
				// handleResponse must accept null, which pollResponse returns on timeout. Only
				// AbortException is caught here, so an interrupt leaves execute as an unchecked
				// rethrow of InterruptedException.
				return handleResponse(pollResponse(timeoutMs));
			} catch (AbortException e) {
				e.printStackTrace();
				return null;
			}
		}

		protected abstract byte[] encode(ParameterEQI parameter);

		@Override
		protected void prepare() {
			super.prepare();
			// Clearing comes after super.prepare, so responses that arrive while the abort flag is
			// reset and registration runs are also discarded.
			clearQueue();
		}
	}

	/**
	 * 基于命令响应模型的执行器, 组合指令帧和回复帧.
	 */
	public static abstract class TimedSyncExecutor<ResponseTypeEQUi extends Enum<ResponseTypeEQUi>, MyResponseEQUi extends BaseResponse<ResponseTypeEQUi>, ParameterEQUi, ResultEQUi>
			extends BlockingExecutor<ResponseTypeEQUi, MyResponseEQUi, ParameterEQUi, ResultEQUi> {

		private final long timeoutMs;

		public TimedSyncExecutor(long timeoutMs, AbortPolicy abortPolicy,
				AbortMode abortMode, ResponseTypeEQUi... responseTypes) {
			super(abortPolicy, abortMode, responseTypes);
			this.timeoutMs = timeoutMs;
		}

		@Override
		public final ResultEQUi execute(ParameterEQUi parameter) {
			// Unlike ClearingSyncExecutor, prepare does not empty the queue here, so a response
			// queued before send can be the one handled.
			prepare();
			return process(parameter);
		}

		protected abstract ResultEQUi handleResponse(MyResponseEQUi response);

		@Override
		protected final ResultEQUi process(ParameterEQUi parameter) {
			try {
				send(encode(parameter));
				// awaitResponse keeps waiting through interrupts and restores the interrupt status
				// afterwards, so execute does not fail on an interrupt.
				return handleResponse(awaitResponse(timeoutMs));
			} catch (AbortException e) {
				e.printStackTrace();
				return null;
			}
		}

		protected abstract byte[] encode(ParameterEQUi parameter);

		public long getTimeoutMs() {
			return timeoutMs;
		}
	}

	/**
	 * 基于命令响应模型的执行器, 组合指令帧和回复帧.
	 */
	public static abstract class BlockingExecutor<ResponseTypeEQ extends Enum<ResponseTypeEQ>, MyResponseEQ extends BaseResponse<ResponseTypeEQ>, ParameterEQ, ResultEQ>
			extends AbortableExecutor<ResponseTypeEQ, MyResponseEQ, ParameterEQ, ResultEQ> {

		/**
		 * Filled by deliver and drained by the poll methods; a LinkedBlockingQueue lets producer
		 * and consumer run on different threads.
		 */
		private final LinkedBlockingQueue<MyResponseEQ> queue = new LinkedBlockingQueue<MyResponseEQ>();

		public BlockingExecutor(AbortPolicy abortPolicy, AbortMode abortMode,
				ResponseTypeEQ... responseTypes) {
			super(abortPolicy, abortMode, responseTypes);
		}

		@Override
		public ResultEQ execute(ParameterEQ parameter) {
			prepare();
			return process(parameter);
		}

		protected final MyResponseEQ pollResponse(long timeOut) {
			MyResponseEQ response = null;
			try {
				// With no response types, the method returns null immediately without polling.
				if (hasResponseTypes) {
					long endTime = SystemClock.elapsedRealtime() + timeOut;
					while (response == null) {
						// The abort check comes before the deadline check, so an abort raised near
						// the deadline still throws. isAbortable is tested first because isAborted
						// throws for an unabortable executor.
						if (isAbortable() && isAborted()) {
							throw new AbortException();
						}
						// If timeOut is 0, endTime equals the current time and the loop exits
						// before any poll, so it returns null even when a response is already
						// queued.
						if (SystemClock.elapsedRealtime() >= endTime) {
							break;
						}
						// The short 10 ms wait bounds how late an abort is noticed, and how far
						// past endTime the call can run.
						response = queue.poll(10, TimeUnit.MILLISECONDS);
					}
				}
			} catch (InterruptedException e) {
				// Rethrows the InterruptedException unchecked, which ends the wait.
				throw sneakyThrow(e);
			}
			return response;
		}

		@Override
		protected final void deliver(MyResponseEQ response) {
			queue.add(response);
		}

		protected final MyResponseEQ awaitResponse(long timeOut) {
			MyResponseEQ response = null;
			if (hasResponseTypes) {
				long endTime = SystemClock.elapsedRealtime() + timeOut;
				boolean interrupted = false;
				try {
					while ((response == null)) {
						if (isAbortable() && isAborted()) {
							throw new AbortException();
						}
						if (SystemClock.elapsedRealtime() >= endTime) {
							break;
						}
						// An interrupt is recorded but does not end the wait; polling continues
						// until a response arrives, the deadline passes or an abort occurs.
						try {
							response = queue.poll(10, TimeUnit.MILLISECONDS);
						} catch (InterruptedException e) {
							if (SenterLog.isEnabled()) {
								e.printStackTrace();
							}
							interrupted = true;
						}
					}
				} finally {
					// Runs in finally so the interrupt status is also restored when an
					// AbortException leaves the loop.
					if (interrupted) {
						Thread.currentThread().interrupt();
					}
				}
			}
			return response;
		}

		protected final void clearQueue() {
			queue.clear();
		}

		protected final void onComplete() {
		}

		/**
		 * Rethrows a checked exception without declaring it.
		 */
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
			// T is inferred as RuntimeException at the call site, so the compiler accepts it.
			// Generics are erased, so the original checked exception is thrown unchanged. The
			// return type only lets callers write throw sneakyThrow(e).
			throw (T) throwable;
		}
	}

	/**
	 * 基于命令响应模型的执行器, 组合指令帧和回复帧.
	 */
	public static abstract class QueueExecutor<ResponseTypeEAQ extends Enum<ResponseTypeEAQ>, MyResponseEAQ extends BaseResponse<ResponseTypeEAQ>, ParameterEAQ, ResultEAQ>
			extends CommandExecutor<ResponseTypeEAQ, MyResponseEAQ, ParameterEAQ, ResultEAQ> {

		private final LinkedBlockingQueue<MyResponseEAQ> queue = new LinkedBlockingQueue<MyResponseEAQ>();

		public QueueExecutor(ResponseTypeEAQ... responseTypes) {
			super(responseTypes);
		}

		public final MyResponseEAQ pollResponse(long timeOut) {
			MyResponseEAQ response = null;
			try {
				if (hasResponseTypes) {
					// Any timeout of 10 ms or less, including 0 or a negative value, becomes one
					// poll that waits up to 10 ms.
					if (timeOut <= 10) {
						response = queue.poll(10L, TimeUnit.MILLISECONDS);
					} else {
						long endTime = SystemClock.elapsedRealtime() + timeOut;
						while (response == null) {
							// The poll comes before the deadline check, so at least one poll
							// happens. This executor has no abort check.
							response = queue.poll(10L, TimeUnit.MILLISECONDS);
							if (SystemClock.elapsedRealtime() >= endTime) {
								break;
							}
						}
					}
				}
			} catch (InterruptedException e) {
				throw sneakyThrow(e);
			}
			return response;
		}

		@Override
		protected final void deliver(MyResponseEAQ response) {
			queue.add(response);
		}

		/**
		 * Blocks like pollResponse but swallows interrupts; the interrupt status is set again only
		 * once the loop ends.
		 */
		public final MyResponseEAQ awaitResponse(long timeOut) {
			MyResponseEAQ response = null;
			boolean interrupted = false;
			if (hasResponseTypes) {
				long endTime = SystemClock.elapsedRealtime() + timeOut;
				while (response == null) {
					try {
						response = queue.poll(10L, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {
						if (SenterLog.isEnabled()) {
							e.printStackTrace();
						}
						interrupted = true;
					}
					if (SystemClock.elapsedRealtime() >= endTime) {
						break;
					}
				}
			}
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
			return response;
		}

		public final void clearResponses() {
			queue.clear();
		}

		/**
		 * Returns at once with the head of the queue or null. It throws if the executor was built
		 * without response types.
		 */
		public final MyResponseEAQ pollResponseNow() {
			if (!hasResponseTypes) {
				throw new IllegalStateException();
			}
			return queue.poll();
		}

		/**
		 * Rethrows a checked exception without declaring it.
		 */
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
			throw (T) throwable;
		}
	}

	/**
	 * 可助之并接收回调函数的执行器
	 */
	public static abstract class CallbackExecutor<ResponseTypeEQ extends Enum<ResponseTypeEQ>, MyResponseEQ extends BaseResponse<ResponseTypeEQ>, ParameterEQ, ResultEQ>
			extends CommandExecutor<ResponseTypeEQ, MyResponseEQ, ParameterEQ, ResultEQ> {

		/**
		 * Set by setCallback; while it is null, delivered responses are dropped.
		 */
		private ResultCallback<MyResponseEQ> callback;

		public CallbackExecutor(ResponseTypeEQ[] responseTypes) {
			super(responseTypes);
		}

		@Override
		protected final void deliver(MyResponseEQ response) {
			// Reading the field once means a concurrent setCallback(null) between the null check
			// and the call cannot cause a NullPointerException.
			ResultCallback<MyResponseEQ> callback = this.callback;
			if (callback != null) {
				callback.onResult(response);
			}
		}

		public final void setCallback(ResultCallback<MyResponseEQ> callback) {
			this.callback = callback;
		}

		public static abstract class ResultCallback<MyResponseEQ> {
			protected abstract void onResult(MyResponseEQ response);
		}
	}

	/**
	 * 可被不签中止的执行器
	 */
	public static abstract class AbortableExecutor<ResponseTypeE extends Enum<ResponseTypeE>, MyResponseE extends BaseResponse<ResponseTypeE>, ParameterE, ResultE>
			extends CommandExecutor<ResponseTypeE, MyResponseE, ParameterE, ResultE> {

		/**
		 * Decides whether this executor may abort others through setAbortTargets and abortAll.
		 */
		private final AbortPolicy abortPolicy;
		/**
		 * Decides whether this executor itself can be aborted; isAborted, consumeAbort and abort
		 * throw when it is Unabortable.
		 */
		private final AbortMode abortMode;
		private AbortableExecutor<ResponseTypeE, MyResponseE, ParameterE, ResultE>[] abortTargets;
		/**
		 * Set by abort. It is cleared by prepare or consumeAbort, and only for abortable
		 * executors.
		 */
		private boolean aborted;

		public AbortableExecutor(AbortPolicy abortPolicy, AbortMode abortMode,
				ResponseTypeE... responseTypes) {
			super(responseTypes);
			// Both settings are required; a null for either one throws.
			if (abortPolicy == null || abortMode == null) {
				throw new IllegalArgumentException("必须明确两个中止模式");
			}
			this.abortPolicy = abortPolicy;
			this.abortMode = abortMode;
		}

		@Override
		public ResultE execute(ParameterE parameter) {
			prepare();
			return process(parameter);
		}

		/**
		 * Only allowed with the Abort policy. Every target must be non-null and Abotable. The
		 * array is cloned, so later changes to the caller's array have no effect.
		 */
		public final void setAbortTargets(
				AbortableExecutor<ResponseTypeE, MyResponseE, ParameterE, ResultE>... myE) {
			if (abortPolicy == AbortPolicy.Unabort) {
				throw new IllegalStateException();
			}
			if (myE == null || myE.length == 0) {
				throw new IllegalArgumentException("没有找到任何本执行器可以中止的其它执行器");
			}
			for (int i = 0; i < myE.length; i++) {
				if (myE[i] == null) {
					throw new NullPointerException("what it's means null?");
				}
				if (myE[i].abortMode != AbortMode.Abotable) {
					throw new IllegalArgumentException("发现不允许被中止的执行器");
				}
			}
			abortTargets = myE.clone();
		}

		/**
		 * 处理传入参数得到执行结果
		 */
		protected abstract ResultE process(ParameterE parameterE);

		protected void onAbort() {
		}

		/**
		 * Runs before each process call, so an abort from a previous run does not stop the next
		 * one.
		 */
		protected void prepare() {
			if (isAbortable()) {
				aborted = false;
			}
			register();
		}

		/**
		 * Reads the abort flag and clears it, returning true once for each abort.
		 */
		protected final boolean consumeAbort() {
			if (abortMode == AbortMode.Unabortable) {
				throw new IllegalStateException();
			}
			if (aborted) {
				aborted = false;
				return true;
			}
			return false;
		}

		protected final boolean isAbortable() {
			return abortMode == AbortMode.Abotable;
		}

		protected final boolean isAborted() {
			if (isAbortable()) {
				return aborted;
			}
			throw new IllegalStateException();
		}

		/**
		 * Does nothing if setAbortTargets was never called. It calls abort on each target, and
		 * that throws if a target is unabortable.
		 */
		protected final void abortAll() {
			if (abortPolicy == AbortPolicy.Unabort) {
				throw new IllegalStateException();
			}
			if (abortTargets != null && abortTargets.length > 0) {
				for (AbortableExecutor<ResponseTypeE, MyResponseE, ParameterE, ResultE> target : abortTargets) {
					target.abort();
				}
			}
		}

		/**
		 * abort is idempotent: onAbort runs only on the change from not aborted to aborted, so
		 * repeated calls before a reset do nothing.
		 */
		protected final void abort() {
			if (isAbortable()) {
				if (!isAborted()) {
					aborted = true;
					onAbort();
				}
			} else {
				throw new IllegalStateException();
			}
		}

		public static enum AbortPolicy {
			/**
			 * 本执行器将中止其它所有具有Abotable属性的执行器
			 */
			Abort,

			/**
			 * 本执行器不会中止任何其它执行器
			 */
			Unabort;
		}

		public static enum AbortMode {
			/**
			 * 能够被用户或第三方中止
			 */
			Abotable,

			/**
			 * 不能被中止
			 */
			Unabortable;
		}

		/**
		 * 执行过程中被主动中断将抛出此异常
		 * 
		 */
		public static final class AbortException extends RuntimeException {
			private static final long SERIAL_ID = 1939086313614498127L;

			public AbortException() {
				super();
			}

			public AbortException(String detailMessage, Throwable throwable) {
				super(detailMessage, throwable);
			}

			public AbortException(String detailMessage) {
				super(detailMessage);
			}

			public AbortException(Throwable throwable) {
				super(throwable);
			}
		}
	}

	/**
	 * 回复帧解码器
	 */
	public static abstract class FrameParser<MyResponseFrameAutoParseType>
			extends BaseResponse<MyResponseFrameAutoParseType> {

		/**
		 * First frame of the chain; parse throws IllegalStateException until chainFrames has set
		 * it.
		 */
		private ChainedFrame<?> head;

		/**
		 * Links each frame to the next one in argument order and returns this, so calls can be
		 * chained. The last frame keeps whatever next it already had. Null or empty input throws.
		 */
		public FrameParser<MyResponseFrameAutoParseType> chainFrames(
				ChainedFrame<?>... ptrs) {
			if (ptrs != null && ptrs.length != 0) {
				head = ptrs[0];
				for (int i = 0; i < ptrs.length - 1; i++) {
					ptrs[i].setNext(ptrs[i + 1]);
				}
				return this;
			}
			throw new IllegalArgumentException();
		}

		/**
		 * Any exception during matching is printed and turned into false.
		 */
		public boolean parse(List<Byte> bytes) {
			ChainedFrame<?> head = this.head;
			if (head != null)
				try {
					return head.accept(bytes);
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			throw new IllegalStateException();
		}

		public abstract int getLength();

		@Deprecated
		public static final class PatternFrame extends
				ChainedFrame<byte[]> {

			private final byte[][] patterns;

			private byte[] matchedBytes;

			/**
			 * Each pattern must be non-empty and is copied. Only the first pattern's length sets
			 * how many bytes readBody takes.
			 */
			public PatternFrame(byte[]... ptrs) {
				if (ptrs == null || ptrs.length == 0) {
					throw new IllegalArgumentException();
				}
				patterns = new byte[ptrs.length][];
				for (int i = 0; i < ptrs.length; i++) {
					if (ptrs[i] == null || ptrs[i].length == 0) {
						throw new IllegalArgumentException();
					}
					patterns[i] = ptrs[i].clone();
				}
				int len = patterns[0].length;
				for (int i = 1; i < ptrs.length - 1; i++) {
					if (patterns[i].length != len) {
						throw new IllegalArgumentException();
					}
				}
			}

			@Override
			public byte[] toBytes() {
				if (!matched) {
					throw new IllegalStateException("not parsed");
				} else if (matchedBytes == null) {
					throw new IllegalStateException();
				}
				return matchedBytes.clone();
			}

			@Override
			public int getLength() {
				if (!matched) {
					throw new IllegalStateException("not parsed");
				} else if (matchedBytes == null) {
					throw new IllegalStateException();
				}
				return matchedBytes.length;
			}

			@Override
			public boolean readBody(List<Byte> bytes) {
				// Copies the first N input bytes, where N is the first pattern's length, then
				// accepts if ByteUtils.indexOf finds any pattern in them.
				if (bytes.size() >= patterns[0].length) {
					matchedBytes = new byte[patterns[0].length];
					for (int i = 0; i < matchedBytes.length; i++) {
						matchedBytes[i] = bytes.get(i);
					}
					for (int i = 0; i < patterns.length; i++) {
						if (ByteUtils.indexOf(matchedBytes, patterns[i]) >= 0) {
							return true;
						}
					}
				}
				return false;
			}

			@Override
			public byte[] getValue() {
				if (!matched) {
					throw new IllegalStateException("not parsed");
				}
				return toBytes();
			}
		}

		/**
		 * 固定总长度帧, 比如AAAAAAAA代表一帧, length=4
		 */
		public static final class FixedLengthFrame extends
				ChainedFrame<byte[]> {

			private byte[] data;
			private final int length;

			/**
			 * Length must be positive.
			 */
			public FixedLengthFrame(int length) {
				if (length <= 0) {
					throw new IllegalArgumentException();
				}
				this.length = length;
			}

			@Override
			public byte[] toBytes() {
				if (!matched) {
					throw new IllegalStateException("not parsed");
				} else if (data == null) {
					throw new IllegalStateException();
				}
				return data.clone();
			}

			@Override
			public int getLength() {
				if (!matched) {
					throw new IllegalStateException("not parsed");
				} else if (data == null) {
					throw new IllegalStateException();
				}
				return data.length;
			}

			@Override
			public boolean readBody(List<Byte> bytes) {
				// Takes the next length bytes whatever their values. For example, with length 4
				// and 6 input bytes, data holds the first 4 and the next frame gets the last 2.
				// Fewer bytes than length means no match.
				if (bytes.size() >= length) {
					data = new byte[length];
					for (int i = 0; i < data.length; i++) {
						data[i] = bytes.get(i);
					}
					return true;
				}
				return false;
			}

			@Override
			public byte[] getValue() {
				if (!matched) {
					throw new IllegalStateException("not parsed");
				}
				return toBytes();
			}
		}

		/**
		 * results as FixedBytes
		 */
		public static final class FixedBytesFrame extends
				ChainedFrame<byte[]> {

			private final byte[] expected;

			/**
			 * A null argument becomes an empty array, and that matches any input without consuming
			 * bytes.
			 */
			public FixedBytesFrame(byte... bytes) {
				if (bytes == null) {
					expected = new byte[0];
				} else {
					expected = bytes.clone();
				}
			}

			@Override
			public final byte[] toBytes() {
				if (matched) {
					return expected.clone();
				}
				throw new IllegalStateException("not parsed");
			}

			@Override
			public final int getLength() {
				if (matched) {
					return expected.length;
				}
				throw new IllegalStateException("not parsed");
			}

			@Override
			public final boolean readBody(List<Byte> bytes) {

				// Compares only the leading expected.length bytes. Byte is unboxed, so the check
				// is by value, not by reference.
				if (bytes.size() >= expected.length) {
					for (int i = 0; i < expected.length; i++) {
						if (bytes.get(i) != expected[i])
							return false;
					}
					return true;
				}
				return false;
			}

			@Override
			public final byte[] getValue() {
				if (matched) {
					return toBytes();
				}
				throw new IllegalStateException("not parsed");
			}
		}

		public static abstract class ChainedFrame<MyFieldInfo> extends
				FrameMatcher<MyFieldInfo> {

			/**
			 * Set by FrameParser.chainFrames; if null, this frame ends the chain.
			 */
			ChainedFrame<?> next;
			/**
			 * Reset at the start of each accept. It is true only when this frame and every frame
			 * after it matched.
			 */
			boolean matched = false;

			final <NextResponseFieldAutoParse extends ChainedFrame<?>> NextResponseFieldAutoParse setNext(
					NextResponseFieldAutoParse next) {
				this.next = next;
				return next;
			}

			/**
			 * try to parse buffer into this field, all the child fields will
			 * recursively called this method untill the last; verified only if
			 * length matches and pattern matches.
			 * 
			 * @return true if verified and accepted.<br>
			 */
			@Override
			final boolean accept(List<Byte> buffer) {
				// Example: a FixedBytesFrame for the bytes 1,2 followed by a FixedLengthFrame(3),
				// given 1,2,7,8,9,10, consumes 1,2 and then 7,8,9 and returns true. The trailing
				// 10 is ignored, because extra bytes are not rejected.
				try {
					matched = false;
					if (readBody(buffer)) {
						matched = true;
						if (next != null) {
							// getLength is safe here because matched was just set to true. subList
							// is a view, so no bytes are copied.
							matched = next
									.accept(buffer.subList(getLength(),
											buffer.size()));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					matched = false;
				}
				return matched;
			}

			abstract public boolean readBody(List<Byte> bytes);
		}

		private static abstract class FrameMatcher<MyFieldInfo> extends
				FrameValue<MyFieldInfo> {

			abstract boolean accept(List<Byte> bytes);
		}

		private static abstract class FrameValue<MyFieldInfo> extends
				FrameBase<MyFieldInfo> {

			abstract public MyFieldInfo getValue();
		}

		private static abstract class FrameBase<MyFieldInfo> {
			protected static byte[] concatenate(FrameBase<?>... items) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				for (int i = 0; i < items.length; i++) {
					try {
						// ByteArrayOutputStream.write(byte[]) is inherited from OutputStream,
						// which declares IOException. A toBytes call on an unmatched frame throws
						// IllegalStateException, and that is not caught.
						baos.write(items[i].toBytes());
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return baos.toByteArray();
			}

			abstract public byte[] toBytes();

			abstract public int getLength();
		}
	}

	public static final class FrameSupport {

		public static final class FrameChain {

			private final ArrayList<FrameElement> elements = new ArrayList<FrameElement>();

			/**
			 * Gives each element a back-reference to this chain, so elements can look up their
			 * siblings through findElement.
			 */
			private FrameChain(FrameElement... elements) {
				for (int i = 0; i < elements.length; i++) {
					elements[i].setChain(this);
					this.elements.add(elements[i]);
				}
			}

			protected static final FrameChain create(FrameElement... elements) {
				return new FrameChain(elements);
			}

			/**
			 * Returns the first element that is an instance of c, using an unchecked cast. It
			 * throws IllegalArgumentException if none matches.
			 */
			public final <T> T findElement(Class<T> c) {
				for (int i = 0; i < elements.size(); i++) {
					if (c.isInstance(elements.get(i))) {
						return (T) elements.get(i);
					}
				}
				throw new IllegalArgumentException();
			}

			/**
			 * Lets each element accept the bytes left after the previous one.
			 * 
			 * @return true if verified
			 */
			public final boolean matches(List<Byte> bytes) {
				// Copies the input so the subList views below never point into the caller's list.
				List<Byte> remaining = new ArrayList<Byte>();
				remaining.addAll(bytes);
				for (int i = 0; i < elements.size(); i++) {
					if (!elements.get(i).accept(remaining)) {
						return false;
					}
					// Each element's getLength, read after it accepts, decides where the next
					// element starts. An empty chain matches any input.
					remaining = remaining.subList(elements.get(i).getLength(),
							remaining.size());
				}
				return true;
			}

			public static abstract class FrameElement {

				FrameChain chain;

				private final void setChain(FrameChain chain) {
					this.chain = chain;
				}

				protected abstract boolean accept(List<Byte> bytes);

				/**
				 * chain is set only by the FrameChain constructor, so an element created outside a
				 * chain has no chain to search.
				 */
				protected final <T> T findElement(Class<T> cla) {
					return chain.findElement(cla);
				}

				abstract public int getLength();

				abstract public byte[] toBytes();
			}
		}
	}
}
