/*
 * Adapts a key reader to the ShortcutKeyMonitor API for one shortcut key. getMonitor keeps one
 * monitor per key in a static map. reset maps the key to a key code and builds a KeyReader whose
 * callback forwards down and up events to the listener through ListenerAdapter; start and stop
 * pass through to that reader. reset must run before isMonitoring, startMonitor or stopMonitor,
 * since the reader is created only there.
 */
package app.keys.shortcut;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;

import app.device.system.SystemOper;
import app.keys.KeyCode;

import com.ralvivan.support.openapi.StKeyManager.ShortcutKey;
import com.ralvivan.support.openapi.StKeyManager.ShortcutKeyMonitor;
import com.ralvivan.support.openapi.StKeyManager.ShortcutKeyMonitor.ShortcutKeyEvent;
import com.ralvivan.support.openapi.StKeyManager.ShortcutKeyMonitor.ShortcutKeyListener;

import java.util.HashMap;

public class ShortcutMonitor extends ShortcutKeyMonitor {
    private static final int       DEFAULT_FLAGS = 100;
    /**
     * Guarded by the synchronized getMonitor; entries are never removed, so each key keeps its
     * monitor for the life of the process.
     */
    private static final HashMap<ShortcutKey, ShortcutKeyMonitor> monitors      = new HashMap<ShortcutKey, ShortcutKeyMonitor>();

    private final ShortcutKey      key;
    private KeyReader              reader;

	protected ShortcutMonitor(ShortcutKey key)
    {
		if (key == null)
            throw new IllegalArgumentException();

		this.key = key;
    }

	public final static synchronized ShortcutKeyMonitor getMonitor(ShortcutKey key)
    {
		if (key == null)
            throw new IllegalArgumentException();

		if (!ShortcutMonitor.monitors.containsKey(key))
            ShortcutMonitor.monitors.put(key, new ShortcutMonitor(key));

		return ShortcutMonitor.monitors.get(key);
    }

	/**
	 * Returns an empty array whatever the product model.
	 */
	public static ShortcutKey[] supportedKeys()
    {
        SystemOper.getInstance().getProductModel().ordinal();

		return new ShortcutKey[0];
    }

	/**
	 * Returns false for every non-null key.
	 */
	public static boolean isSupported(ShortcutKey key)
    {
		if (key == null)
            throw new IllegalArgumentException();

		return false;
    }

    /**
     * Only Scan, F1, F2 and Rfid have codes; any other key throws IllegalArgumentException, which
     * reset passes on to its caller.
     */
    private static int toKeyCode(ShortcutKey key)
    {
		if (key == null)
            throw new IllegalArgumentException();

		final KeyCode keyCode;

		switch (key)
		{
		case Scan:
			keyCode = KeyCode.Scan;
			break;
		case F1:
			keyCode = KeyCode.F1;
			break;
		case F2:
			keyCode = KeyCode.F2;
			break;
		case Rfid:
			keyCode = KeyCode.Rfid;
			break;
		default:
			throw new IllegalArgumentException();
		}

		return keyCode.value();
    }

	@Override
	public synchronized boolean isMonitoring()
    {
		return this.reader.isActive();
    }

	@Override
	public synchronized void reset(Context context, ShortcutKeyListener listener, Handler dispatcher)
    {
		// A new reader is refused while the current one is active; stopMonitor must be called
		// first.
		if ((this.reader != null) && this.reader.isActive())
            throw new IllegalStateException();

		final ListenerAdapter adapter = new ListenerAdapter(listener);

		this.reader = KeyReader.create(context, ShortcutMonitor.toKeyCode(this.key), ShortcutMonitor.DEFAULT_FLAGS, new KeyEventSource.KeyCallback()
        {
			@Override
			public boolean onKey(int keyCode, int action, int flags, int deviceId, int count, boolean pressed)
            {
				adapter.dispatch(keyCode, action, flags, deviceId, count, pressed);

				// Reports every key event as handled, whatever its action.
				return true;
            }
        }, dispatcher);
    }

	@Override
	public synchronized boolean startMonitor()
    {
		this.reader.start();

		return true;
    }

	@Override
	public synchronized boolean stopMonitor()
    {
		this.reader.stop();

		return true;
    }

	public static class ListenerAdapter
    {
		private final ShortcutKeyListener listener;

		ListenerAdapter(ShortcutKeyListener listener)
        {
			if (listener == null)
                throw new IllegalArgumentException();

			this.listener = listener;
        }

		/**
		 * Only ACTION_DOWN and ACTION_UP reach the listener; other actions are ignored, and each
		 * forwarded event gets its own ShortcutEvent.
		 */
		public final void dispatch(int keyCode, int action, int flags, int deviceId, int count, boolean pressed)
        {
			switch (action)
			{
			case KeyEvent.ACTION_DOWN:
				this.listener.onKeyDown(keyCode, flags,
                        new ShortcutEvent(keyCode, action, flags, deviceId, count, pressed));

				break;
			case KeyEvent.ACTION_UP:
				this.listener.onKeyUp(keyCode, flags,
                        new ShortcutEvent(keyCode, action, flags, deviceId, count, pressed));

				break;
			}
        }
    }

	/**
	 * Immutable snapshot of one key event's values.
	 */
	public final static class ShortcutEvent extends ShortcutKeyEvent
    {
		private final int     keyCode;
		private final int     action;
		private final int     flags;
		private final int     deviceId;
		private final int     count;
		private final boolean pressed;

		ShortcutEvent(int keyCode, int action, int flags, int deviceId, int count, boolean pressed)
        {
			super();
			this.keyCode = keyCode;
			this.action = action;
			this.flags = flags;
			this.deviceId = deviceId;
			this.count = count;
			this.pressed = pressed;
        }

		public int getAction()
        {
			return this.action;
        }

		public boolean isPressed()
        {
			return this.pressed;
        }

		public int getCount()
        {
			return this.count;
        }

		public int getKeyCode()
        {
			return this.keyCode;
        }

		public int getDeviceId()
        {
			return this.deviceId;
        }

		public int getFlags()
        {
			return this.flags;
        }
    }
}
