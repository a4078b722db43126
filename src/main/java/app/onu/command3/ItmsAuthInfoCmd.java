/*
 * Reads device identity fields from "tcapi show DeviceInfo" into an ItmsAuthInfo object. parse
 * splits the reply on CRLF and skips blank lines. It fills manufacturerOUI, modelName,
 * softwareVersion and hardwareVersion from the key=value lines it recognises and ignores every
 * other line. buildCommand ignores its arguments, and registerCommand adds a DefaultResultCommand
 * entry whose config is this object so the manager can reach buildCommand and parse.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;

import java.text.ParseException;

class ItmsAuthInfoCmd implements OnuCommand {

    @Override
    public <V> V parse(String response) throws ParseException {
        // Any field without a matching line keeps the value ItmsAuthInfo starts with.
        ItmsAuthInfo deviceInfo_ItmsAuthInfo = new ItmsAuthInfo();
        if (TextUtils.isEmpty(response)) {
            // A null or empty reply throws instead of returning an empty ItmsAuthInfo.
            throw new ParseException("命令没有返回", 0);
        }
        String[] lines = response.split("\r\n");
        for (String sLine : lines) {
            // 空跳
            if (TextUtils.isEmpty(sLine))
                continue;
            // Keys include the = so each matches only a key followed by its value; a repeated key
            // overwrites the earlier value, and the ManufacturerOUI line fills manufacturerOUI.
            if (sLine.contains("ManufacturerOUI=")) {
                // Because of the else-if chain, a line that matches several keys sets only the
                // first field tested.
                deviceInfo_ItmsAuthInfo.manufacturerOUI = ParseUtil.splitValueOrEmpty(sLine, "=");
            } else if (sLine.contains("ModelName=")) {
                deviceInfo_ItmsAuthInfo.modelName = ParseUtil.splitValueOrEmpty(sLine, "=");
            } else if (sLine.contains("CustomerSWVersion=")) {
                // CustomerSWVersion fills softwareVersion and CustomerHWVersion fills
                // hardwareVersion, so the bean's field names differ from the keys.
                deviceInfo_ItmsAuthInfo.softwareVersion = ParseUtil.splitValueOrEmpty(sLine, "=");
            }
            else if (sLine.contains("CustomerHWVersion=")) {
                deviceInfo_ItmsAuthInfo.hardwareVersion = ParseUtil.splitValueOrEmpty(sLine, "=");
            }
        }
        // The object is returned through an unchecked cast, so callers must expect ItmsAuthInfo.
        return (V) deviceInfo_ItmsAuthInfo;
    }

    @Override
    public String buildCommand(Object... params) {
        return "tcapi show DeviceInfo";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults item = new DefaultResultCommand();
            item.id = CommandId.EG_GET_DEVICE_INFO_ITMSAUTHINFO.ordinal();
            item.name = CommandId.EG_GET_DEVICE_INFO_ITMSAUTHINFO.toString();
            item.ponMask = 196608;
            item.timeout = 17000;
            item.config = this;
            manager.addItem(item);
        }
    }
}
