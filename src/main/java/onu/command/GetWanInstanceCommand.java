/*
 * Fetches the settings and state of one WAN connection. buildCommand must be called first: it
 * validates the requested index, stores it in wanIndex and builds the showtestwan command. parse
 * then uses that stored index as both the interface name and the index of the Wan it fills from
 * the reply's "key:value" lines. Addressing and PPPoE credentials are gathered in separate NetInfo
 * and PPPoE objects that are attached to the Wan after the last line.
 */
package onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuDefaults;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;

/**
 * 获取指定wan连接
 */

class GetWanInstanceCommand implements OnuCommand {

    /**
     * Shared between the two calls: written by buildCommand, read by parse on the same instance,
     * and null until buildCommand has run.
     */
    private String wanIndex;

    @Override
    public <V> V parse(String result) throws ParseException {
        Wan wan = new Wan();
        Wan.PPPoE pppoe = new Wan.PPPoE();
        Wan.NetInfo netInfo = new Wan.NetInfo();
        wan.setInterfaceName(wanIndex);
        wan.setIndex(wanIndex);
        if (TextUtils.isEmpty(result)) {
            throw new ParseException("命令没有返回", 0);
        }
        for (String str : result.split("\r\n")) {
            if (str.startsWith("DNS1")) {
                String[] arry = str.split(",");
                if (arry.length > 0) {
                    for (String dnstr : arry) {
                        String[] dns = dnstr.split(":");
                        if (dns.length > 1) {
                            if (dns[0].contains("DNS1")) {
                                netInfo.setDns1(dns[1]);
                            } else if (dns[0].contains("DNS2")) {
                                netInfo.setDns2(dns[1]);
                            } else if (dns[0].contains("DNS3")) {
                            }
                        }
                    }
                }
            } else {
                // Other lines are split on ':', so the value is only the text up to the next ':'
                // and is not trimmed.
                String[] parts = str.split(":");
                if (parts.length >= 2) {
                    // The "mode" key must match exactly, while every other key is matched with
                    // contains; this keeps "Vlan mode" out of this branch.
                    if ("mode".equals(parts[0])) {
                        if (parts[1].contains("PPPoE")) {
                            wan.setNetModel(Wan.NetModel.PPPOE);
                        } else if (parts[1].contains("Bridge")) {
                            wan.setNetModel(Wan.NetModel.BRIDGE);
                        } else if (parts[1].contains("Static")) {
                            wan.setNetModel(Wan.NetModel.STATIC);
                        } else if (parts[1].contains("DHCP")) {
                            wan.setNetModel(Wan.NetModel.DHCP);
                        } else {
                        }
                    } else if (parts[0].contains("WANC Name")) {
                        wan.setName(parts[1]);
                    } else if (parts[0].contains("NAT Enabled:")) {
                    } else if (parts[0].contains("Vlan mode")) {
                        if (parts[1].contains("Tag")) {
                            wan.setVlanModel(Wan.VlanModel.TAG);
                        } else if (parts[1].contains("Untag")) {
                            wan.setVlanModel(Wan.VlanModel.UNTAG);
                        } else if (parts[1].contains("Transparent")) {
                            wan.setVlanModel(Wan.VlanModel.TRANSPARENT);
                        }
                    } else if (parts[0].contains("VLAN ID")) {
                        // Non-numeric text makes Integer.parseInt throw NumberFormatException,
                        // which is not a ParseException and ends parse.
                        wan.setVlanID(Integer.parseInt(parts[1]));
                    } else if (parts[0].contains("IP Address")) {
                        netInfo.setIp(parts[1]);
                    } else if (parts[0].contains("conn_status")) {
                        // Any conn_status other than Connected or Connecting, compared ignoring
                        // case, is stored as DisConnected.
                        if ("Connected".equalsIgnoreCase(parts[1])) {
                            wan.setWanState(Wan.WanState.Connected);
                        } else if ("Connecting".equalsIgnoreCase(parts[1])) {
                            wan.setWanState(Wan.WanState.Connecting);
                        } else
                            wan.setWanState(Wan.WanState.DisConnected);
                    } else if (parts[0].contains("SubnetMask")) {
                        netInfo.setMask(parts[1]);
                    } else if (parts[0].contains("GateWay")) {
                        netInfo.setGateway(parts[1]);
                    } else if (parts[0].contains("Username")) {
                        pppoe.setUser(parts[1]);
                    } else if (parts[0].contains("Pwd")) {
                        pppoe.setPassword(parts[1]);
                    } else if (parts[0].contains("Servlist")) {
                        // Each recognised service overwrites the previous one, so the last wins:
                        // "INTERNET,VOIP" gives VOIP.
                        String[] array = parts[1].split(",");
                        if (array.length > 0) {
                            for (String j : array) {
                                if (j.contains("INTERNET"))
                                    wan.setServiceModel(Wan.ServiceModel.INTERNET);
                                else if (j.contains("VOIP"))
                                    wan.setServiceModel(Wan.ServiceModel.VOIP);
                                else if (j.contains("TR069"))
                                    wan.setServiceModel(Wan.ServiceModel.TR069);
                                else if (j.contains("Other"))
                                    wan.setServiceModel(Wan.ServiceModel.OTHER);
                            }
                        }
                    }
                }
            }
        }
        // Attached only after the loop, so the Wan always carries the PPPoE and NetInfo objects,
        // even when no line set any of their fields.
        wan.setPppoe(pppoe);
        wan.setNetInfo(netInfo);
        return (V) wan;
    }

    @Override
    public String buildCommand(Object... params) {
        // Only the first argument is used. A non-String there fails at the cast, and a null or
        // empty one throws RuntimeException before any command text is built.
        Object[] param = ParseUtil.requireMinArgs(1, params);
        this.wanIndex = (String) param[0];
        if (TextUtils.isEmpty(wanIndex)) {
            throw new RuntimeException("参数错误！没有wan连接实例号！");
        }
        return String.format("sendcmd 71 wancdbg showtestwan %s", wanIndex);
    }

    @Override
    public void registerCommand(OnuModuleManager moduleManager) {
        OnuDefaults entity = new ConsoleCommandRequest();
        entity.id = OnuCommandType.EG_GET_WAN_INSTANCE.ordinal();
        entity.name = OnuCommandType.EG_GET_WAN_INSTANCE.toString();
        entity.ponMask = 196608;
        // Uses 34000, twice the timeout set by several sibling commands.
        entity.timeout = 34000;
        entity.config = this;
        moduleManager.addItem(entity);
    }
}
