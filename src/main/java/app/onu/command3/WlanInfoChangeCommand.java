/*
 * Builds the prolinecmd wlanchange command that changes an existing Wi-Fi network's settings from
 * a WlanInfo bean, including a new SSID. It first checks the bean's fields in a fixed order and
 * throws IllegalArgumentException at the first bad one. parse hands the reply to
 * TcapiResultParser.parseHashResult. registerCommand files it under EG_WLAN_INFO_CHANGE.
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
 * wlan 将指定的wifi信息修改为新加的wifi信息
 */
public final class WlanInfoChangeCommand implements OnuCommand {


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
        defaults.id = CommandId.EG_WLAN_INFO_CHANGE.ordinal();
        defaults.name = CommandId.EG_WLAN_INFO_CHANGE.toString();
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
        // Both ssid and newSsid are required. They go in as SSID and NewSSID, each shell-quoted.
        String ssid = wlanInfo.ssid;
        String newSSID = wlanInfo.newSsid;
        WlanInfo.WirelessMode wirelessMode = wlanInfo.wirelessMode;
        WlanInfo.AuthMode authMode = wlanInfo.authMode;
        String password = wlanInfo.password;
        WlanInfo.EncrypType encrypType = wlanInfo.encrypType;
        int channel = wlanInfo.channel;
        // Checks run in this order: ssid, newSsid, wirelessMode, authMode, password, encrypType,
        // then channel from 0 to 13 inclusive. enableSSID becomes "1" or "0".
        boolean enableSSID = wlanInfo.enableSSID;
        //1 ssid 非空
        if (TextUtils.isEmpty(ssid)) throw new IllegalArgumentException("ssid is null");
        //2 newssid 非空
        if (TextUtils.isEmpty(newSSID)) throw new IllegalArgumentException("new ssid is null");
        //3 wirelessMode非空
        if (wirelessMode == null) throw new IllegalArgumentException("wirelessMode is null");
        // 4 authMode非空
        if (authMode == null) throw new IllegalArgumentException("authMode is null");
        //5 authMode不等于OPEN,password必须非空且至少八位
        if (authMode != WlanInfo.AuthMode.OPEN) {
            // Only modes other than OPEN need a password; OPEN skips both checks, and the password
            // is still quoted into WPAPSK.
            if (TextUtils.isEmpty(password))
                throw new IllegalArgumentException("AuthMode is " + authMode.name() + ", password can't be null!");
            // A password of eight characters passes; seven or fewer throw.
            if (password.length() < 8)
                throw new IllegalArgumentException("AuthMode is " + authMode.name() + ", password's length must greater than 8!");
        }
        //6 EncrypType非空
        if (encrypType == null) throw new IllegalArgumentException("encrypType is null");
        //7 channel 0-13
        if (channel < 0 || channel > 13)
            throw new IllegalArgumentException("channel is out of range!");

        // The channel key here is lowercase channel, unlike Channel in the wlanadd command; the
        // enum value fields go in unquoted.
        return String.format(
                Locale.ENGLISH,
                "prolinecmd wlanchange  SSID %s NewSSID %s WirelessMode %s AuthMode %s WPAPSK %s EncrypType %s channel %s EnableSSID %s",
                shellQuote(ssid),
                shellQuote(newSSID),
                wirelessMode.value,
                authMode.value,
                shellQuote(password),
                encrypType.value,
                channel,
                enableSSID ? "1" : "0"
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
