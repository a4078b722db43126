/*
 * Changes the VLAN mode of a WAN interface. buildCommand builds one prolinecmd wanchange command
 * per Wan.VlanModel. parse turns the boolean from TcapiResultParser.parseHashResult into a
 * Wan.ErrorNO code. registerCommand files it under EG_MODIFY_VLAN_WAN.
 */
package app.onu.command3;

import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;
import java.util.Locale;

class WanVlanCommand implements app.onu.acs.config.OnuCommand {

    @Override
    public <V> V parse(String sourceString) throws ParseException {
        // The parser's result is taken as a boolean and mapped to SUCCESS when true and FAIL when
        // false.
        boolean result = TcapiResultParser.parseHashResult(sourceString);
        if (result)
            return (V) Wan.ErrorNO.SUCCESS;
        else
            return (V) Wan.ErrorNO.FAIL;
    }

    @Override
    public String buildCommand(Object... params) {
        // The first argument must be a Wan; any other type fails the cast with ClassCastException.
        Wan wan = (Wan) ParseUtil.requireMinArgs(
                1,
                params
        )[0];
        String index = "";
        Wan.VlanModel vlanModel = null;
        int multicastVlanId = 0;
        // The index is quoted once here and reused by every branch.
        index = shellQuote(wan.getIndex());
        vlanModel = wan.vlanModel;
        multicastVlanId = wan.getMulticastVlanID();
        // vlanModel must be set, because switching on a null enum throws NullPointerException.
        // TRANSPARENT and UNTAG send only the multicast VLAN.
        switch (vlanModel) {
            case TRANSPARENT:
                return String.format(Locale.ENGLISH,
                        "prolinecmd wanchange ifindex %s vlanmode TRANSPARENT multicastvlan %d", index, multicastVlanId);
            // Only TAG adds the VLAN id, e.g. index "1", vlan 100 and multicast 200 give
            // prolinecmd wanchange ifindex '1' vlanmode TAG vlan 100 multicastvlan 200.
            case TAG: {
                int vlanId = wan.getVlanID();
                return String.format(Locale.ENGLISH,
                        "prolinecmd wanchange ifindex %s vlanmode TAG vlan %d multicastvlan %d", index, vlanId, multicastVlanId);
            }
            case UNTAG:
                return String.format(Locale.ENGLISH, "prolinecmd wanchange ifindex %s vlanmode UNTAG multicastvlan %d", index, multicastVlanId);
            // Any other model yields a bare newline instead of a command.
            default:
                return "\n";
        }
    }

    @Override
    public void registerCommand(OnuModuleManager moduleManager) {
        if (moduleManager == null)
            return;
        OnuDefaults defaults = new DefaultResultCommand();
        defaults.id = CommandId.EG_MODIFY_VLAN_WAN.ordinal();
        defaults.name = CommandId.EG_MODIFY_VLAN_WAN.toString();
        defaults.ponMask = 196608;
        defaults.timeout = 17000;
        defaults.config = this;
        moduleManager.addItem(defaults);
    }

    /**
     * Single-quote wrapping with each ' replaced by '\'', e.g. a'b becomes 'a'\''b'.
     */
    private static String shellQuote(Object value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

}
