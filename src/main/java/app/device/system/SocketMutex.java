/*
 * Uses an Android LocalServerSocket named "MockMutexByLsc." plus the given name as a lock shared
 * across processes. Binding that name succeeds only while no other socket holds it, and closing
 * the socket frees it. The held socket is the only state, and every method is synchronized on the
 * instance.
 */
package app.device.system;

import android.net.LocalServerSocket;

import com.ralvivan.support.util.SenterLog;

import java.io.IOException;

final class SocketMutex {

	private LocalServerSocket socket;
	private final String name;
	private static final String TAG = "MockMutexByLsc";

	SocketMutex(String name) {
		super();
		this.name = name;
	}

	/**
	 * True when this instance holds the socket, or when tryLock finds the name already bound
	 * elsewhere.
	 */
	synchronized boolean isLocked() {
		return (hasSocket() || tryLock());
	}

	/**
	 * Returns true only when this instance holds nothing and cannot bind the name. If the bind
	 * succeeds, the name is released at once and the result is false.
	 */
	synchronized boolean tryLock() {
		if (hasSocket()) {
			return false;
		}
		if (lockSocket()) {
			unlock();
			return false;
		}
		return true;
	}

	synchronized boolean hasSocket() {
		return null != socket;
	}

	synchronized boolean lockSocket() {
		if (socket != null) {
			if (SenterLog.isEnabled())
				SenterLog.error(TAG, "mutex relock:" + name + " relock false,because locked already ");
			return false;
		}
		try {
			socket = new LocalServerSocket("MockMutexByLsc." + name);
			if (SenterLog.isEnabled())
				SenterLog.error(TAG, "mutex relock:" + name + " relock success ");
			return true;
		} catch (IOException ex) {
			if (SenterLog.isEnabled())
				SenterLog.debug(TAG, "mutex relock:" + name + " relock failed ");
			if (SenterLog.isEnabled())
				SenterLog.error(TAG, "mutex relock:" + name + " relock failed ");
			return false;
		}
	}

	synchronized void unlock() {
		if (SenterLog.isEnabled())
			SenterLog.error(TAG, "mutex unLock:" + name);
		if (socket == null) {
			return;
		}
		try {
			socket.close();
			socket = null;
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
}
