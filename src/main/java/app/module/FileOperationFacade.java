/*
 * Static wrapper around one FileOperationControl. init creates and initialises the client and
 * stores the callback, and both operations pass that stored callback on, so init has to run before
 * either of them.
 */
package app.module;

import app.net.diag.FileOperationControl;

import com.ralvivan.support.openapi.GigaMFileOperationApi;

import org.json.JSONObject;

public class FileOperationFacade extends ModuleClientBase {

	public static FileOperationControl fileClient;

	private static GigaMFileOperationApi.FileOperateCallBack fileCallback;

	public static void init(GigaMFileOperationApi.FileOperateCallBack callBack) {

		fileClient = ModuleClientBase.clientFactory.getFileOperationControl();
		fileClient.init();
		fileCallback = callBack;
	}

	public static void runFileOperation(int type) {

		fileClient.operateFileByIndex(type, fileCallback);
	}

	public static void sendCommand(JSONObject params) {

		fileClient.operateFile(params, fileCallback);
	}
}
