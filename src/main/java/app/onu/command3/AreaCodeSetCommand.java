/*
 * Sends an area code to the device with "prolinecmd operationflag set" and reads the reply with
 * the shared hash-result parser. registerCommand adds it to the module manager under
 * EG_SET_AREA_CODE.
 */
package app.onu.command3;

import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

/*
 * 设置区域码
 * */
@Deprecated
class AreaCodeSetCommand implements OnuCommand {
    @Override
    public <V> V parse(String response) throws ParseException {
        return TcapiResultParser.parseHashResult(response);
    }

    /**
     * The first argument must be an AreaCodeInfo.AreaCode, and any other type throws
     * ClassCastException. Its toString text becomes the command argument.
     */
    @Override
    public String buildCommand(Object... parameters) {
        AreaCodeInfo.AreaCode Code = (AreaCodeInfo.AreaCode) ParseUtil.requireMinArgs(1, parameters)[0];
        return String.format("prolinecmd operationflag set %s", Code.toString());
    }

    /**
     * Adds nothing for a null manager. The config field links the descriptor back to this builder
     * and parser.
     */
    @Override
    public void registerCommand(OnuModuleManager itemManager) {
        if (itemManager != null) {
            OnuDefaults item = new DefaultResultCommand();
            item.id = CommandId.EG_SET_AREA_CODE.ordinal();
            item.name = CommandId.EG_SET_AREA_CODE.toString();
            item.ponMask = 196608;
            item.timeout = 17000;
            item.config = this;
            itemManager.addItem(item);
        }
    }
}
