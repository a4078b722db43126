/*
 * Turns a Wan description into one "ctwan add" command line and maps the device's reply to
 * Wan.ErrorNO. buildCommand validates the VLAN, the multicast VLAN and the service model. It takes
 * the uplink type from the shared OnuState singleton rather than from its arguments. It then picks
 * one of four command shapes by net model: bridge, DHCP, PPPoE or static. For PPPoE it may write
 * default credentials into the passed-in Wan, and it shell-quotes the user name and password.
 */
package app.onu.command2;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.util.CommandDispatcher.Preconditions;
import app.net.NetworkUtil;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import onu.device.OnuState;

import java.security.InvalidParameterException;
import java.text.ParseException;

final class CreateWan implements OnuCommand {

    /**
     * 针对拆封包后的命令响应信息进行分析 分析后返回Object 具体类型在接口实现里面定义
     *
     * @return Wan.ErrorNO
     */
    @Override
    public <V> V parse(String responseString) throws ParseException {
        // The cast unboxes the boolean from parseSuccessResult: true maps to Wan.ErrorNO.SUCCESS
        // and false to FAIL.
        boolean createWanResult = (boolean) OnuCommandUtil.parseSuccessResult(responseString);
        return createWanResult ? (V) Wan.ErrorNO.SUCCESS :
                (V) Wan.ErrorNO.FAIL;
    }

    @Override
    public String buildCommand(Object... cmdArgs) {
        String tr069 = "TR069";
        String voip = "VOIP";
        String internet = "INTERNET";
        String other = "OTHER";
        String serModel;
        // Starting values only; uplinkType and channelMode are reassigned later on every path that
        // returns a command.
        String uplinkType = "epon";
        String channelMode = "bridge";
        String ipType = "dhcp";
        String vlan;
        String cMulticastVlan;
        String userName = "";
        String passWord = "";
        String ipAddr = "";
        String netmask = "";
        String gateWay = "";
        String priDns = "";
        String secondDns = "";
        OnuConst.PonType ponType;

        Wan madeWan;
        // At least one argument is required, and the first must be a non-null Wan. Its netModel,
        // serviceModel and vlanModel are then required non-null by Preconditions.checkNotNull.
        Object[] args = ParseUtil.requireMinArgs(1, cmdArgs);
        if (args[0] == null) {
            throw new RuntimeException("wan is null");
        } else {
            madeWan = (Wan) args[0];
        }

        com.ralvivan.support.openapi.onu.bean.Wan.NetModel theNetModel = Preconditions.checkNotNull(madeWan.netModel);
        com.ralvivan.support.openapi.onu.bean.Wan.ServiceModel serviceModel = Preconditions.checkNotNull(madeWan.serviceModel);
        com.ralvivan.support.openapi.onu.bean.Wan.PPPoE pppoe;
        com.ralvivan.support.openapi.onu.bean.Wan.NetInfo netInfo;
        com.ralvivan.support.openapi.onu.bean.Wan.VlanModel vlanModel = Preconditions.checkNotNull(madeWan.vlanModel);
        int vlanIDFlag = madeWan.vlanID;
        int multicastVlanIDFlag = madeWan.multicastVlanID;

        // TAG needs a VLAN ID from 1 to 4094 inclusive, otherwise InvalidParameterException is
        // thrown. TRANSPARENT and UNTAG discard the caller's vlanID by forcing -1.
        switch (vlanModel) {
            case TAG:
                if (vlanIDFlag < 1 || vlanIDFlag > 4094) {
                    throw new InvalidParameterException("if vlanModel=TAG,else 1<=vid<=4094");
                }
                break;
            case TRANSPARENT:
            case UNTAG:
                vlanIDFlag = -1;
                break;
        }

        // The multicast VLAN is accepted from -1 to 4095 inclusive and passed on as its decimal
        // text, so 100 becomes "100".
        if (multicastVlanIDFlag < -1 || multicastVlanIDFlag > 4095) {
            throw new InvalidParameterException("multicastVlanID must is -1<=multicastVlanID<=4095");
        } else {
            cMulticastVlan = String.valueOf(multicastVlanIDFlag);
        }


        // Each service model maps to its upper-case label, which ends every command after
        // --servicemode.
        switch (serviceModel) {
            case TR069:
                serModel = tr069;
                break;

            case VOIP:
                serModel = voip;
                break;

            case INTERNET:
                serModel = internet;
                break;

            case OTHER:
                serModel = other;
                break;

            default:
                throw new IllegalStateException("impossible");
        }

        // The VLAN text is derived from vlanModel again. With TAG and vlanID 100 it is "100"; with
        // TRANSPARENT or UNTAG it is "-1" whatever vlanID held.
        switch (vlanModel) {
            case TAG:
                vlan = String.valueOf(vlanIDFlag);
                break;
            case TRANSPARENT:
            case UNTAG:
                vlan = "-1";
                break;
            default:
                throw new IllegalStateException("impossible");
        }


        // The uplink type comes from device state read when the command is built, not from the
        // Wan. Any value other than EPON or GPON throws, so a command can only be built while
        // OnuState reports one of those two.
        switch (OnuState.getInstance().getPonType()) {
            case EPON:
                ponType = OnuConst.PonType.EPON;
                break;
            case GPON:
                ponType = OnuConst.PonType.GPON;
                break;
            default:
                throw new IllegalStateException("can't check pon type");
        }
        switch (ponType) {
            case EPON:
                uplinkType = "epon";
                break;
            case GPON:
                uplinkType = "gpon";
                break;
        }


        // Bridge is the only shape without --waniptype; DHCP, PPPoE and static all use route mode.
        // Example: TAG with vid 100, multicast -1, INTERNET and DHCP on EPON gives "ctwan add
        // --uplink epon --mode route --waniptype dhcp --vlan 100 --ctmulticastvlan -1
        // --servicemode INTERNET".
        switch (theNetModel) {
            case BRIDGE:
                channelMode = "bridge";
                return String.format("ctwan add --uplink %s --mode %s --vlan %s --ctmulticastvlan %s --servicemode %s", uplinkType, channelMode, vlan, cMulticastVlan, serModel);
            case DHCP:
                channelMode = "route";
                ipType = "dhcp";
                return String.format("ctwan add --uplink %s --mode %s --waniptype %s --vlan %s --ctmulticastvlan %s --servicemode %s", uplinkType, channelMode, ipType, vlan, cMulticastVlan, serModel);
            case PPPOE:
                channelMode = "route";
                ipType = "pppoe";
                // 未设置拨号账号时使用默认账号
                if (madeWan.pppoe == null) {
                    // The default object is written into the caller's Wan. After the call, that
                    // Wan holds user "user" and password "password", and later builds from it
                    // reuse them.
                    Wan.PPPoE p = new Wan.PPPoE();
                    p.setUser("user");
                    p.setPassword("password");
                    madeWan.pppoe = p;
                }
                pppoe = Preconditions.checkNotNull(madeWan.pppoe);
                userName = pppoe.user;
                passWord = pppoe.password;
                // A PPPoE object that is present but has an empty user or password is rejected,
                // not defaulted.
                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passWord)) {
                    return String.format("ctwan add --uplink %s --mode %s --waniptype %s --vlan %s --ctmulticastvlan %s --username %s --password %s --servicemode %s", uplinkType, channelMode, ipType, vlan, cMulticastVlan, shellQuote(userName), shellQuote(passWord), serModel);
                } else
                    throw new InvalidParameterException("pppoe wan need user and password not null");

            case STATIC:
                channelMode = "route";
                ipType = "static";
                netInfo = Preconditions.checkNotNull(madeWan.netInfo);
                ipAddr = netInfo.ip;
                netmask = netInfo.mask;
                gateWay = netInfo.gateway;
                priDns = netInfo.dns1;
                secondDns = netInfo.dns2;
                // IP, mask, gateway and primary DNS must each pass NetworkUtil.isIpv4Address. The
                // IP and mask are written as two values after --ipaddr.
                if (!NetworkUtil.isIpv4Address(ipAddr) || !NetworkUtil.isIpv4Address(netmask) || !NetworkUtil.isIpv4Address(gateWay) || !NetworkUtil.isIpv4Address(priDns)) {
                    throw new InvalidParameterException("ip config is invalided");
                }
                // The secondary DNS is optional: when it fails the IPv4 check, --secondarydns is
                // left out rather than the request being rejected.
                if (NetworkUtil.isIpv4Address(secondDns)) {
                    return String.format("ctwan add --uplink %s --mode %s --waniptype %s --vlan %s --ctmulticastvlan %s --ipaddr %s %s --gateway %s --primarydns %s --secondarydns %s --servicemode %s", uplinkType, channelMode, ipType, vlan, cMulticastVlan, ipAddr, netmask, gateWay, priDns, secondDns, serModel);
                } else {
                    return String.format("ctwan add --uplink %s --mode %s --waniptype %s --vlan %s --ctmulticastvlan %s --ipaddr %s %s --gateway %s --primarydns %s --servicemode %s", uplinkType, channelMode, ipType, vlan, cMulticastVlan, ipAddr, netmask, gateWay, priDns, serModel);
                }
            default:
                throw new IllegalStateException("impossible");
        }
    }

    /**
     * Wraps the text in single quotes and turns each embedded single quote into '\'' (close,
     * escaped quote, reopen). So ab'c becomes 'ab'\''c' and reaches a POSIX shell as one word.
     */
    private static String shellQuote(String s) {
        return "'" + s.replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults defaults = new CommandRequest();
            defaults.id = CommandCode.EG_CREATE_WAN.ordinal();
            defaults.name = CommandCode.EG_CREATE_WAN.toString();
            defaults.ponMask = 196608;
            // The timeout here is 30000, higher than the 17000 used by the other commands in this
            // package that set one.
            defaults.timeout = 30000;
            defaults.config = this;
            onuModuleManager.addItem(defaults);
        }
    }
}
