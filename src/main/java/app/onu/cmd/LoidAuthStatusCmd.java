/*
 * Queries the LOID authentication state and turns it into a LoidAuthStatus. buildCommand makes the
 * same EPON/GPON table choice from OnuState as the LOID info query, and logs the command before
 * returning it. parse reads each AuthStatus line and lets a later ErrorCode line refine a status
 * of 2 into a specific failure reason. The PON type is read again inside parse, so the EPON branch
 * follows the type at parse time.
 */
package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import onu.device.OnuState;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.util.SenterLog;

import java.text.ParseException;

class LoidAuthStatusCmd implements OnuCommand {

  private final String tag = LoidAuthStatusCmd.class.getName().toString();

  /** 注册获取loid状态的命令 */
  @Override
  public void registerCommand(OnuModuleManager mOnuModuleManager) {
    if (mOnuModuleManager != null) {
      OnuDefaults mOnuDefaults = new ResultMessages();
      mOnuDefaults.id = CommandId.EG_GET_XPON_LOID_AUTH_STATUS.ordinal();
      mOnuDefaults.name = CommandId.EG_GET_XPON_LOID_AUTH_STATUS.toString();
      mOnuDefaults.ponMask = 0x30000;
      mOnuDefaults.timeout = 17 * 1000;
      mOnuDefaults.timeout = 17 * 1000;
      mOnuDefaults.config = this;
      mOnuModuleManager.addItem(mOnuDefaults);
    }
  }

  /** 获取获取loid状态命令 */
  @Override
  public String buildCommand(Object... cmdArg) {
    String ponType = OnuState.getInstance().getPonType() == OnuConst.PonType.EPON ? "EPON" : "GPON";
    SenterLog.info(tag, String.format("tcapi show %s_LOIDAuth", ponType));
    return String.format("tcapi show %s_LOIDAuth", ponType);
  }

  /** 获取loid状态的命令解析 */
  @Override
  public <V> V parse(String data) throws ParseException {
    LoidAuthStatus mStatus = new LoidAuthStatus();
    if (TextUtils.isEmpty(data)) {
      throw new ParseException("命令没有返回", 0);
    }
    String[] tempString = data.split("\r\n");
    if (tempString.length > 0) {
      // 最近一次解析到的AuthStatus值，ErrorCode仅在其为2时生效
      String code = "";
      // Each accepted line replaces the status set before it, so the last one set is what gets
      // returned.
      for (String str : tempString) {
        LoidAuthStatus.AuthStatus m = null;
        if (str.contains("AuthStatus")) {
          String mAuthStatus = ParseUtil.splitValueOrEmpty(str, "=");
          code = mAuthStatus;
          // Matching is by substring, tested from 0 up to 4, so a value holding several digits
          // takes the first one tested; e.g. "10" matches "0" and gives FAIL_AUTH_INIT. A value
          // with none of these digits is skipped and leaves the status unchanged.
          if (mAuthStatus.contains("0")) {
            m = LoidAuthStatus.AuthStatus.FAIL_AUTH_INIT;
          } else if (mAuthStatus.contains("1")) {
            m = LoidAuthStatus.AuthStatus.SUCCESS;
          } else if (mAuthStatus.contains("2")) {
            // A status of 2 is a plain FAIL on EPON; on any other PON type it is read as LOID not
            // found.
            if (OnuState.getInstance().getPonType() == OnuConst.PonType.EPON) {
              m = LoidAuthStatus.AuthStatus.FAIL;
            } else {
              m = LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_NOT_EXIST;
            }
          } else if (mAuthStatus.contains("3")) {
            m = LoidAuthStatus.AuthStatus.FAIL_AUTH_PASSWORD_ERROR;
          } else if (mAuthStatus.contains("4")) {
            m = LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_CONFLICT;
          } else {
            continue;
          }
          mStatus.setAuthStatus(m);
        } else if (str.contains("ErrorCode")) {
          String errorCode = ParseUtil.splitValueOrEmpty(str, "=");
          // ErrorCode only counts once an AuthStatus containing 2 has been seen. Then 1, 2 and 3
          // map to LOID not found, password error and LOID conflict, overriding the earlier
          // status. E.g. AuthStatus=2 followed by ErrorCode=2 on EPON gives
          // FAIL_AUTH_PASSWORD_ERROR instead of FAIL.
          if (code.contains("2")) {
            if (errorCode.contains("1")) {
              m = LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_NOT_EXIST;
            } else if (errorCode.contains("2")) {
              m = LoidAuthStatus.AuthStatus.FAIL_AUTH_PASSWORD_ERROR;
            } else if (errorCode.contains("3")) {
              m = LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_CONFLICT;
            } else {
              continue;
            }
            mStatus.setAuthStatus(m);
          }
        }
      }
    }
    return (V) (mStatus);
  }
}
