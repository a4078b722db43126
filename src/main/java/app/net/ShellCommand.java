/*
 * Runs commands through "sh -c". execSingleLine keeps only the first line of standard output.
 * execAndCollect gathers every line, draining stderr on a separate thread and returning those
 * lines after the stdout lines, and posts each line to an optional Handler as it is taken.
 */
package app.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：该类主要用于执行linux下的shell命令或工具.
 * 
 */
public class ShellCommand {

	private final static String TAG = "CommShell";

	/**
	 * 执行单行命令并返回执行结果
	 * 
	 * @param command
	 *            命令
	 * @return String
	 */

	public final static String execSingleLine(String command) {
		String result = "";
		List<String> list = new ArrayList<String>();

		String[] commandArray = { "sh", "-c", command };

		try {
			Process process = Runtime.getRuntime().exec(commandArray);
			BufferedReader processRead = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			// Only the first stdout line is read. A command with no output gives null, and an
			// IOException leaves "".
			result = processRead.readLine();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * 执行命令并收集执行结果
	 * 
	 * @param command
	 *            命令
	 * @return 先标准输出、后错误输出的各行
	 */

	public final static List<String> execAndCollect(String command,
			Handler handler) {
		String in = "";
		List<String> list = new ArrayList<String>();

		String[] commandArray = { "sh", "-c", command };

		try {
			Process process = Runtime.getRuntime().exec(commandArray);

			BufferedReader standardRead = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			final BufferedReader errorRead = new BufferedReader(
					new InputStreamReader(process.getErrorStream()));
			final List<String> errorLines = new ArrayList<String>();
			// Stderr is drained on its own thread while stdout is read here.
			Thread errorDrain = new Thread() {
				public void run() {
					try {
						String line;
						while ((line = errorRead.readLine()) != null) {
							errorLines.add(line);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
			errorDrain.start();
			// This advances only after stdout has ended, because the || skips the second call
			// until then, so it counts the stderr lines taken.
			int errorIndex = 0;

			// stderr is collected in the background, and because of the short-circuit || its
			// lines are taken only after stdout reaches end of stream. So all stdout lines come
			// before all stderr lines.
			while ((in = standardRead.readLine()) != null
					|| (in = nextErrorLine(errorDrain, errorLines, errorIndex++)) != null) {
				if (in != null) {
					if (handler != null) {
						// Each line goes out as what=1 with the text under "Result", in the same
						// order as the returned list.
						Message msg = new Message();
						msg.what = 1;
						Bundle b = new Bundle();
						b.putString("Result", in);
						msg.setData(b);
						handler.sendMessage(msg);
					}
					list.add(in);

				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}

	private static String nextErrorLine(Thread drain, List<String> lines, int index) {
		try {
			// Joining makes the stderr list complete before it is indexed; once the thread has
			// ended, later calls return at once. An interrupt restores the flag and returns null,
			// which ends the read loop.
			drain.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
		return index < lines.size() ? lines.get(index) : null;
	}
}
