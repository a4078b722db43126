package app.onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import onu.device.OnuState;
import com.ralvivan.support.openapi.onu.bean.Wan;
import app.net.NetworkUtil;
import com.ralvivan.support.util.CommandDispatcher.Preconditions;

import java.security.InvalidParameterException;
import java.text.ParseException;

final class CreateWanCommand implements OnuCommand {
    @Override
    public final <T> T parse(String originalInfo) throws ParseException {
        final boolean parseInfo = CommandHelper.parseSuccess(originalInfo);
        return (T) (parseInfo ? Wan.ErrorNO.SUCCESS : Wan.ErrorNO.FAIL);
    }

    @Override
    final public String buildCommand(final Object... params) {
        final Wan wan = (Wan) ParseUtil.requireMinArgs(1, params)[0];
        if (wan == null) {
            throw new RuntimeException("wan is null");
        }
        Wan.NetModel netModel = Preconditions.checkNotNull(wan.netModel);

        final Wan.ServiceModel serviceModel = Preconditions.checkNotNull(wan.serviceModel);
        final Wan.VlanModel vlanModel = Preconditions.checkNotNull(wan.vlanModel);
        int vid = wan.vlanID;
        switch (vlanModel) {
            case TAG:
                if (vid >= 1 && vid <= 4094) {
                    //nop
                } else {
                    throw new InvalidParameterException("if vlanModel=TAG,else 1<=vid<=4094");
                }
                break;
            case TRANSPARENT:
            case UNTAG:
                vid = -1;
                break;
            default:
                //nop
                break;
        }

        int multiVid = wan.multicastVlanID;
        if (multiVid < -1 || multiVid > 4095) {
            throw new InvalidParameterException("multicastVlanID must is -1<=multicastVlanID<=4095");
        }
        String multiVidString = String.valueOf(multiVid);
        String serviceModelString = "";
        switch (serviceModel) {
            case INTERNET:
                serviceModelString = "INTERNET";
                break;
            case OTHER:
                serviceModelString = "OTHER";
                break;
            case TR069:
                serviceModelString = "TR069";
                break;
            case VOIP:
                serviceModelString = "VOIP";
                break;
            default:
                //impossible
                throw new IllegalStateException("impossible");
        }

        String vlanModelString = "";
        switch (vlanModel) {
            case TAG:
                vlanModelString = String.valueOf(vid);
                break;
            case TRANSPARENT:
            case UNTAG:
                vlanModelString = "-1";
                break;
            default:
                throw new IllegalStateException("impossible");
        }
        String ponType = "";
        switch (OnuState.getInstance().getPonType()) {
            case EPON:
                ponType = "epon";
                break;
            case GPON:
                ponType = "gpon";
                break;
            default:
                throw new IllegalStateException("can't check pon type");
        }

        switch (netModel) {
            case BRIDGE:
                return String.format("ctwan add --uplink %s --mode %s --vlan %s --ctmulticastvlan %s --servicemode %s"
                        , ponType
                        , "bridge"
                        , vlanModelString
                        , multiVidString,
                        serviceModelString);
            case DHCP:
                return String.format("ctwan add --uplink %s --mode %s --waniptype %s --vlan %s --ctmulticastvlan %s --servicemode %s"
                        , ponType
                        , "route"
                        , "dhcp"
                        , vlanModelString
                        , multiVidString,
                        serviceModelString);


            case PPPOE:
                if (wan.pppoe == null) {
                    final Wan.PPPoE pppoe = new Wan.PPPoE();
                    pppoe.setUser("user");
                    pppoe.setPassword("password");
                    wan.pppoe = pppoe;
                }
                final Wan.PPPoE pppoe = Preconditions.checkNotNull(wan.pppoe);
                final String pppUsername = pppoe.user;
                final String pppPassword = pppoe.password;
                if (TextUtils.isEmpty(pppUsername) || TextUtils.isEmpty(pppPassword)) {

                    throw new InvalidParameterException("pppoe wan need user and password not null");
                }

                return String.format("ctwan add --uplink %s --mode %s --waniptype %s --vlan %s --ctmulticastvlan %s --username %s --password %s --servicemode %s"
                        , ponType
                        , "route"
                        , "pppoe"
                        , vlanModelString
                        , multiVidString
                        , shellQuote(pppUsername)
                        , shellQuote(pppPassword),
                        serviceModelString);


            case STATIC:
                final Wan.NetInfo netInfo = Preconditions.checkNotNull(wan.netInfo);
                final String ip = netInfo.ip;
                final String mask = netInfo.mask;
                final String gateway = netInfo.gateway;
                final String dns1 = netInfo.dns1;
                final String dns2 = netInfo.dns2;
                if (!(NetworkUtil.isIpv4Address(ip)
                        && NetworkUtil.isIpv4Address(mask)
                        && NetworkUtil.isIpv4Address(gateway)
                        && NetworkUtil.isIpv4Address(dns1))) {
                    throw new InvalidParameterException("ip config is invalided");

                }
                if (NetworkUtil.isIpv4Address(dns2)) {
                    return String.format("ctwan add --uplink %s --mode %s --waniptype %s --vlan %s --ctmulticastvlan %s --ipaddr %s %s --gateway %s --primarydns %s --secondarydns %s --servicemode %s"
                            , ponType
                            , "route"
                            , "static"
                            , vlanModelString
                            , multiVidString
                            , ip
                            , mask
                            , gateway
                            , dns1
                            , dns2,
                            serviceModelString);
                } else {
                    return String.format("ctwan add --uplink %s --mode %s --waniptype %s --vlan %s --ctmulticastvlan %s --ipaddr %s %s --gateway %s --primarydns %s --servicemode %s"
                            , ponType
                            , "route"
                            , "static"
                            , vlanModelString
                            , multiVidString
                            , ip
                            , mask
                            , gateway
                            , dns1,
                            serviceModelString);

                }

            default:
                //impossible
                throw new IllegalStateException("impossible");
        }

    }

    private static String shellQuote(final String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    public final void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults commandRequest = new CommandRequest();
            commandRequest.id = CommandId.EG_CREATE_WAN.ordinal();
            commandRequest.name = CommandId.EG_CREATE_WAN.toString();
            commandRequest.ponMask = 196608;
            commandRequest.timeout = 30000;
            commandRequest.config = this;
            manager.addItem(commandRequest);
        }
    }
}
