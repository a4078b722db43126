/*
 * Reads VoIPH248_Common with tcapi show and fills a new VoIP bean from the key=value lines of the
 * reply. parse walks each CRLF-separated line and, by its key prefix, sets the device id, the
 * media gateway port, the controller and SB controller addresses and ports, and the two ephemeral
 * termination fields. Lines with any other key are skipped.
 */
package app.onu.command3;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

/**
 * VoIPH248_Common查询命令
 */
/*package*/
class VoipH248CommonQuery implements OnuCommand {

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parse(String atOutput) throws ParseException {

        // Fields whose key never appears keep whatever the VoIP constructor set.
        VoIP voIP = new VoIP();

        if (TextUtils.isEmpty(atOutput)) {
            throw new ParseException("命令没有返回", 0);
        }

        String[] ss = atOutput.split("\r\n");
        for (String s : ss) {
            if (TextUtils.isEmpty(s)) {
                continue;
            }

            // Each key includes its '=', so prefixes such as MediaGatewayControler= and
            // MediaGatewayControlerPort= cannot match each other's lines.
            if (s.startsWith("DeviceID=")) {
                voIP.setVoIPH248DeviceID(ParseUtil.splitValueOrEmpty(s, "="));
            } else if (s.startsWith("MediaGatewayPort=")) {
                // "2944" is the fallback handed to splitValue; a value that is not an integer
                // makes Integer.parseInt throw NumberFormatException, which is not a
                // ParseException and leaves parse.
                voIP.setVoIPH248MGPort(Integer.parseInt(ParseUtil.splitValue(s, "=", "2944")));
            } else if (s.startsWith("MediaGatewayControler=")) {
                //主注册服务器IP
                voIP.setVoIPH248MGControler((ParseUtil.splitValueOrEmpty(s, "=")));
            } else if (s.startsWith("MediaGatewayControlerPort=")) {
                //主注册服务器端口
                voIP.setVoIPH248MGControlerPort(Integer.parseInt(ParseUtil.splitValue(s, "=", "2944")));
            } else if (s.startsWith("SBMediaGatewayControler=")) {
                //备份注册服务器IP
                voIP.setVoIPH248SBMGControler(ParseUtil.splitValueOrEmpty(s, "="));
            } else if (s.startsWith("SBMediaGatewayControlerPort=")) {
                //备份注册服务器端口
                voIP.setVoIPH248SBMGControlerPort(Integer.parseInt(ParseUtil.splitValue(s, "=", "2944")));
            } else if (s.startsWith("EphemeralTermIDUniform=")) {
                // Only the value "1" counts as true; "0", an empty value or anything else gives
                // false.
                voIP.setVoIPH248EphemeralTermIDUniform("1".equalsIgnoreCase(ParseUtil.splitValueOrEmpty(s, "=")));
            } else if (s.startsWith("EphemeralTermIDNum=")) {
                // The same "2944" fallback is used for this count as for the ports.
                voIP.setVoIPH248EphemeralTermIDNum(Integer.parseInt(ParseUtil.splitValue(s, "=", "2944")));
            }
        }

        return (V) voIP;
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi show VoIPH248_Common";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null != manager) {
            OnuDefaults onuDefaults = new DefaultResultCommand();
            onuDefaults.id = CommandId.EG_GET_VOIPH248_COMMON.ordinal();
            onuDefaults.name = CommandId.EG_GET_VOIPH248_COMMON.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
