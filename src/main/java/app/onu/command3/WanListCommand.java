/*
 * Runs "tcapi show Wan" and turns the text dump into a list of RawWan, one per "Node:PVC" section.
 * parse walks the reply line by line. It opens a new RawWan at each PVC node line and writes every
 * later recognised key=value line into that current entry until the next PVC line. Lines are
 * matched by substring in a fixed else-if order, so each line sets at most one field, and unknown
 * keys or enum values are skipped.
 */
package app.onu.command3;

import android.text.TextUtils;

import com.ralvivan.support.newonu.beans.RawWan;
import com.ralvivan.support.openapi.onu.bean.Wan;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取所有WAN状态
 * 1- "tcapi show Wan"
 * 2- 解析
 * 示例：
 * OnuCommand cmd = new WanListCommand();
 * cmd.buildCommand();
 * List<RawWan> wans = cmd.parse(back);
 */
class WanListCommand implements OnuCommand {
    /**
     * value is the receiver, so it must be non-null; a null to simply gives false.
     */
    private boolean isSameIgnoreCase(String value, String to) {
        return value.equalsIgnoreCase(to);
    }

    @Override
    public <V> V parse(String result) {
        List<RawWan> wans = new ArrayList<>();
        // This first RawWan is never added to the list; any key lines before the first "Node:PVC"
        // line land on it and are dropped.
        RawWan wan = new RawWan();
        if (!TextUtils.isEmpty(result)) {
            // Only "\r\n" separates lines; text with bare "\n" endings stays one line, and at most
            // one branch below fires for it.
            String[] lines = result.split("\r\n");
            for (final String line : lines) {
                // Empty lines between sections are skipped without closing the current entry.
                if (!TextUtils.isEmpty(line)) {
                    if (line.contains("Node:PVC")) {
                        wan = new RawWan();
                        // The entry is added before its fields are set, so later lines update the
                        // object already held in the list.
                        wans.add(wan);
                        // The PVC is the text after ":".
                        String value = ParseUtil.splitValueOrEmpty(line, ":");
                        wan.pvc = value;
                    } else if (line.contains("Node:Entry")) {
                        // A second Entry line under the same PVC overwrites the first.
                        String value = ParseUtil.splitValueOrEmpty(line, ":");
                        wan.entry = value;
                    } else if (line.contains("ServiceList=")) {
                        String value = ParseUtil.splitValue(line, "=", "");
                        Wan.ServiceModel serviceModel;
                        // Values are matched case-sensitively, and VOICE maps to VOIP. Any other
                        // text, such as "tr069", hits continue, which moves the for loop to the
                        // next line and leaves the service model unchanged.
                        switch (value) {
                            case "TR069":
                                serviceModel = Wan.ServiceModel.TR069;
                                break;
                            case "INTERNET":
                                serviceModel = Wan.ServiceModel.INTERNET;
                                break;
                            case "VOICE": // 语音
                                serviceModel = Wan.ServiceModel.VOIP;
                                break;
                            case "OTHER":
                                serviceModel = Wan.ServiceModel.OTHER;
                                break;
                            case "IPTV":
                                serviceModel = Wan.ServiceModel.IPTV;
                                break;
                            default:
                                continue;
                        }
                        wan.setServiceModel(serviceModel);
                    } else if (line.contains("WanMode=")) {
                        String value = ParseUtil.splitValue(line, "=", "");
                        RawWan.WanMode netModel;
                        // Only "Route" and "Bridge" are accepted; any other text skips to the next
                        // line, so wanMode keeps whatever it held before.
                        switch (value) {
                            case "Route":
                                netModel = RawWan.WanMode.Route;
                                break;
                            case "Bridge":
                                netModel = RawWan.WanMode.Bridge;
                                break;
                            default:
                                continue;
                        }
                        wan.wanMode = netModel;
                    } else if (line.contains("VLANMode=")) {
                        String value = ParseUtil.splitValue(line, "=", "");
                        Wan.VlanModel vlanModel;
                        // TAG, UNTAG and TRANSPARENT map to the VlanModel constants of the same
                        // name; other values are skipped.
                        switch (value) {
                            case "TAG":
                                vlanModel = Wan.VlanModel.TAG;
                                break;
                            case "UNTAG":
                                vlanModel = Wan.VlanModel.UNTAG;
                                break;
                            case "TRANSPARENT":
                                vlanModel = Wan.VlanModel.TRANSPARENT;
                                break;
                            default:
                                continue;
                        }
                        wan.setVlanModel(vlanModel);
                    } else if (line.contains("VLANID=")) {
                        // Integer.parseInt is not wrapped in a try here, so a
                        // NumberFormatException ends parse and the caller gets no list, unlike the
                        // IFIdx branch below.
                        String value = ParseUtil.extractNumber(line, "43");
                        wan.setVlanID(Integer.parseInt(value));
                    } else if (line.contains("LAN1=")) {
                        // Each LAN flag is true for "Yes" in any case ("yes", "YES") and false for
                        // any other value, including empty text.
                        String value = ParseUtil.splitValueOrEmpty(line, "=");
                        wan.lan1 = isSameIgnoreCase(value, "Yes");
                    } else if (line.contains("LAN2=")) {
                        String value = ParseUtil.splitValueOrEmpty(line, "=");
                        wan.lan2 = isSameIgnoreCase(value, "Yes");
                    } else if (line.contains("LAN3=")) {
                        String value = ParseUtil.splitValueOrEmpty(line, "=");
                        wan.lan3 = isSameIgnoreCase(value, "Yes");
                    } else if (line.contains("LAN4=")) {
                        String value = ParseUtil.splitValueOrEmpty(line, "=");
                        wan.lan4 = isSameIgnoreCase(value, "Yes");
                    } else if (line.contains("SSID1=")) {
                        // SSID keys are tested after the LAN keys, so a line containing both sets
                        // only the LAN flag.
                        String value = ParseUtil.splitValueOrEmpty(line, "=");
                        wan.ssid1 = isSameIgnoreCase(value, "Yes");
                    } else if (line.contains("SSID2=")) {
                        String value = ParseUtil.splitValueOrEmpty(line, "=");
                        wan.ssid2 = isSameIgnoreCase(value, "Yes");
                    } else if (line.contains("SSID3=")) {
                        String value = ParseUtil.splitValueOrEmpty(line, "=");
                        wan.ssid3 = isSameIgnoreCase(value, "Yes");
                    } else if (line.contains("SSID4=")) {
                        String value = ParseUtil.splitValueOrEmpty(line, "=");
                        wan.ssid4 = isSameIgnoreCase(value, "Yes");
                    } else if (line.contains("IFIdx=")) {
                        // If the extracted text is empty or not a whole number, ifIndex is left
                        // unset and the parse goes on.
                        try {
                            int value = Integer.parseInt(ParseUtil.extractFirstNumber(ParseUtil.splitValueOrEmpty(line, "=")));
                            wan.ifIndex = value;
                        } catch (NumberFormatException ignored) {
                        }
                    } else if (line.contains("DHCPRealy=")) {
                        String value = ParseUtil.splitValueOrEmpty(line, "=");
                        // True only for "Yes", ignoring case.
                        wan.dhcpRelay = isSameIgnoreCase(value, "Yes");
                    } else if (line.contains("DHCPEnable=")) {
                        String value = ParseUtil.splitValueOrEmpty(line, "=");
                        // Unlike the Yes/No flags, DHCPEnable is true only for the exact text "1";
                        // "0", "true" or empty text give false.
                        wan.dhcpEnable = isSameIgnoreCase(value, "1");
                    }
                }
            }
        }

        // The list is empty when the reply is null or empty or has no "Node:PVC" line.
        return (V) wans;
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi show Wan";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults item = new DefaultResultCommand();

            OnuDefaults defaults = item;
            defaults.id = CommandId.EG_GET_LANMODE.ordinal();
            defaults.name = CommandId.EG_GET_LANMODE.toString();
            defaults.ponMask = 0x30000;
            defaults.timeout = 17000;
            // config points back at this instance, so the registered item carries this parser.
            defaults.config = this;

            manager.addItem(defaults);
        }
    }
}
