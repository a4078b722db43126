/*
 * Runs "tcapi show DeviceInfo" and turns the key=value reply into an ItmsAuthInfo holding the
 * manufacturer OUI, the model name and the software and hardware versions. parse splits the reply
 * into lines, checks each non-empty line for one of four keys and stores the text after "="
 * through ParseUtil.splitValueOrEmpty. Fields with no matching line keep whatever ItmsAuthInfo
 * starts with. registerCommand files the command with the manager under
 * EG_GET_DEVICE_INFO_ITMSAUTHINFO.
 */
package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;

import java.text.ParseException;

/**
 * 从DeviceInfo中读取ITMS认证信息
 */
class GetItmsAuthInfoCommand implements OnuCommand {


    @SuppressWarnings("unchecked")
    @Override
    public <V> V parse(String resp) throws ParseException {
        ItmsAuthInfo itmsAuthInfo = new ItmsAuthInfo();

        // A null or empty reply is an error, not an empty result, so a silent device is not
        // mistaken for one that lacks these fields.
        if (TextUtils.isEmpty(resp))
            throw new ParseException("命令没有返回", 0);
        // Lines are split on "\r\n" only, so a reply that uses bare "\n" stays one line and fills
        // at most the first key that matches in the chain.
        String[] split = resp.split("\r\n");

        for (String line : split) {
            if (!TextUtils.isEmpty(line)) {
                // contains() matches the key anywhere in the line, so the else-if order decides
                // which field a line holding several keys fills. A repeated key overwrites the
                // earlier value.
                if (line.contains("ManufacturerOUI=")) {
                    String s = ParseUtil.splitValueOrEmpty(line, "=");
                    itmsAuthInfo.manufacturerOUI = s;
                } else if (line.contains("ModelName=")) {
                    String s = ParseUtil.splitValueOrEmpty(line, "=");
                    itmsAuthInfo.modelName = s;
                } else if (line.contains("CustomerSWVersion=")) {
                    String s = ParseUtil.splitValueOrEmpty(line, "=");
                    itmsAuthInfo.softwareVersion = s;
                } else if (line.contains("CustomerHWVersion=")) {
                    String s = ParseUtil.splitValueOrEmpty(line, "=");
                    itmsAuthInfo.hardwareVersion = s;
                }
            }
        }
        return (V) itmsAuthInfo;
    }

    @Override
    public String buildCommand(Object... arg) {
        return "tcapi show DeviceInfo";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_GET_DEVICE_INFO_ITMSAUTHINFO.ordinal();
            onuDefaults.name = CommandId.EG_GET_DEVICE_INFO_ITMSAUTHINFO.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
