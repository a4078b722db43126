/*
 * Writes the RdpaWanType setting with pspctl, choosing EPON or GPON from the PonType passed to
 * buildCommand. The outcome is judged by OnuCommandUtil.parseArrowResult. Registration uses the
 * combined mask and a 17000 timeout.
 */
package app.onu.command2;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

import onu.cmd.util.ParseUtil;

// psp set RDPAWanType 参数
class SetRdpaWanTypeCommand implements OnuCommand {
    @Override
    public <V> V parse(String app) throws ParseException {
        if (TextUtils.isEmpty(app)) {
            // Empty output is an error here, whereas HeartbeatCommand maps it to false.
            throw new ParseException("命令没有返回", 0);
        }
        return OnuCommandUtil.parseArrowResult(app);
    }

    @Override
    public String buildCommand(Object... args) {
        // The first argument must be an OnuConst.PonType, or the cast throws ClassCastException. A
        // null value makes the enum switch throw NullPointerException.
        OnuConst.PonType ponType = (OnuConst.PonType) ParseUtil.requireMinArgs(1, args)[0];
        switch (ponType) {
            case EPON:
                return "pspctl set RdpaWanType EPON";
            case GPON:
                return "pspctl set RdpaWanType GPON";
            // Any PonType other than EPON or GPON fails with a RuntimeException, so no command
            // text is produced for it.
            default:
                throw new RuntimeException("没有分区信息");
        }
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults item = new CommandRequest();
            item.id = CommandCode.EG_SET_PSP_SET_RDPAWANTYPE.ordinal();
            item.name = CommandCode.EG_SET_PSP_SET_RDPAWANTYPE.toString();
            item.ponMask = 196608;
            item.timeout = 17000;
            item.config = this;
            manager.addItem(item);
        }
    }
}
