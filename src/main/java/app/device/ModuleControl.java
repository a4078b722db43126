/*
 * Contract for a module controller: querying timeout and status, selecting a module type, enabling
 * a module by numeric type and reading clip properties. The I/O calls may block and throw
 * IOException or InterruptedException.
 */
package app.device;

import com.ralvivan.support.openapi.FunctionRegisterApi;
import com.ralvivan.support.openapi.StModuleManager;

import java.io.IOException;

public interface ModuleControl extends Initializer {

	public long getTimeout() throws IOException, InterruptedException;

	public int selectModuleType(StModuleManager.IStModuleManager.STModuleType type) throws IOException, InterruptedException;

	public boolean setModuleEnabled(int newType) throws IOException, InterruptedException;

	public FunctionRegisterApi.ClipPropertyBean getClipProperty();

	public int getModuleStatus() throws IOException, InterruptedException;
}
