/*
 * Builds the prolinecmd wlanadd command that adds a Wi-Fi network from a WlanInfo bean. It first
 * checks the bean's fields in a fixed order and throws IllegalArgumentException at the first bad
 * one. parse hands the reply to TcapiResultParser.parseHashResult. registerCommand files it under
 * EG_WLAN_INFO_ADD.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.WlanInfo;

import java.text.ParseException;
import java.util.Locale;

/**
 * wlan 添加一个新的wifi
 */
public final class WlanInfoAddCommand implements OnuCommand {



    @Override
    public <V> V parse(String sourceString) throws ParseException {
        return TcapiResultParser.parseHashResult(sourceString);
    }


    @Override
    public void registerCommand(OnuModuleManager moduleManager) {
        if (moduleManager == null)
            return;
        // Same ponMask and timeout as the other commands in this package; the entry carries this
        // object as config.
        OnuDefaults defaults = new DefaultResultCommand();
        defaults.id = CommandId.EG_WLAN_INFO_ADD.ordinal();
        defaults.name = CommandId.EG_WLAN_INFO_ADD.toString();
        defaults.ponMask = 196608;
        defaults.timeout = 17000;
        defaults.config = this;
        moduleManager.addItem(defaults);
    }

    /**
     * buildCommand 构造参数
     * 运行的命令需要根据不同的参数进行一定的变化
     */
    @Override
    public String buildCommand(Object... configs) {
        // The first argument must be a WlanInfo; its fields are copied into locals before any
        // check runs.
        WlanInfo wlanInfo = (WlanInfo) ParseUtil.requireMinArgs(
                        1,
                        configs
                )[0];
        // ssid and password are shell-quoted in the command. The mode and type enums go in
        // unquoted through their value fields, channel goes in as a decimal number, and enableSSID
        // as "1" or "0".
        String ssid = wlanInfo.ssid;
        WlanInfo.WirelessMode wirelessMode = wlanInfo.wirelessMode;
        WlanInfo.AuthMode authMode = wlanInfo.authMode;
        String password = wlanInfo.password;
        WlanInfo.EncrypType encrypType = wlanInfo.encrypType;
        int channel = wlanInfo.channel;
        boolean enableSSID = wlanInfo.enableSSID;
        //1 ssid 非空
        if (TextUtils.isEmpty(ssid)) {
            // Checks run in this order: ssid, wirelessMode, authMode, password, encrypType, then
            // channel from 0 to 13 inclusive. So 0 and 13 pass while -1 and 14 throw.
            throw new IllegalArgumentException("ssid is null");
        }
        //2 wirelessMode非空
        if (wirelessMode == null) throw new IllegalArgumentException("wirelessMode is null");
        // 3 authMode非空
        if (authMode == null) throw new IllegalArgumentException("authMode is null");
        //4 authMode不等于OPEN,password必须非空且至少八位
        if (authMode != WlanInfo.AuthMode.OPEN) {
            // Only modes other than OPEN need a password; OPEN skips both checks, and the password
            // is still quoted into WPAPSK.
            if (TextUtils.isEmpty(password))
                throw new IllegalArgumentException("AuthMode is " + authMode.name() + ", password can't be null!");
            // A password of eight characters passes; seven or fewer throw.
            if (password.length() < 8)
                throw new IllegalArgumentException("AuthMode is " + authMode.name() + ", password's length must greater than 8!");
        }
        //5 EncrypType非空
        if (encrypType == null) throw new IllegalArgumentException("encrypType is null");
        //6 channel 0-13
        if (channel < 0 || channel > 13)
            throw new IllegalArgumentException("channel is out of range!");

        //返回参数组合的命令字符串
        return String.format(
                Locale.ENGLISH,
                "prolinecmd wlanadd  SSID %s WirelessMode %s AuthMode %s WPAPSK %s EncrypType %s Channel %s EnableSSID %s",
                shellQuote(ssid),
                wirelessMode.value,
                authMode.value,
                shellQuote(password),
                encrypType.value,
                channel,
                enableSSID?"1":"0"
        );
    }

    /**
     * Single-quote wrapping with each ' replaced by '\'', so an SSID such as Bob's Wi-Fi stays one
     * shell word.
     */
    private static String shellQuote(Object value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }
}
