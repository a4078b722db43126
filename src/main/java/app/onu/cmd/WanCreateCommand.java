/*
 * Builds a prolinecmd wanadd command line from a Wan bean. The service model picks the servicemode
 * word, the VLAN model checks or replaces the vlan number, and the net model picks the Bridge,
 * DHCP, PPPoE or static-IP form. The reply is classed as Wan.ErrorNO.SUCCESS or FAIL by whether it
 * contains "Usage:". registerCommand adds the command to a non-null manager under EG_CREATE_WAN.
 */
package app.onu.cmd;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.util.CommandDispatcher.Preconditions;
import app.net.NetworkUtil;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.security.InvalidParameterException;
import java.text.ParseException;
import java.util.Locale;

class WanCreateCommand implements OnuCommand {

    @Override
    public <V> V parse(final String result) throws ParseException {
        return ((Boolean) CommandUtils.parseContains(result, "Usage:")) ? (V) Wan.ErrorNO.SUCCESS : (V) Wan.ErrorNO.FAIL;
    }

    @Override
    public String buildCommand(final Object... args) {
        String command = null;
        Object[] objects = ParseUtil.requireMinArgs(1, args);

        final Wan wan = (Wan) objects[0];
        // A null bean throws before any model is checked, and the three checkNotNull calls run
        // before any switch.
        if (wan == null) throw new RuntimeException("wan is null");
        final Wan.NetModel netModel = Preconditions.checkNotNull(wan.netModel);
        final Wan.ServiceModel serviceModel = Preconditions.checkNotNull(wan.serviceModel);
        String service = null;
        final Wan.VlanModel vlanModel = Preconditions.checkNotNull(wan.vlanModel);

        int vlanID = wan.vlanID;
        // The multicast VLAN is forced to 1 when outside 1 to 4094. For example, 0 or 5000 becomes
        // 1, and 100 stays 100.
        int multicastVlanID = (1 > wan.multicastVlanID || wan.multicastVlanID > 4094 ? 1 : wan.multicastVlanID);
        // Each service model maps to its uppercase name. A constant that is not listed throws
        // IllegalStateException.
        switch (serviceModel) {
            case OTHER:
                service = "OTHER";
                break;
            case VOIP:
                service = "VOIP";
                break;
            case INTERNET:
                service = "INTERNET";
                break;
            case TR069:
                service = "TR069";
                break;
            case IPTV:
                service = "IPTV";
                break;
            default:
                throw new IllegalStateException("impossible");
        }


        switch (vlanModel) {
            case TAG:
                // Rejects a TAG vlanID below 1, equal to 4095 or above 4097; any other value is
                // used as given.
                if (1 > vlanID || vlanID == 4095 || vlanID > 4097) throw new InvalidParameterException("vlanID must is 1<=vid<=4094");
                break;
            case UNTAG:
                // UNTAG and TRANSPARENT ignore wan.vlanID and send 4096 and 4097 instead.
                vlanID = 4096;
                break;
            case TRANSPARENT:
                vlanID = 4097;
                break;

            default:
                throw new IllegalStateException("impossible");
        }

        switch (netModel) {
            case BRIDGE://prolinecmd wanadd mode Bridge vlan 1150 servicemode INTERNET multicastvlan 1
                // Locale.ENGLISH keeps %d as ASCII digits whatever the device locale is.
                command = String.format(Locale.ENGLISH, "prolinecmd wanadd mode %s vlan %d servicemode %s multicastvlan %d", "Bridge",vlanID,service,multicastVlanID);
                break;
            case DHCP:
                command = String.format(Locale.ENGLISH, "prolinecmd wanadd mode %s waniptype %s vlan %d servicemode %s multicastvlan %d", "Route","dhcp",vlanID,service,multicastVlanID);
                break;
            case PPPOE:
                // PPPoE needs a non-empty user and password, and both are quoted; for example,
                // user a'b is sent as 'a'\''b'.
                Wan.PPPoE pppoE = Preconditions.checkNotNull(wan.pppoe);
                String user = pppoE.user;
                String pwd = pppoE.password;
                if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd))
                    throw new InvalidParameterException("pppoe wan need user and password not null");
                command = String.format(Locale.ENGLISH, "prolinecmd wanadd mode %s waniptype %s vlan %d username %s password %s servicemode %s multicastvlan %d", "Route","pppoe",vlanID,quoteArg(user),quoteArg(pwd),service,multicastVlanID);
                break;
            case STATIC:
                //prolinecmd wanadd mode Route waniptype static vlan 1150 ipaddr 192.168.1.110 255.255.255.0 gateway 192.168.1.1 primarydns 192.168.1.1 secondarydns 8.8.8.8 servicemode INTERNET multicastvlan 1

                Wan.NetInfo netInfo = Preconditions.checkNotNull(wan.netInfo);
                String ip = netInfo.ip;
                String mask = netInfo.mask;
                String gateway = netInfo.gateway;
                String dns1 = netInfo.dns1;
                String dns2 = netInfo.dns2;
                // Only the secondary DNS may be empty. The other four addresses must pass
                // NetworkUtil.isIpv4Address and are sent unquoted.
                if(!NetworkUtil.isIpv4Address(ip) || !NetworkUtil.isIpv4Address(mask) || !NetworkUtil.isIpv4Address(gateway) || !NetworkUtil.isIpv4Address(dns1))
                    throw new InvalidParameterException("ip config is invalided");

                // An empty dns2 fills that %s with nothing, leaving two spaces before servicemode.
                // Otherwise the segment becomes secondarydns followed by the quoted address,
                // unlike the four unquoted addresses before it.
                command = String.format(Locale.ENGLISH, "prolinecmd wanadd mode %s waniptype %s vlan %d ipaddr %s %s gateway %s primarydns %s %s servicemode %s multicastvlan %d","Route","static",vlanID,
                        ip,mask,gateway,dns1,(TextUtils.isEmpty(dns2) ? "" : "secondarydns " + quoteArg(dns2)),service,multicastVlanID);

                break;
            default:
                // Any net model not listed leaves command null, and null is what buildCommand
                // returns.
                break;
        }

        return command;
    }

    /**
     * Single-quotes the value and rewrites each embedded quote as '\'', keeping it one shell
     * argument.
     */
    private static String quoteArg(final String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(final OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults defaults = new ResultMessages();
            defaults.id = CommandId.EG_CREATE_WAN.ordinal();
            defaults.name = CommandId.EG_CREATE_WAN.toString();
            defaults.ponMask = 196608;
            defaults.timeout = 17000;
            defaults.config = this;
            onuModuleManager.addItem(defaults);
        }
    }
}
