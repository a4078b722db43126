/*
 * Turns one Wan bean into a single "prolinecmd wanadd" line and reads the reply back as a
 * Wan.ErrorNO. buildCommand checks the parts in a fixed order: the required sub-models, the
 * multicast VLAN, the service model, the VLAN model, then the fields for each mode, so the first
 * bad field is the one that throws. The caller's vlanID is written only for TAG, and the other
 * VLAN models substitute fixed values. registerCommand adds this object to an OnuModuleManager
 * under CommandId.EG_CREATE_WAN.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.Wan;
import app.net.NetworkUtil;
import com.ralvivan.support.util.CommandDispatcher.Preconditions;

import java.security.InvalidParameterException;
import java.text.ParseException;
import java.util.Locale;

class CreateWanCmd implements OnuCommand {

    @Override
    public <V> V parse(String cmdReadLine) throws ParseException {
        // The reply is mapped to SUCCESS or FAIL only by whether it contains the text "Usage:".
        // Nothing else in it is read.
        Boolean contains = (Boolean) TcapiResultParser.parseContainsResult(cmdReadLine, "Usage:");
        return (V) (contains.booleanValue() ? Wan.ErrorNO.SUCCESS : Wan.ErrorNO.FAIL);
    }

    @Override
    public String buildCommand(Object... param) {
        // Only the first argument is used. It must be a Wan, otherwise the cast throws
        // ClassCastException.
        Wan wanxml = (Wan) ParseUtil.requireMinArgs(1, param)[0];
        if (wanxml == null) {
            throw new RuntimeException("wan is null");
        }
        Wan.NetModel netModel = Preconditions.checkNotNull(wanxml.netModel);
        Wan.ServiceModel serviceModel = Preconditions.checkNotNull(wanxml.serviceModel);
        Wan.VlanModel vlanModel = Preconditions.checkNotNull(wanxml.vlanModel);
        int vlanID = wanxml.vlanID;
        int vlanIDTV = wanxml.multicastVlanID;
        // Out-of-range multicast VLANs are replaced rather than rejected: 0 or 5000 both become 1,
        // while 100 stays 100.
        if (vlanIDTV < 1 || vlanIDTV > 4094) {
            vlanIDTV = 1;
        }
        int vid = vlanID;
        String cmd = null;
        String maps = null;
        // Each service model is written under its own upper-case name, so OTHER gives "servicemode
        // OTHER".
        switch (serviceModel) {
            case INTERNET:
                maps = "INTERNET";
                break;
            case IPTV:
                maps = "IPTV";
                break;
            case TR069:
                maps = "TR069";
                break;
            case VOIP:
                maps = "VOIP";
                break;
            case OTHER:
                maps = "OTHER";
                break;
            default:
                throw new IllegalStateException("impossible");
        }
        // TAG keeps vlanID after a range check. UNTAG and TRANSPARENT overwrite it with 4096 and
        // 4097, so their vlanID field is ignored.
        switch (vlanModel) {
            case TAG:
                if (vid < 1 || vid == 4095 || vid > 4097) {
                    throw new InvalidParameterException("vlanID must is 1<=vid<=4094");
                }
                break;
            case UNTAG:
                vid = 4096;
                break;
            case TRANSPARENT:
                vid = 4097;
                break;
            default:
                throw new IllegalStateException("impossible");
        }

        switch (netModel) {
            case BRIDGE:
                cmd = String.format(Locale.ENGLISH, "prolinecmd wanadd mode %s vlan %d servicemode %s multicastvlan %d",
                        "Bridge", vid, maps, vlanIDTV);
                break;
            case PPPOE:
                // PPPoE is written as mode Route with waniptype pppoe. An empty or null user or
                // password stops the build before any text is formatted.
                Wan.PPPoE pppoe = Preconditions.checkNotNull(wanxml.pppoe);
                String mUserNm = pppoe.user;
                String mPwdStr = pppoe.password;
                if (TextUtils.isEmpty(mUserNm) || TextUtils.isEmpty(mPwdStr)) {
                    throw new InvalidParameterException("pppoe wan need user and password not null");
                }
                // Both credentials pass through shellQuote, so spaces or quotes in them stay
                // inside one quoted word each.
                cmd = String.format(Locale.ENGLISH, "prolinecmd wanadd mode %s " +
                                "waniptype %s vlan %d username %s password %s servicemode %s multicastvlan %d",
                        "Route", "pppoe", vid, shellQuote(mUserNm), shellQuote(mPwdStr), maps, vlanIDTV);
                break;
            case STATIC:
                Wan.NetInfo mNi = Preconditions.checkNotNull(wanxml.netInfo);
                String mIpStr = mNi.ip;
                String mMkStr = mNi.mask;
                String mGwStr = mNi.gateway;
                String mP1dnsStr = mNi.dns1;
                String mP2dnsStr = mNi.dns2;
                // The address, mask, gateway and first DNS must all pass
                // NetworkUtil.isIpv4Address. The second DNS is not checked.
                boolean fIpConfigRight = (NetworkUtil.isIpv4Address(mIpStr) &&
                        NetworkUtil.isIpv4Address(mMkStr) && NetworkUtil.isIpv4Address(mGwStr) && NetworkUtil.isIpv4Address(mP1dnsStr));
                if (!fIpConfigRight) {
                    throw new InvalidParameterException("ip config is invalided");
                }
                // The second DNS is optional. When it is empty its slot becomes "", leaving two
                // spaces before servicemode; otherwise it becomes "secondarydns " plus the value.
                cmd = String.format(Locale.ENGLISH, "prolinecmd wanadd mode %s " +
                                "waniptype %s vlan %d ipaddr %s %s gateway %s primarydns %s %s servicemode %s multicastvlan %d",
                        "Route", "static", vid, mIpStr, mMkStr, mGwStr,
                        mP1dnsStr, (TextUtils.isEmpty(mP2dnsStr)) ? "" : "secondarydns " + mP2dnsStr, maps, vlanIDTV);
                break;
            case DHCP:
                cmd = String.format(Locale.ENGLISH, "prolinecmd wanadd mode %s waniptype %s vlan %d servicemode %s multicastvlan %d",
                        "Route", "dhcp", vid, maps, vlanIDTV);
                break;
            default:
                // Any other net model leaves cmd null, so null is returned.
                break;
        }
        return cmd;
    }

    /**
     * Wraps s in single quotes and rewrites each inner quote as '\'', so it's becomes 'it'\''s'. s
     * must not be null here.
     */
    private static String shellQuote(String s) {
        return "'" + s.replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults onuDefaults = new DefaultResultCommand();
            onuDefaults.id = CommandId.EG_CREATE_WAN.ordinal();
            onuDefaults.name = CommandId.EG_CREATE_WAN.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            onuModuleManager.addItem(onuDefaults);
        }
    }
}
