/*
 * Fetches the LOID and password used for PON authentication. buildCommand picks the EPON or GPON
 * table from the PON type held by the OnuState singleton. parse copies the values of the LOID and
 * Password lines into a LoidAuthInfo.
 */
package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import onu.device.OnuState;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;

import java.text.ParseException;

/** 获取Loid认证信息的命令 */
class LoidAuthInfoCmd implements OnuCommand {

  /** 注册获取Loid认证信息的命令 */
  @Override
  public void registerCommand(OnuModuleManager mOnuModuleManager) {
    if (mOnuModuleManager != null) {
      OnuDefaults mOnuDefaults = new ResultMessages();
      mOnuDefaults.id = CommandId.EG_GET_XPON_LOID_AUTH_INFO.ordinal();
      mOnuDefaults.name = CommandId.EG_GET_XPON_LOID_AUTH_INFO.toString();
      mOnuDefaults.ponMask = 0x30000;
      mOnuDefaults.timeout = 17 * 1000;
      mOnuDefaults.timeout = 17 * 1000;
      mOnuDefaults.config = this;
      mOnuModuleManager.addItem(mOnuDefaults);
    }
  }

  /** 拼接获取Loid Auth信息的命令 */
  @Override
  public String buildCommand(Object... cmdArg) {
    // Any PON type other than EPON falls back to GPON, giving "tcapi show GPON_LOIDAuth".
    String ponType = OnuState.getInstance().getPonType() == OnuConst.PonType.EPON ? "EPON" : "GPON";
    return String.format("tcapi show %s_LOIDAuth", ponType);
  }

  /** 解析获取Loid Auth信息 */
  @Override
  public <V> V parse(String data) throws ParseException {
    LoidAuthInfo mInfo = new LoidAuthInfo();
    if (TextUtils.isEmpty(data)) {
      throw new ParseException("命令没有返回", 0);
    }
    String[] tempString = data.split("\r\n");
    if (tempString.length > 0) {
      for (String str : tempString) {
        // Both the plain keys and the 0-suffixed keys are accepted. If several matching lines
        // appear, the last one wins, since each setter call overwrites the earlier value. Lines
        // with neither key are ignored.
        if (str.contains("LOID=") || str.contains("LOID0=")) {
          mInfo.setLoid(ParseUtil.splitValueOrEmpty(str, "="));
        } else if (str.contains("Password=") || str.contains("Password0=")) {
          mInfo.setPassword(ParseUtil.splitValueOrEmpty(str, "="));
        }
      }
    }
    // If no line matches, the LoidAuthInfo comes back with neither setter called, and no exception
    // is thrown.
    return (V) (mInfo);
  }
}
