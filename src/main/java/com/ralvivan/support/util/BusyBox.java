/*
 * Device utilities that stand in for shell commands. Files are read or overwritten whole after the
 * path is resolved through DeviceFiles.path. Other methods probe whether a host answers or a TCP
 * port accepts a connection, and run busybox route and ifconfig through CommandRunner. Wrappers
 * that return boolean treat empty command output as success and scan any output lines for one
 * error text. Argument checks throw, but most I/O failures are caught and surface only as an empty
 * string, false, or no effect.
 */
package com.ralvivan.support.util;

import app.device.system.DeviceFiles;

import android.annotation.TargetApi;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

/**
 * 
 * 文件读写，网络连子通与否的判断，busybox游级命令
 * 
 */

public final class BusyBox {
	private static final String BUSYBOX_TAG = "BusyBox";
	
	
	/**
	 * 读取文件内容
	 * <br>代码[return BusyBox.readFile(path)]等同于脚本命令[cat path]的作用
	 * @param path 指定文件路径
	 * @return 文件内容, 文件不存在或不可读时为空串
	 */
	@TargetApi(19)
	public static String readFile(String path) {
		if (TextUtils.isEmpty(path)) {
			throw new IllegalArgumentException("path can't be null or blank");
		}
		// Validation runs on the raw argument; the resolved path is what gets checked and opened.
		path = DeviceFiles.path(path);
		
		File file = new File(path);
		if (!file.exists()) {
			return "";
		}
		if (!file.canRead()) {
			return "";
		}
		
		byte[] datas = new byte[128];
		StringBuilder content = new StringBuilder();
		try(FileInputStream is = new FileInputStream(path)){
			int len;
			while((len=is.read(datas))>=0){
				// copyOf trims the 128-byte buffer to the bytes actually read before decoding with
				// the platform default charset. An IOException part-way leaves whatever text was
				// read so far.
				content.append(new String(Arrays.copyOf(datas, len)));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return content.toString();
	}

	/**
	 * 写入文件内容
	 * <br>代码[BusyBox.writeFile("word", "/sdcard/hello.txt")]等同于脚本命令[echo word > /sdcard/hello.txt]的作用
	 * @param words 需要写入的内容
	 * @param path 指定文件路径. 如"/sdcard/hello.txt"
	 */
	@TargetApi(19)
	public static void writeFile(String words, String path) {
		if (TextUtils.isEmpty(words)) {
			throw new IllegalArgumentException("value can't be null or blank");
		}
		if (TextUtils.isEmpty(path)) {
			throw new IllegalArgumentException("path can't be null or blank");
		}
		path = DeviceFiles.path(path);

		File localFile = new File(path);
		// Only an existing, writable file is written; a missing file is not created and the call
		// returns silently.
		if (!localFile.exists()) {
			return;
		}

		if (!localFile.canWrite()) {
			return;
		}

		// A non-appending FileOutputStream truncates first, so the whole content is replaced, as
		// with shell >.
		try(FileOutputStream os = new FileOutputStream(path)){
			os.write(words.getBytes());
			os.flush();
		}catch(Exception e){
			// 写入失败时忽略
		}
	}

	/**
	 * 判断主机是否可达
	 * @param ip 服务器地址
	 * @param timeout 超时时间(毫秒), 最少3000
	 * @return 是否可达
	 */
	public static boolean isHostReachable(String ip, int timeout) {

		boolean result = false;
		int minTimeOut = 3000;
		// 防止选择超时时间太短导致误判
		timeout = (timeout < minTimeOut) ? minTimeOut : timeout;
		InetAddress address = null;
		try {
			// 解析域名
			address = InetAddress.getByName(ip);
		} catch (UnknownHostException e1) {
			return result;
		}

		long startTime = System.currentTimeMillis();
		try {
			// Retries every 500 ms until timeout has elapsed, but each isReachable call can itself
			// wait up to timeout, so the total may run longer.
			while (System.currentTimeMillis() - startTime < timeout) {
				result = address.isReachable(timeout);
				if (result == true) {
					return result;
				}
				Thread.sleep(500);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		return result;
	}

	
	public static boolean canConnect(String ip, int port, int timeout) {
		try {
			// A failure to resolve or connect ends in false; finally closes the socket whether
			// connect succeeds or throws.
			InetSocketAddress sockaddr = new InetSocketAddress(ip, port);
			Socket sock = new Socket();
			try {
				sock.connect(sockaddr, timeout);//设置连接超时时间，超过这个时间就抛异常
			} finally {
				sock.close();
			}
			return true;
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	
	/**
	 * 执行busybox route
	 * 
	 * @return 命令输出
	 */
	public static List<String> getRouteOutput() {
		return CommandRunner.run("busybox route");
	}

	
	/**
	 * 执行busybox ifconfig
	 * 
	 * @return 命令输出
	 */
	public static List<String> getIfconfigOutput() {
		return CommandRunner.run("busybox ifconfig");
	}
	
	/**
	 * 读取指定文件, 并按行切割
	 * @param file 指定文件
	 * @return 文件的各行内容
	 */
	public static String[] readFileLines(String file) {
		// A missing or unreadable file yields one empty element, because splitting an empty string
		// returns [""].
		return readFile(file).split(System.getProperty("line.separator",
				"\r\n"));
	}

	public final static class Route {
		public static List<String> deleteDefaultRoute(String iface) {
			// CommandRunner's output lines are returned as-is, without interpretation.
			return CommandRunner.run("busybox route del default " + iface);
		}

		public static boolean addDefaultRoute(String gateway,String iface) {
			// Empty output counts as success. Only a line containing "No such process" marks
			// failure, so any other error text still returns true.
			List<String> ret= CommandRunner.run(String.format("busybox route add default gw %s  %s", gateway,iface));
			if (ret.size()==0){
				return true;
			} else {
				for (String string : ret) {
					if (string.contains("No such process")) {
						return false;
					}
				}
				return true;
			}
		}
	}

	public final static class Ifconfig {

		public static List<String> getEth0Info() {
			return CommandRunner.run("busybox ifconfig eth0");
		}
		
		
		
		public static List<String> configureEth0(String ip,String netmask) {
			// netmask is optional; null leaves only the address in the command.
			return CommandRunner.run("busybox ifconfig eth0 "+ip+((netmask!=null)?(" netmask "+netmask):""));
		}

		public final static class Eth0 {
			public static boolean bringDown() {
				// Success unless some output line contains "ifconfig:"; setMacAddress and bringUp
				// use the same rule.
				List<String> ret = CommandRunner.run("busybox ifconfig eth0 down");
				if (ret.size()==0){
					return true;
				} else {
					for (String string : ret) {
						if (string.contains("ifconfig:")) {
							return false;
						}
					}
					return true;
				}
			}
			
			public static boolean setMacAddress(String macAddress) {
				// macAddress is joined into the command text unchanged.
				List<String> ret = CommandRunner.run("busybox ifconfig eth0 hw ether "+macAddress);
				if (ret.size()==0){
					return true;
				} else {
					for (String string : ret) {
						if (string.contains("ifconfig:")) {
							return false;
						}
					}
					return true;
				}
			}

			public static boolean bringUp() {
				List<String> ret = CommandRunner.run("busybox ifconfig eth0 up");
				if (ret.size()==0){
					return true;
				} else {
					for (String string : ret) {
						if (string.contains("ifconfig:")) {
							return false;
						}
					}
					return true;
				}
			}

		}

	}
}
