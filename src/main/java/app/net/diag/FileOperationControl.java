/*
 * Declares the file read/write service: an operation is picked either by index or by a JSON
 * command, and its outcome arrives through a FileOperateCallBack.
 */
package app.net.diag;

import app.device.Initializer;

import com.ralvivan.support.openapi.GigaMFileOperationApi;

import org.json.JSONObject;

/**
 * 业务层：文件读写业务。
 */
public interface FileOperationControl extends Initializer {

	public void operateFileByIndex(int argIndex, GigaMFileOperationApi.FileOperateCallBack argFileOperateCallBack);

	public void operateFile(JSONObject argCommandInfo, GigaMFileOperationApi.FileOperateCallBack argFileOperateCallBack);
}
