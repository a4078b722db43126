/*
 * Reports the LOID authentication result by sending the same getloidinfo command as
 * GetLoidAuthInfoCommand and mapping the state number in the reply to LoidAuthStatus.AuthStatus.
 * The reply may carry a GPON or an EPON state line, and the two use different code tables: for
 * GPON 1 means success, for EPON 0 does.
 */
package onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuDefaults;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;

import java.text.ParseException;

/**
 * 获取loid认证状态
 */

class GetLoidAuthStateCommand implements OnuCommand {

    @Override
    public <V> V parse(String result) throws ParseException {
        LoidAuthStatus loidAuthStatus = new LoidAuthStatus();
        if (TextUtils.isEmpty(result)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] allData = result.split("\r\n");
        // FAIL_AUTH_INIT is the result when no state line is present.
        LoidAuthStatus.AuthStatus authStatus = LoidAuthStatus.AuthStatus.FAIL_AUTH_INIT;
        for (String str : allData) {
            if (str.contains("gpon Onu LoidState")) {
                String s = ParseUtil.extractFirstNumber(str);
                // GPON digits are tested from 0 to 5 with contains, so the lowest one present
                // decides: a returned "13" gives SUCCESS and "10" gives FAIL_AUTH_INIT. A number
                // with none of them keeps the previous value.
                if (s.contains("0")) //   (loid认证初始化 ,GPON产品需要)
                    authStatus = LoidAuthStatus.AuthStatus.FAIL_AUTH_INIT;
                else if (s.contains("1"))//(loid 认证成功    ,GPON产品需要 )
                    authStatus = LoidAuthStatus.AuthStatus.SUCCESS;
                else if (s.contains("2"))//(loid不存在认证失败    ,GPON产品需要 )
                    authStatus = LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_NOT_EXIST;
                else if (s.contains("3"))//(loid密码错误认证失败    ,GPON产品需要 )
                    authStatus = LoidAuthStatus.AuthStatus.FAIL_AUTH_PASSWORD_ERROR;
                else if (s.contains("4"))//(loid已存在不能认证和登记失败 ,GPON产品需要)
                    authStatus = LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_CONFLICT;
                else if (s.contains("5"))//(已登记成功，但没认证 ,GPON产品需要)
                    authStatus = LoidAuthStatus.AuthStatus.FAIL_AUTH_REGISTER_COMPLETE;
            } else if (str.contains("epon Onu LoidState")) {
                // For EPON only 0 means success; 1 and 2 both map to FAIL_AUTH_INIT, and other
                // numbers keep the previous value.
                String s = ParseUtil.extractFirstNumber(str);
                if (s.contains("0"))
                    authStatus = LoidAuthStatus.AuthStatus.SUCCESS;
                else if (s.contains("1"))
                    authStatus = LoidAuthStatus.AuthStatus.FAIL_AUTH_INIT;
                else if (s.contains("2"))
                    authStatus = LoidAuthStatus.AuthStatus.FAIL_AUTH_INIT;
            }
        }
        // Each state line overwrites authStatus, so the last GPON or EPON line in the reply
        // decides.
        loidAuthStatus.setAuthStatus(authStatus);
        return (V) loidAuthStatus;
    }

    @Override
    public String buildCommand(Object... params) {
        return "sendcmd 71 pondbg getloidinfo";
    }

    @Override
    public void registerCommand(OnuModuleManager moduleManager) {
        OnuDefaults entity = new ConsoleCommandRequest();
        entity.id = OnuCommandType.EG_GET_LOID_AUTH_STATE.ordinal();
        entity.name = OnuCommandType.EG_GET_LOID_AUTH_STATE.toString();
        entity.ponMask = 196608;
        entity.config = this;
        moduleManager.addItem(entity);
    }
}
