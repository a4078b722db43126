/*
 * Declares the device-level operations that an ONU configuration backend offers beyond IConfigure:
 * PON type and firmware updates, DHCP and map-to-LAN switches, WAN and area-code handling,
 * statistics, heartbeat, reboot and reset. Most calls talk to the device and so declare
 * IOException and InterruptedException, while a few getters and flags declare no checked
 * exceptions. registerCommand binds an OnuModuleManager, which device-backed implementations such
 * as OnuAdapter need before their other calls. dumpDebugInfo has an empty default body.
 */
package app.onu.acs.config;

import com.ralvivan.support.newonu.beans.RawWan;
import com.ralvivan.support.newonu.beans.SfpType;
import com.ralvivan.support.openapi.onu.IConfigure;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.LLIDReleated;
import com.ralvivan.support.openapi.onu.bean.OtherStatistics;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;

import app.onu.command.type.OnuModuleManager;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public interface OnuOperations extends IConfigure {

    Tr069Config getTr069Config(AreaCodeInfo areaCodeInfo);

    /**
     * OnuAdapter keeps this manager and adds its command items to it. Its device-backed methods
     * look items up on the same manager, so this call has to come first.
     */
    void registerCommand(OnuModuleManager manager);

    boolean setPonType(OnuConst.PonType ponType) throws IOException, InterruptedException;

    boolean updatePonType(String image, OnuConst.PonType ponType) throws IOException, InterruptedException;

    boolean update(String image, String server) throws IOException, InterruptedException;

    boolean updateWithPonType(String image, String server, OnuConst.PonType ponType) throws IOException, InterruptedException;

    boolean setWanDhcpRelayState(String wan, boolean enabled) throws IOException, InterruptedException;

    boolean setDhcpState(boolean enabled) throws IOException, InterruptedException;

    Wan getWan(AreaCodeInfo areaCodeInfo);

    boolean setWanDhcpState(String wan, boolean enabled) throws IOException, InterruptedException;

    boolean reboot() throws IOException, InterruptedException;

    boolean setAreaCode(AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException;

    boolean clear() throws IOException, InterruptedException;

    boolean disableMap2Lan() throws IOException, InterruptedException;

    boolean restoreConfig(AreaCodeInfo areaCodeInfo);

    List<RawWan> getRawWans() throws IOException, InterruptedException;

    boolean isConfigured();

    boolean enableMap2Lan() throws IOException, InterruptedException;

    boolean getDhcpState() throws IOException, InterruptedException;

    AreaCodeInfo getAreaCodeInfo();

    WanStatistics getWanStatistics() throws IOException, InterruptedException;

    boolean isAvailable();

    OnuConst.PonType getPonType() throws IOException, InterruptedException;

    LLIDReleated getLLIDReleated() throws IOException, InterruptedException;

    /**
     * This is the one operation that declares SQLException instead of the device I/O exceptions.
     */
    boolean clearAllData() throws SQLException;

    OtherStatistics getOtherStatistics() throws IOException, InterruptedException;

    boolean sendHeartbeat() throws IOException, InterruptedException;

    SfpType getSfpType() throws IOException, InterruptedException;

    int getMaxClients();

    boolean reset() throws IOException, InterruptedException;

    Date getDate() throws IOException, InterruptedException;

    /**
     * Called by ONUHelper after a successful init when logging is on; the modules add nothing.
     */
    default void dumpDebugInfo() {
    }
}
