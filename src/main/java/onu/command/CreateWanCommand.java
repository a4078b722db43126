package onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import com.ralvivan.support.openapi.onu.bean.Wan;
import app.net.NetworkUtil;
import com.ralvivan.support.util.CommandDispatcher.Preconditions;
import onu.cmd.util.ParseUtil;
import onu.device.OnuState;

import java.security.InvalidParameterException;
import java.text.ParseException;

final class CreateWanCommand implements OnuCommand {

    @Override
    public <V> V parse(String value) throws ParseException {
        // The parsed Boolean is unboxed here and mapped to SUCCESS or FAIL.
        return ResponseParser.<Boolean>parseSuccessResponse(value)
                ? (V) Wan.ErrorNO.SUCCESS
                : (V) Wan.ErrorNO.FAIL;
    }

    @Override
    public String buildCommand(Object... args) {
        // Needs at least one argument and rejects a null Wan. The model fields are converted
        // before any range checks are checked for null.
        Wan wan = (Wan) ParseUtil.requireMinArgs(1, args)[0];
        if (wan == null) throw new RuntimeException("wan is null");
        Wan.NetModel netModel;
        Wan.ServiceModel serviceModel;
        Wan.VlanModel vlanModel;
        int vlanID;
        int multicastVlanID;
        netModel = Preconditions.checkNotNull(wan.netModel);
        serviceModel = Preconditions.checkNotNull(wan.serviceModel);
        vlanModel = Preconditions.checkNotNull(wan.vlanModel);
        vlanID = wan.vlanID;
        multicastVlanID = wan.multicastVlanID;
        // A VLAN id is only required, and checked against 1 to 4094, for TAG. UNTAG and
        // TRANSPARENT ignore vlanID.
        if (vlanModel == Wan.VlanModel.TAG && (vlanID < 1 || vlanID > 4094))
            throw new InvalidParameterException("if vlanModel=TAG,then 1<=vid<=4094");
        // The multicast VLAN is validated for every model. Values from -1 to 4095 pass; anything
        // else throws.
        if (multicastVlanID < -1 || multicastVlanID > 4095)
            throw new InvalidParameterException("multicastVlanID must is -1<=multicastVlanID<=4095");
        String multicastString = String.valueOf(multicastVlanID);
        String typestr = null;
        // A null serviceModel throws NullPointerException at this switch; an unlisted value throws
        // IllegalStateException.
        switch (serviceModel) {
            case INTERNET:
                typestr = "INTERNET";
                break;
            case OTHER:
                typestr = "OTHER";
                break;
            case TR069:
                typestr = "TR069";
                break;
            case VOIP:
                typestr = "VOIP";
                break;
            default:
                throw new IllegalStateException("impossible");
        }

        // vidString is set only for TAG, and only the TAG command lines include it.
        String vidString = null;
        switch (vlanModel) {
            case TAG:
                vidString = String.valueOf(vlanID);
                break;
            case UNTAG:
                vidString = null;
                break;
            case TRANSPARENT:
                vidString = null;
                break;
            default:
                throw new IllegalStateException("impossible");
        }

        // EPON and GPON produce identical command text; any other PON type throws.
        switch (OnuState.getInstance().getPonType()) {
            case EPON:
            case GPON: {
                switch (netModel) {
                    case BRIDGE:
                        String s = null;
                        // The first argument encodes the VLAN model: 2 for TAG followed by the id,
                        // 0 for UNTAG, 1 for TRANSPARENT. The PPPoE, static and DHCP forms use the
                        // same codes.
                        switch (vlanModel) {
                            case TAG:
                                s = String.format("sendcmd 71 wancdbg addtestwanbr  %s %s %s", "2", vidString, typestr);
                                return s;
                            case UNTAG:
                                s = String.format("sendcmd 71 wancdbg addtestwanbr  %s %s", "0", typestr);
                                return s;
                            case TRANSPARENT:
                                s = String.format("sendcmd 71 wancdbg addtestwanbr  %s %s ", "1", typestr);
                                return s;
                            default:
                                return null;
                        }
                    case PPPOE:
                        Wan.PPPoE pppoe = Preconditions.checkNotNull(wan.pppoe);
                        String username = pppoe.user;
                        String pwd = pppoe.password;
                        // Both credentials must be non-empty. They are quoted only after this
                        // check, so quoting cannot hide an empty value.
                        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(pwd))
                            throw new InvalidParameterException("pppoe wan need user and password not null");
                        username = shellQuote(username);
                        pwd = shellQuote(pwd);
                        s = null;
                        switch (vlanModel) {
                            case TAG:
                                s = String.format("sendcmd 71 wancdbg addtestwanppp  %s %s %s %s %s", "2", vidString, username, pwd, typestr);
                                return s;
                            case UNTAG:
                                s = String.format("sendcmd 71 wancdbg addtestwanppp  %s %s %s %s", "0", username, pwd, typestr);
                                return s;
                            case TRANSPARENT:
                                s = String.format("sendcmd 71 wancdbg addtestwanppp  %s %s %s %s", "1", username, pwd, typestr);
                                return s;
                            default:
                                return null;
                        }
                    case STATIC:
                        Wan.NetInfo netInfo = Preconditions.checkNotNull(wan.netInfo);
                        String ip = netInfo.ip;
                        String mask = netInfo.mask;
                        String gate = netInfo.gateway;
                        String dns1 = netInfo.dns1;
                        String dns2 = netInfo.dns2;
                        // ip, mask, gateway and dns1 must all pass NetworkUtil.isIpv4Address. dns2 is
                        // checked separately below.
                        boolean checkIp = NetworkUtil.isIpv4Address(ip)
                                && NetworkUtil.isIpv4Address(mask)
                                && NetworkUtil.isIpv4Address(gate)
                                && NetworkUtil.isIpv4Address(dns1);
                        if (!checkIp) throw new InvalidParameterException("ip config is invalided");

                        // A valid dns2 is inserted unchanged. Otherwise it is still sent in the
                        // same position, single-quoted, and a null dns2 becomes 'null' through
                        // String.valueOf.
                        if (NetworkUtil.isIpv4Address(dns2)) {
                            s = null;
                            switch (vlanModel) {
                                case TAG:
                                    s = String.format("sendcmd 71 wancdbg addtestwanstatic %s %s %s %s %s %s %s %s %s",
                                            "2", vidString, ip, mask, gate, dns1, dns2, "0.0.0.0", typestr);
                                    return s;
                                case UNTAG:
                                    s = String.format("sendcmd 71 wancdbg addtestwanstatic %s %s %s %s %s %s %s %s",
                                            "0", ip, mask, gate, dns1, dns2, "0.0.0.0", typestr);
                                    return s;
                                case TRANSPARENT:
                                    s = String.format("sendcmd 71 wancdbg addtestwanstatic %s %s %s %s %s %s %s %s",
                                            "1", ip, mask, gate, dns1, dns2, "0.0.0.0", typestr);
                                    return s;
                            }
                        } else {
                            dns2 = shellQuote(dns2);
                            s = null;
                            switch (vlanModel) {
                                case TAG:
                                    s = String.format("sendcmd 71 wancdbg addtestwanstatic %s %s %s %s %s %s %s %s %s",
                                            "2", vidString, ip, mask, gate, dns1, dns2, "0.0.0.0", typestr);
                                    return s;
                                case UNTAG:
                                    s = String.format("sendcmd 71 wancdbg addtestwanstatic %s %s %s %s %s %s %s %s",
                                            "0", ip, mask, gate, dns1, dns2, "0.0.0.0", typestr);
                                    return s;
                                case TRANSPARENT:
                                    s = String.format("sendcmd 71 wancdbg addtestwanstatic %s %s %s %s %s %s %s %s",
                                            "1", ip, mask, gate, dns1, dns2, "0.0.0.0", typestr);
                                    return s;
                            }
                        }
                        // Reached only when vlanModel matched none of the cases above.
                        return null;
                    case DHCP:
                        s = null;
                        switch (vlanModel) {
                            case TAG:
                                s = String.format("sendcmd 71 wancdbg addtestwandhcp %s %s %s", "2", vidString, typestr);
                                return s;
                            case UNTAG:
                                s = String.format("sendcmd 71 wancdbg addtestwandhcp %s %s", "0", typestr);
                                return s;
                            case TRANSPARENT:
                                s = String.format("sendcmd 71 wancdbg addtestwandhcp %s %s ", "1", typestr);
                                return s;
                            default:
                                return null;
                        }
                    default:
                        throw new IllegalStateException("impossible");
                }

            }
            default:
                throw new IllegalStateException("can't check pon type");
        }
    }

    /**
     * Each ' becomes '\'' inside single quotes, and a null value is quoted as 'null'.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        // A null manager is skipped without error. The 30000 ms timeout is longer than the 17000
        // ms used by the other commands here.
        if (manager != null) {
            OnuDefaults defaults = new ConsoleCommandRequest();
            defaults.id = OnuCommandType.EG_CREATE_WAN.ordinal();
            defaults.name = OnuCommandType.EG_CREATE_WAN.toString();
            defaults.ponMask = 196608;
            defaults.timeout = 30000;
            defaults.config = this;
            manager.addItem(defaults);
        }
    }
}
