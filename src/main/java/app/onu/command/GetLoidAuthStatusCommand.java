/*
 * Reads the LOID authentication state as a number through "mdm getpv" on the G.984.4 LOID
 * AuthenticationStates path and maps it to a LoidAuthStatus. registerCommand files this object
 * under G_GET_LOID_AUTH, and buildCommand ignores its arguments. parse returns on the first "Param
 * value=" line, and throws ParseException when the reply is empty or has no such line.
 * @SneakyThrows lets parse throw that checked exception without declaring it.
 */
package app.onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import lombok.SneakyThrows;

import java.text.ParseException;

/**
 * @ClassName GetLoidAuthStatusCommand
 * @Description 查询LOID认证状态
 */
class GetLoidAuthStatusCommand implements OnuCommand {

    @Override
    @SneakyThrows
    public <V> V parse(String message) {
        LoidAuthStatus loidAuthStatus;

        if (TextUtils.isEmpty(message)) {
            throw new ParseException("\u547d\u4ee4\u6ca1\u6709\u8fd4\u56de", 0);
        } else {
            loidAuthStatus = new LoidAuthStatus();
            loidAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_INIT);

            String[] messageArray = message.split("\r\n");
            for (String str : messageArray) {
                // Only the first matching line is used, because the mapped status is returned at
                // once; later "Param value=" lines are ignored.
                if (!TextUtils.isEmpty(str) && str.contains("Param value=")) {
                    // A value that is not a plain integer, such as "abc" or an empty string, makes
                    // Integer.parseInt throw NumberFormatException, which leaves parse in place of
                    // a ParseException.
                    int valueInt = Integer.parseInt(ParseUtil.splitValueOrEmpty(str, "="));
                    LoidAuthStatus.AuthStatus authStatus;
                    // Codes 0 to 5 map to fixed statuses; for example "Param value=3" gives
                    // FAIL_AUTH_PASSWORD_ERROR. Any other number, such as 7 or -1, falls to
                    // FAIL_AUTH_INIT, the same as 0.
                    switch (valueInt) {
                        case 0:
                            authStatus = LoidAuthStatus.AuthStatus.FAIL_AUTH_INIT;
                            break;
                        case 1:
                            authStatus = LoidAuthStatus.AuthStatus.SUCCESS;
                            break;
                        case 2:
                            authStatus = LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_NOT_EXIST;
                            break;
                        case 3:
                            authStatus = LoidAuthStatus.AuthStatus.FAIL_AUTH_PASSWORD_ERROR;
                            break;
                        case 4:
                            authStatus = LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_CONFLICT;
                            break;
                        case 5:
                            authStatus = LoidAuthStatus.AuthStatus.FAIL_AUTH_REGISTER_COMPLETE;
                            break;
                        default:
                            authStatus = LoidAuthStatus.AuthStatus.FAIL_AUTH_INIT;
                            break;
                    }
                    loidAuthStatus.setAuthStatus(authStatus);
                    return (V) loidAuthStatus;
                }
            }
        }

        // 没有找到参数值行
        throw new ParseException("\u547d\u4ee4\u6ca1\u6709\u8fd4\u56de", 0);
    }

    @Override
    public String buildCommand(Object... objs) {
        return "mdm getpv InternetGatewayDevice.X_ITU_T_ORG.G_984_4.EquipmentManagement.LOID.AuthenticationStates";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults item = new ShellCommandItem();
            item.id = CommandId.G_GET_LOID_AUTH.ordinal();
            item.name = CommandId.G_GET_LOID_AUTH.toString();
            // Uses PON mask 65536 like the other G_ commands here, not the 196608 used by the EG_
            // commands.
            item.ponMask = 65536;
            item.timeout = 17000;
            item.command = this;
            onuModuleManager.addItem(item);
        }
    }
}
