package com.ralvivan.support.openapi;

import net.teldavik.BandwidthTester;

/**
 * All state is static, so there is one tester per process and the setters below only affect the
 * next START.
 */
public class StBandwidthMeter {
	/**
	 * 每一次FOR 循环GET 结束检查时间 加入 TIME MAP
	 */
	public final static int DEFAULT_CONNECT_TIMEOUT_COUNT = 10;
	/**
	 * HTTP 连接超时
	 */
	public final static int DEFAULT_HTTP_TIMEOUT = 10000;

	/**
	 * socket 连接超时
	 */
	public final static int DEFAULT_SOCKET_TIMEOUT = 10000;
	/**
	 * DL 下载线程数量
	 */
	public final static int DEFAULT_THREAD_COUNT = 20;
	/**
	 * 下载 BUFFER SIZE
	 */
	public final static int DEFAULT_THREAD_BUFFER = 5555;
	/**
	 * 评估测速最大时间 单位 秒
	 */
	public final static int DEFAULT_MAXIMUM_TIMEOUT = 10;
	/**
	 * 实时速度采样率
	 */
	public static int EVA_LEAP = 5;

	/**
	 * 下载线程数量
	 */
	private static int THREAD_COUNT = DEFAULT_THREAD_COUNT;
	/**
	 * 下载 BUFFER SIZE
	 */
	private static int THREAD_BUFFER = DEFAULT_THREAD_BUFFER;
	/**
	 * HTTP 连接超时
	 */
	private static int HTTP_TIMEOUT = DEFAULT_HTTP_TIMEOUT;
	/**
	 * socket 连接超时
	 */
	private static int SOCKET_TIMEOUT = DEFAULT_SOCKET_TIMEOUT;

	/**
	 * 每一次FOR 循环GET 结束检查时间 加入 TIME MAP
	 */
	private static int CONNECT_TIMEOUT = DEFAULT_CONNECT_TIMEOUT_COUNT;
	/**
	 * 评估测速最大时间 单位 秒
	 */
	private static int TIMEOUT = DEFAULT_MAXIMUM_TIMEOUT;

	private static BandwidthTester management;

	/**
	 * 配置下载测试状态
	 * 
	 * @param threadsNum
	 * @param bufferSize
	 */
	public static void CONFIG(int threadsNum, int bufferSize) {
		// No range check; the values reach the tester only when START builds a new one.
		THREAD_COUNT = threadsNum;
		THREAD_BUFFER = bufferSize;
	}

	/**
	 * 单位 秒
	 * 
	 * @param time
	 */
	public static void SET_TIMEOUT(int time) {
		TIMEOUT = time;
	}

	/**
	 * 速度实时采样率
	 * 
	 * @param eva_leap
	 */
	public static void SET_EVALUATION_LEAP(int eva_leap) {
		// EVA_LEAP is public and not final, so it can also be changed directly.
		EVA_LEAP = eva_leap;
	}

	/**
	 * 单位 毫秒 SOCKET 连接超时 -- HTTP 连接超时
	 */
	public static void SET_CONNECT_TIMEOUT(int count, int http, int socket) {
		CONNECT_TIMEOUT=count;
		HTTP_TIMEOUT = http;
		SOCKET_TIMEOUT = socket;
	}

	/**
	 * 启动测试
	 * 
	 * @param response
	 * @param server
	 */
	public static void START(IHandlerLikeNotify response, String server) {

		// A running test blocks a new one and is reported as 170/4/1; with a null response nothing
		// happens at all.
		if ((management != null) && !BandwidthTester.stopped) {
			if (response != null) {
				response.onNotify(170, 4, 1, null);
				return;
			}
		}

		if (response != null) {

			management = new BandwidthTester(response, server);
			// Limits are applied before start, so the new tester runs with the values current at
			// this moment.
			management.configure(THREAD_COUNT, THREAD_BUFFER);
			management.configureLimits(TIMEOUT, CONNECT_TIMEOUT,
					HTTP_TIMEOUT, SOCKET_TIMEOUT);
			management.setPriority(Thread.MAX_PRIORITY);
			management.start();

			// Sent right after start returns, while the test itself is still running.
			response.onNotify(170, 1,
					1, null);

		}
	}

	/**
	 * 终止测试
	 */
	public static void STOP(IHandlerLikeNotify response) {

		// cancel sends no notification here; only the not-running case reports 170/4/2, and only
		// for a non-null response.
		if ((management != null) && (!BandwidthTester.stopped)) {

			management.cancel();

		} else if (response != null)
			response.onNotify(170,
					4, 2, null);
	}

}
