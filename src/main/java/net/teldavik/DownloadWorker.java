/*
 * Runs one download thread of a bandwidth test. It opens its own connection to
 * BandwidthTester.serverUrl with the shared timeouts, reads into a private buffer and adds each
 * chunk to the shared counter. It stops at end of stream or when the stop flag is set, and counts
 * itself finished only if it reached end of stream without a stop.
 */
package net.teldavik;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadWorker extends Thread {
	private int bufferSize;
	
	protected DownloadWorker(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	private void reportError(int subCode) {
		BandwidthTester.notifier.onNotify(170, 4, subCode, null);
	}
	
	@Override
	public void run() {
		HttpURLConnection conn;
		
		try {
			URL url = new URL(BandwidthTester.serverUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setUseCaches(false);
	        conn.setConnectTimeout(BandwidthTester.connectTimeout);
	        conn.setReadTimeout(BandwidthTester.readTimeout);
			conn.setRequestProperty("Accept", "*/*");
	        conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1)");
	        int code = conn.getResponseCode();
	        // Only 200 and 206 proceed; other codes are reported with sub-code 6.
	        if(HttpURLConnection.HTTP_OK != code && HttpURLConnection.HTTP_PARTIAL != code) {
	        	reportError(6);
	        	return;
	        }
		} catch(Exception e) {
			// connection failures are not reported
        	return;
		}
		try {
			byte[] buffer = new byte[bufferSize];
			InputStream in = conn.getInputStream();
			int c = in.read(buffer);
			while(-1 != c) {
				BandwidthTester.addBytes(c);
				if(BandwidthTester.checkStopped(null)) {
					break;
				}
				// A failed read sets c to 0 and retries. The first failure after data records
				// nothing, and a failure following a zero c calls recordError. Repeated failures
				// therefore burn down errorLimit until the test is stopped.
				try {
					c = in.read(buffer);
				} catch(Exception e) {
					if(c == 0) {
						BandwidthTester.recordError();
					}
					c = 0;
				}
			}
			in.close();
			
			if(BandwidthTester.checkStopped(null)) {
				return;
			}
			BandwidthTester.countFinishedWorker();
		} catch(Exception e) {
			// Reached when opening the stream, the first read or closing fails; reported with
			// sub-code 5.
			reportError(5);
		}
	}
}
