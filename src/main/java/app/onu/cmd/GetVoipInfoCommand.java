/*
 * Reads the VoIPH248_Common record into one VoIP bean by matching the key prefix at the start of
 * each output line. buildCommand returns a fixed tcapi query and parse fills the bean from it.
 * registerCommand adds an entry under EG_GET_VOIPH248_COMMON pointing back to this object.
 */
package app.onu.cmd;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class GetVoipInfoCommand implements OnuCommand {
    /**
     * Empty output throws ParseException. Keys that never appear leave whatever the new VoIP holds
     * by default. A key that appears twice keeps its last value, since the loop never breaks.
     */
    @Override
    public <V> V parse(String output) throws ParseException {
        VoIP voip = new VoIP();
        if (TextUtils.isEmpty(output)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] lines = output.split("\r\n");
        for (String line : lines) {
            if (TextUtils.isEmpty(line)) continue;
            // Each prefix includes "=" and startsWith anchors it at the line start. So
            // "MediaGatewayControler=" cannot match a MediaGatewayControlerPort line or an
            // SBMediaGatewayControler line.
            if (line.startsWith("DeviceID=")) {
                voip.setVoIPH248DeviceID(ParseUtil.splitValueOrEmpty(line, "="));
            } else if (line.startsWith("MediaGatewayPort=")) {
                // The port text goes through Integer.parseInt with "2944" handed to
                // ParseUtil.splitValue as its default. Text that is not a decimal int throws
                // NumberFormatException out of parse.
                int port = Integer.parseInt(ParseUtil.splitValue(line, "=", "2944"));
                voip.setVoIPH248MGPort(port);
            } else if (line.startsWith("MediaGatewayControler=")) {
                voip.setVoIPH248MGControler(ParseUtil.splitValueOrEmpty(line, "="));
            } else if (line.startsWith("MediaGatewayControlerPort=")) {
                int mediaGatewayControlerPort = Integer.parseInt(ParseUtil.splitValue(line, "=", "2944"));
                voip.setVoIPH248MGControlerPort(mediaGatewayControlerPort);
            } else if (line.startsWith("SBMediaGatewayControler=")) {
                voip.setVoIPH248SBMGControler(ParseUtil.splitValueOrEmpty(line, "="));
            } else if (line.startsWith("SBMediaGatewayControlerPort=")) {
                int sBMediaGatewayControlerPort = Integer.parseInt(ParseUtil.splitValue(line, "=", "2944"));
                voip.setVoIPH248SBMGControlerPort(sBMediaGatewayControlerPort);
            } else if (line.startsWith("EphemeralTermIDUniform=")) {
                // Only a value equal to "1", ignoring case, counts as true; anything else,
                // including an empty value, gives false.
                voip.setVoIPH248EphemeralTermIDUniform("1".equalsIgnoreCase(ParseUtil.splitValueOrEmpty(line, "=")));
            } else if (line.startsWith("EphemeralTermIDNum=")) {
                // Parsed the same way as the ports, with the same "2944" default passed to
                // splitValue.
                voip.setVoIPH248EphemeralTermIDNum(Integer.parseInt(ParseUtil.splitValue(line, "=", "2944")));
            }
        }
        return (V) voip;
    }

    @Override
    public String buildCommand(Object... params) {
        return "tcapi show VoIPH248_Common";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null != manager) {
            //获取H248信息VoIPH248_Common
            OnuDefaults getVoipH248Common = new ResultMessages();
            getVoipH248Common.id = CommandId.EG_GET_VOIPH248_COMMON.ordinal();
            getVoipH248Common.name = CommandId.EG_GET_VOIPH248_COMMON.toString();
            getVoipH248Common.ponMask = 196608;
            getVoipH248Common.timeout = 17000;
            getVoipH248Common.config = this;
            manager.addItem(getVoipH248Common);
        }
    }
}
