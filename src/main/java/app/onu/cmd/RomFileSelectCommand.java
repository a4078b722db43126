package app.onu.cmd;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

/**
 * 激活指定PON类型的配置分区
 */
class RomFileSelectCommand implements OnuCommand {
    @Override
    public <V> V parse(String orginResult) throws ParseException {
        // This matches a bare "#", unlike parseHashPrompt, which expects "# ".
        return (V) ParseUtil.parseResult(orginResult,"#");
    }

    /**
     * @param params [0]:{@link com.ralvivan.support.openapi.onu.OnuConst.PonType}
     */
    @Override
    public String buildCommand(Object... params) {
        Object[] objParams = ParseUtil.requireMinArgs(1, params);
        // A null element makes the switch throw NullPointerException, and a value that is not a
        // PonType throws ClassCastException.
        switch ((OnuConst.PonType) objParams[0]) {
            case GPON:
                return "prolinecmd romfileselect set ctromfile_gpon.cfg";
            case EPON:
                return "prolinecmd romfileselect set ctromfile_epon.cfg";
        }
        // Any PonType other than GPON or EPON ends up here.
        throw new RuntimeException("不知道激活哪个PON");
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_ACTIVE_PARTITION.ordinal();
            onuDefaults.name = CommandId.EG_ACTIVE_PARTITION.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
