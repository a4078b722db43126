/*
 * Turns the output of "prolinecmd waninfo display" into a list of Wan objects, in the order they
 * appear. parse reads CRLF-separated lines. Each WanMode line opens a new Wan, and the lines after
 * it fill that Wan until the next WanMode line. Keys are found by substring, so the order of the
 * else-if tests decides which field a line sets. A flag set on each WanMode line decides whether
 * WanIPType is read, and registerCommand adds a DefaultResultCommand entry that points back to
 * this object.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;
import java.util.ArrayList;

class WanInfoCmd implements OnuCommand {

    @Override
    public synchronized <V> V parse(String response) throws ParseException {
        ArrayList<Wan> orderWanObjs = new ArrayList<Wan>();
        // Stays null until the first WanMode line, so the null checks below drop most fields seen
        // before it.
        Wan wan = null;
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] lines = response.split("\r\n");
        // 只有路由模式才解析 WanIPType
        int isRight = 0;
        for (String sLine : lines) {
            if (TextUtils.isEmpty(sLine))
                continue;
            // 每个WanMode开始一个新的wan
            if (sLine.contains("WanMode")) {
                wan = new Wan();
                // holders for the Username/Password and address lines below
                wan.pppoe = new Wan.PPPoE();
                wan.netInfo = new Wan.NetInfo();
                // The Wan is added to the list at once, so later lines change an object that is
                // already in the result.
                orderWanObjs.add(wan);
                String mode = ParseUtil.splitValueOrEmpty(sLine, "=");
                // Bridge sets the net model here, while Route leaves it for the WanIPType line to
                // choose PPPoE, DHCP or static.
                if (mode.contains("Bridge")) {
                    wan.setNetModel(Wan.NetModel.BRIDGE);
                    isRight = 0;
                } else if (mode.contains("Route")) {
                    isRight = 1;
                }
            }
            // 用户名
            else if (sLine.contains("Username")) {
                if (wan != null)
                    wan.pppoe.setUser(ParseUtil.splitValueOrEmpty(sLine, "="));
            }
            // wan名称字符串
            else if (sLine.contains("GUIInterfaceName")) {
                if (wan != null) {
                    String wanName = ParseUtil.splitValueOrEmpty(sLine, "=");
                    // Removing 4097 and 4096 first keeps those VLAN values out of the name and out
                    // of the index taken from it.
                    wanName = wanName.replace("4097", "");
                    wanName = wanName.replace("4096", "");
                    String wanIndex = ParseUtil.extractFirstNumber(wanName);
                    wan.setName(wanName);
                    wan.setInterfaceName(wanName);
                    wan.setIndex(wanIndex);
                    // The tests run INTERNET, TR069, VOICE, OTHER, IPTV and the first match wins;
                    // a name with none of these leaves the service model unset.
                    if (wanName.contains("INTERNET")) {
                        wan.setServiceModel(Wan.ServiceModel.INTERNET);
                    } else if (wanName.contains("TR069")) {
                        wan.setServiceModel(Wan.ServiceModel.TR069);
                    } else if (wanName.contains("VOICE")) {
                        wan.setServiceModel(Wan.ServiceModel.VOIP);
                    } else if (wanName.contains("OTHER")) {
                        wan.setServiceModel(Wan.ServiceModel.OTHER);
                    } else if (wanName.contains("IPTV")) {
                        wan.setServiceModel(Wan.ServiceModel.IPTV);
                    }
                }
            }
            // wan连接类型（仅路由模式）
            else if (sLine.contains("WanIPType")) {
                if (isRight == 0)
                    continue;
                String ipTypeString = ParseUtil.splitValueOrEmpty(sLine, "=");
                // Only pppoe, dhcp and static are mapped, and any other type leaves the net model
                // as it was.
                if (ipTypeString.contains("pppoe"))
                    wan.setNetModel(Wan.NetModel.PPPOE);
                else if (ipTypeString.contains("dhcp")) {
                    wan.setNetModel(Wan.NetModel.DHCP);
                }
                else if (ipTypeString.contains("static")) {
                    wan.setNetModel(Wan.NetModel.STATIC);
                }
            }
            // WAN VLANID
            else if (sLine.contains("VLANID")) {
                String vlanIDStr = ParseUtil.extractFirstNumber(sLine);
                // Traced: "VLANID=4096" or a line with no number gives UNTAG with 4096,
                // "VLANID=4097" gives TRANSPARENT with 4097, and "VLANID=45" gives TAG with 45.
                // Because the test is contains, any number holding 4096 or 4097 among its digits
                // takes those branches too.
                if (TextUtils.isEmpty(vlanIDStr)
                        || vlanIDStr.contains("4096")) {
                    if (wan != null)
                        wan.setVlanModel(Wan.VlanModel.UNTAG);
                    if (wan != null)
                        wan.setVlanID(4096);
                } else if (vlanIDStr.contains("4097")) {
                    if (wan != null)
                        wan.setVlanModel(Wan.VlanModel.TRANSPARENT);
                    if (wan != null)
                        wan.setVlanID(4097);
                } else if (wan != null && !TextUtils.isEmpty(vlanIDStr)) {
                    wan.setVlanModel(Wan.VlanModel.TAG);
                    wan.setVlanID(Integer.parseInt(vlanIDStr));
                }
            }
            // 组播VLANID
            else if (sLine.contains("MulticastVID")) {
                // A line with no number leaves the multicast VLAN unset.
                String multicastVlanID = ParseUtil.extractFirstNumber(sLine);
                if (wan != null && !TextUtils.isEmpty(multicastVlanID)) {
                    wan.setMulticastVlanID(Integer.parseInt(multicastVlanID));
                }
            }
            // 密码字串
            else if (sLine.contains("Password")) {
                if (wan != null)
                    wan.pppoe.setPassword(ParseUtil.splitValueOrEmpty(sLine, "="));
            }
            // IP字串
            else if (sLine.contains("IP")) {
                // WanIPType lines are caught by the earlier branch, so this one gets the remaining
                // lines that contain IP, including any other key with IP in its name.
                if (wan != null)
                    wan.netInfo.setIp(ParseUtil.splitValueOrEmpty(sLine, "="));
            }
            // 掩码字串
            else if (sLine.contains("NetMask")) {
                if (wan != null)
                    wan.netInfo.setMask(ParseUtil.splitValueOrEmpty(sLine, "="));
            }
            // 网关字串
            else if (sLine.contains("GateWay")) {
                if (wan != null)
                    wan.netInfo.setGateway(ParseUtil.splitValueOrEmpty(sLine, "="));
            }
            // 第二dns
            else if (sLine.contains("SecDNS")) {
                // SecDNS is tested before DNS because it also contains DNS; swapping the two would
                // store the second server as dns1.
                if (wan != null)
                    wan.netInfo.setDns2(ParseUtil.splitValueOrEmpty(sLine, "="));
            }
            // 第一dns
            else if (sLine.contains("DNS")) {
                if (wan != null)
                    wan.netInfo.setDns1(ParseUtil.splitValueOrEmpty(sLine, "="));
            } else if (sLine.contains("ConnectionError")) {
                String connection = ParseUtil.splitValueOrEmpty(sLine, "=");
                // Connecting is tested first and Not Connected before Connected, because both
                // contain Connected; any other text means DisConnected.
                if (wan != null)
                    wan.setWanState(connection.contains("Connecting") ? Wan.WanState.Connecting
                            : connection.contains("Not Connected") ? Wan.WanState.DisConnected
                            : connection.contains("Connected") ? Wan.WanState.Connected
                            : Wan.WanState.DisConnected);

            }
            // LAN口绑定
            else if (sLine.contains("LAN=")) {
                // Only Yes, in any letter case, marks the Wan as bound; any other value, or an
                // empty one, gives false.
                boolean bind = "Yes".equalsIgnoreCase(ParseUtil
                        .splitValueOrEmpty(sLine, "="));
                if (wan != null)
                    wan.bind = bind;
            }
        }

        // Output with no WanMode line gives an empty list.
        return (V)orderWanObjs;
    }

    @Override
    public String buildCommand(Object... params) {
        return "prolinecmd waninfo display";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults item = new DefaultResultCommand();
            item.id = CommandId.EG_GET_WAN_INFO.ordinal();
            item.name = CommandId.EG_GET_WAN_INFO.toString();
            item.ponMask = 196608;
            item.timeout = 17000;
            item.config = this;
            manager.addItem(item);
        }
    }
}
