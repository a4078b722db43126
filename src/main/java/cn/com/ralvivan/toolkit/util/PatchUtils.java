/*
 * Declares one native method, implemented outside Java, that takes three strings and returns a
 * PatchResult.
 */
package cn.com.ralvivan.toolkit.util;

import com.ralvivan.PatchResult;

public class PatchUtils {
	
	public static native PatchResult patch(String oldApk, String newApk, String patch);
}
