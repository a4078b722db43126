/*
 * Lists the WAN connections shown by "prolinecmd waninfo display" as Wan beans. parse walks the
 * CRLF-separated reply line by line. Each WanMode line starts a new Wan, and every later key line
 * fills in that current Wan until the next WanMode line. A flag set from WanMode decides whether
 * the WanIPType line is used, and parse is synchronized, so calls on one instance run one at a
 * time.
 */
package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;
import java.util.ArrayList;

class WanInfoCmd implements OnuCommand {

  /** 注册获取WAN业务信息的命令 */
  @Override
  public void registerCommand(OnuModuleManager mOnuModuleManager) {
    if (mOnuModuleManager != null) {
      OnuDefaults mOnuDefaults = new ResultMessages();
      mOnuDefaults.id = CommandId.EG_GET_WAN_INFO.ordinal();
      mOnuDefaults.name = CommandId.EG_GET_WAN_INFO.toString();
      mOnuDefaults.ponMask = 0x30000;
      mOnuDefaults.timeout = 17 * 1000;
      mOnuDefaults.config = this;
      mOnuModuleManager.addItem(mOnuDefaults);
    }
  }

  /** 获取WAN业务的命令 */
  @Override
  public String buildCommand(Object... parameters) {
    return "prolinecmd waninfo display";
  }

  /**
   * 解析WAN业务的返回值
   *
   * @param data
   *            获取WAN业务命令的返回值
   * @return 获取wan业务的列表返回值
   */
  @Override
  public synchronized <V> V parse(String data) throws ParseException {
    ArrayList<Wan> wanList = new ArrayList<>();
    Wan mWan = null;
    if (TextUtils.isEmpty(data)) {
      throw new ParseException("命令没有返回", 0);
    }

    // Set to 1 after a WanMode containing Route and to 0 after Bridge. A WanMode with neither
    // keeps the previous value, which starts at 0.
    int lableFlag = 0;

    for (String str : data.split("\r\n")) {
      if (TextUtils.isEmpty(str)) {
        continue;
      }
      // Keys are matched by substring, so branch order matters: SecDNS must come before DNS and
      // WanIPType before IP. Lines before the first WanMode find mWan null and are skipped by the
      // guards; WanIPType is skipped too, because the flag starts at 0.
      if (str.contains("WanMode")) {
        mWan = new Wan();
        // holders for the Username/Password and address lines below
        mWan.pppoe = new Wan.PPPoE();
        mWan.netInfo = new Wan.NetInfo();
        wanList.add(mWan);
        String wanMode = ParseUtil.splitValueOrEmpty(str, "=");
        // Bridge sets the net model at once; Route leaves it for the WanIPType line to decide.
        if (wanMode.contains("Bridge")) {
          mWan.setNetModel(Wan.NetModel.BRIDGE);
          lableFlag = 0;
        } else if (wanMode.contains("Route")) {
          lableFlag = 1;
        }
      } else if (str.contains("Username")) {
        if (mWan != null) {
          mWan.pppoe.setUser(ParseUtil.splitValueOrEmpty(str, "="));
        }
      } else if (str.contains("GUIInterfaceName")) {

        if (mWan != null) {
          String name = ParseUtil.splitValueOrEmpty(str, "=");
          // The 4097 and 4096 markers are stripped before the name is stored, so the index is the
          // first number left. E.g. "2_INTERNET_R_VID_4096" becomes "2_INTERNET_R_VID_" with index
          // "2".
          name = name.replace("4097", "");
          name = name.replace("4096", "");
          String index = ParseUtil.extractFirstNumber(name);
          mWan.setName(name);
          mWan.setInterfaceName(name);
          mWan.setIndex(index);
          // The service model comes from the first keyword found, in the order tested; a name with
          // none of them keeps the model unset.
          if (name.contains("INTERNET")) {
            mWan.setServiceModel(Wan.ServiceModel.INTERNET);
          } else if (name.contains("TR069")) {
            mWan.setServiceModel(Wan.ServiceModel.TR069);
          } else if (name.contains("VOICE")) {
            mWan.setServiceModel(Wan.ServiceModel.VOIP);
          } else if (name.contains("OTHER")) {
            mWan.setServiceModel(Wan.ServiceModel.OTHER);
          } else if (name.contains("IPTV")) {
            mWan.setServiceModel(Wan.ServiceModel.IPTV);
          }
        }
      } else if (str.contains("WanIPType")) {
        if (lableFlag == 0) {
          continue;
        }
        // 仅路由模式解析IP类型
        String wanType = ParseUtil.splitValueOrEmpty(str, "=");
        if (wanType.contains("pppoe")) {
          mWan.setNetModel(Wan.NetModel.PPPOE);
        } else if (wanType.contains("dhcp")) {
          mWan.setNetModel(Wan.NetModel.DHCP);
        } else if (wanType.contains("static")) {
          mWan.setNetModel(Wan.NetModel.STATIC);
        }
      } else if (str.contains("VLANID")) {
        String vlanID = ParseUtil.extractFirstNumber(str);
        // 4096 and 4097 are handled as special values. A missing number, or one containing 4096,
        // gives UNTAG; one containing 4097 gives TRANSPARENT. Any other number, e.g. 100, gives
        // TAG with VLAN id 100.
        if (TextUtils.isEmpty(vlanID) || vlanID.contains("4096")) {
          if (mWan != null) {
            mWan.setVlanModel(Wan.VlanModel.UNTAG);

            mWan.setVlanID(4096);
          }
        } else if (vlanID.contains("4097")) {
          if (mWan != null) {
            mWan.setVlanModel(Wan.VlanModel.TRANSPARENT);
            mWan.setVlanID(4097);
          }
        } else {
          if (mWan != null && !TextUtils.isEmpty(vlanID)) {
            mWan.setVlanModel(Wan.VlanModel.TAG);
            mWan.setVlanID(Integer.parseInt(vlanID));
          }
        }
      } else if (str.contains("MulticastVID")) {
        String val = ParseUtil.extractFirstNumber(str);

        if (mWan != null && !TextUtils.isEmpty(val)) {
          mWan.setMulticastVlanID(Integer.parseInt(val));
        }
      } else if (str.contains("Password")) {
        if (mWan != null) {
          mWan.pppoe.setPassword(ParseUtil.splitValueOrEmpty(str, "="));
        }
      } else if (str.contains("IP")) {
        if (mWan != null) {
          mWan.netInfo.setIp(ParseUtil.splitValueOrEmpty(str, "="));
        }
      } else if (str.contains("NetMask")) {
        if (mWan != null) {
          mWan.netInfo.setMask(ParseUtil.splitValueOrEmpty(str, "="));
        }
      } else if (str.contains("GateWay")) {
        if (mWan != null) {
          mWan.netInfo.setGateway(ParseUtil.splitValueOrEmpty(str, "="));
        }
      } else if (str.contains("SecDNS")) {
        if (mWan != null) {
          mWan.netInfo.setDns2(ParseUtil.splitValueOrEmpty(str, "="));
        }
      } else if (str.contains("DNS")) {
        if (mWan != null) {
          mWan.netInfo.setDns1(ParseUtil.splitValueOrEmpty(str, "="));
        }
      } else if (str.contains("ConnectionError")) {
        String connectStatus = ParseUtil.splitValueOrEmpty(str, "=");
        if (mWan != null) {
          // The order of tests matters, because "Not Connected" also contains "Connected". E.g.
          // "Not Connected" gives DisConnected, "Connected" gives Connected, and any other text,
          // including empty, gives DisConnected.
          mWan.setWanState(
              connectStatus.contains("Connecting") ? Wan.WanState.Connecting
                  : (connectStatus.contains("Not Connected") ? Wan.WanState.DisConnected
                      : (connectStatus.contains("Connected") ? Wan.WanState.Connected : Wan.WanState.DisConnected)));
        }
      } else if (str.contains("LAN=")) {
        // Only Yes, in any letter case, counts as bound; any other value, including an empty one,
        // gives false.
        boolean isBinded = ("Yes".equalsIgnoreCase(ParseUtil.splitValueOrEmpty(str, "=")));
        if (mWan != null) {
          mWan.bind = isBinded;
        }
      } else if (str.contains("Active=")) {
        // Active is stored as 1 for Yes, in any letter case, and as 0 for anything else.
        boolean isEnable = ("Yes".equalsIgnoreCase(ParseUtil.splitValueOrEmpty(str, "=")));
        if (mWan != null) {
          if (isEnable) {
            mWan.setActive(1);
          } else {
            mWan.setActive(0);
          }
        }
      }
    }
    // Output with no WanMode line gives an empty list, not an exception.
    return (V) (wanList);
  }
}
