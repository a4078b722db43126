/*
 * Changes the VLAN mode of one WAN interface. buildCommand reads the index, VLAN model, VLAN ID
 * and multicast VLAN from a Wan bean and renders one prolinecmd wanchange line per mode. parse
 * maps the hash-prompt check of the shell reply to Wan.ErrorNO SUCCESS or FAIL.
 */
package app.onu.cmd;

import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;
import java.util.Locale;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

class VlanWanCommand implements OnuCommand {

    @Override
    public <V> V parse(String rawShellResult) throws ParseException {
        Boolean result = CommandUtils.parseHashPrompt(rawShellResult);
        if ( result ) {
            return (V) Wan.ErrorNO.SUCCESS;
        } else {
            return (V) Wan.ErrorNO.FAIL;
        }
    }

    @Override
    public String buildCommand(Object... params) {
        Wan wan = (Wan) ParseUtil.requireMinArgs(1, params)[0];
        String wanIndex = wan.getIndex();
        Wan.VlanModel model = wan.vlanModel;
        // Read for every mode, since all three command forms carry multicastvlan.
        int multicastID = wan.getMulticastVlanID();

        // A null vlanModel makes this switch throw NullPointerException. A model outside the three
        // cases returns a bare newline instead of a command.
        switch (model) {
            case TAG:
                // Only TAG carries a VLAN ID. Example: index 1, vlan 100 and multicast 200 give
                // prolinecmd wanchange ifindex 1 vlanmode TAG vlan 100 multicastvlan 200.
                int vlanId = wan.getVlanID();
                // Locale.ENGLISH keeps %d output in ASCII digits whatever the device locale is.
                return String.format(
                        Locale.ENGLISH,
                        "prolinecmd wanchange ifindex %s vlanmode TAG vlan %d multicastvlan %d",
                        wanIndex,
                        vlanId,
                        multicastID);
            case TRANSPARENT:
                return String.format(
                        Locale.ENGLISH,
                        "prolinecmd wanchange ifindex %s vlanmode TRANSPARENT multicastvlan %d",
                        wanIndex,
                        multicastID);
            case UNTAG:
                return String.format(
                        Locale.ENGLISH,
                        "prolinecmd wanchange ifindex %s vlanmode UNTAG multicastvlan %d",
                        wanIndex,
                        multicastID);
            default:
                return "\n";
        }

    }

    @Override
    public void registerCommand(OnuModuleManager onuCommandManager) {
        if (null == onuCommandManager) {
            return;
        }
        OnuDefaults commandConfiguration = new ResultMessages();
        commandConfiguration.id = CommandId.EG_MODIFY_VLAN_WAN.ordinal();
        commandConfiguration.name = CommandId.EG_MODIFY_VLAN_WAN.toString();
        commandConfiguration.ponMask = 196608;
        commandConfiguration.timeout = 17000;
        commandConfiguration.config = this;
        onuCommandManager.addItem(commandConfiguration);
    }

}
