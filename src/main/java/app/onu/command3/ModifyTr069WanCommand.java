/*
 * Turns a Wan bean into a prolinecmd waniptypechange command for the TR069 WAN and maps the device
 * reply to Wan.ErrorNO. buildCommand reads the index and net model from the bean and adds quoted
 * PPPoE credentials only for PPPOE. parse unboxes TcapiResultParser.parseHashResult as a boolean.
 */
package app.onu.command3;

import com.ralvivan.support.openapi.onu.bean.Wan;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

/**
 * 配置 TR069 WAN
 * 注意：
 * TR069 WAN 只能使用 PPPoE 或 动态获取。
 * <p>
 * 示例：
 * OnuCommand cmd = new ModifyTr069WanCommand();
 * cmd.buildCommand(wan);
 * Wan.ErrorNO e = cmd.parse(back);
 */
class ModifyTr069WanCommand implements OnuCommand {
    @Override
    public <V> V parse(String result) throws ParseException {
        boolean success = (boolean) TcapiResultParser.parseHashResult(result);
        // true becomes SUCCESS and false becomes FAIL.
        return (V) ((success) ? Wan.ErrorNO.SUCCESS : Wan.ErrorNO.FAIL);
    }

    @Override
    public String buildCommand(Object... args) {
        // A null first argument throws IllegalStateException; a first argument that is not a Wan
        // throws ClassCastException at the cast.
        Wan wan = (Wan) ParseUtil.requireMinArgs(1, args)[0];
        if (wan == null) {
            throw new IllegalStateException();
        }
        String ident = wan.getIndex();
        Wan.NetModel netModel = wan.getNetModel();
        // Net models other than PPPOE and DHCP fall through the switch and send this bare newline.
        String cmd = "\n"; // 默认配置无效
        switch (netModel) {
            case PPPOE:
                Wan.PPPoE pppoe = wan.getPppoe();
                // Example: index "1", user a'b and password x give prolinecmd waniptypechange
                // ifindex 1 waniptype pppoe username 'a'\''b' password 'x'; the index is inserted
                // unquoted.
                cmd = String.format("prolinecmd waniptypechange ifindex %s waniptype %s username %s password %s",
                        ident, "pppoe", quoteArg(pppoe.getUser()), quoteArg(pppoe.getPassword()));
                break;
            case DHCP:
                // DHCP sends no credentials, so the PPPoE part of the bean is not read.
                cmd = String.format("prolinecmd waniptypechange ifindex %s waniptype %s",
                        ident, "dhcp");
                break;
        }
        return cmd;
    }

    /**
     * Single-quotes the value for the device shell; a null value becomes the text 'null'.
     */
    private static String quoteArg(Object value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults item = new DefaultResultCommand();

            OnuDefaults defaults = item;
            defaults.id = CommandId.EG_MODIFY_TR069_WAN.ordinal();
            defaults.name = CommandId.EG_MODIFY_TR069_WAN.toString();
            defaults.ponMask = 0x30000;
            defaults.timeout = 17000;
            defaults.config = this;

            manager.addItem(defaults);
        }
    }
}
