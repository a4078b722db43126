/*
 * Declares packet capture: startDump takes a dump type and reports through a callback, and
 * stopDump ends the capture.
 */
package app.net.diag;

import app.device.Initializer;

import com.ralvivan.support.openapi.GigaMTcpDumpApi;

/**
 * 业务层：抓包业务。
 */
public interface TcpDumpControl extends Initializer {

	public void stopDump();

	public void startDump(GigaMTcpDumpApi.DumpType argDumpType, GigaMTcpDumpApi.TcpDumpCallBack argTcpDumpCallBack);

}
