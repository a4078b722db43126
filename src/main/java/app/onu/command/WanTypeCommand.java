/*
 * Sets RdpaWanType with "pspctl set" to GPON or EPON, chosen by the PonType passed to
 * buildCommand, and judges the reply with CommandHelper.parseArrowResult.
 */
package app.onu.command;

import android.text.TextUtils;

import app.onu.command.CommandRequest;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

/**
 * 设置WAN口的类型
 */
class WanTypeCommand implements OnuCommand {

    @Override
    public <V> V parse(String response) throws ParseException {
        // An empty reply is an error here, unlike the heartbeat, which returns false.
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回",0);

        }
        return CommandHelper.parseArrowResult(response);
    }

    /**
     * 返回shell命令 根据PON类型设置WAN口类型
     */
    @Override
    public String buildCommand(Object... vars) {
        // The first argument must be an OnuConst.PonType: another type fails the cast with
        // ClassCastException, and a null value makes the enum switch throw NullPointerException.
        OnuConst.PonType ponType = (OnuConst.PonType) ParseUtil.requireMinArgs(1,vars)[0];
        switch (ponType) {
            case GPON: {
                return "pspctl set RdpaWanType GPON";
            }
            case EPON: {
                return "pspctl set RdpaWanType EPON";
            }

            // Any PonType other than GPON or EPON throws, so no command is produced for it.
            default:
            throw new RuntimeException("没有分区信息");
        }
    }


    /**
     * 注册命令
     */
    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            CommandRequest commandRequest = new ShellCommandRequest();
            commandRequest.id = CommandId.EG_SET_PSP_SET_RDPAWANTYPE.ordinal();
            commandRequest.name = CommandId.EG_SET_PSP_SET_RDPAWANTYPE.toString();
            commandRequest.ponMask = 196608;
            // The timeout is 17 * 1000, the same as the other configuration commands.
            commandRequest.timeout = 17 * 1000;
            commandRequest.config = this;
            manager.addItem(commandRequest);
        }
    }
}
