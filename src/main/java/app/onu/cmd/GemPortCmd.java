package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.util.SenterLog;

import java.text.ParseException;

/** 获取Gem port的命令 */
final class GemPortCmd implements OnuCommand {

  /** 注册获取Gem Port的命令 */
  @Override
  public void registerCommand(OnuModuleManager mOnuModuleManager) {
    if (mOnuModuleManager != null) {
      OnuDefaults mOnuDefaults = new ResultMessages();
      mOnuDefaults.id = CommandId.EG_GET_GEMPORT.ordinal();
      mOnuDefaults.name = CommandId.EG_GET_GEMPORT.toString();
      mOnuDefaults.ponMask = 0x30000;
      mOnuDefaults.timeout = 17 * 1000;
      mOnuDefaults.config = this;
      mOnuModuleManager.addItem(mOnuDefaults);
    }
  }

  /** 拼接获取Gem Port的命令 */
  @Override
  public String buildCommand(Object... cmdArgs) {
    return "ponmgr gpon get gemport";
  }

  /** 解析获取Gem Port命令返回值 */
  @Override
  public <V> V parse(String data) throws ParseException {

    SenterLog.debug("CmdEGGetGEMPORT", data);
    if (TextUtils.isEmpty(data)) {
      throw new ParseException("命令没有返回", 0);
    }

    // 获取GemPort，多个以逗号分隔
    String gemPort = "";
    for (String str : data.split("\r\n")) {
      if (TextUtils.isEmpty(str)) {
        continue;
      }
      if (str.contains("GEM Port:")) {

        // Takes the text from the GEM Port: label up to the first comma, so "GEM Port: 12, ..."
        // gives "12". With no comma after the label, the text runs to the end of the line.
        int start = str.indexOf("GEM Port:");
        int end = str.indexOf(",", start);
        String temp = str.substring(start, end < 0 ? str.length() : end);
        // Ports are joined in line order, for example "12, 13". The result is "" when no line
        // matches.
        if (gemPort.length() == 0) {
          gemPort = ParseUtil.extractFirstNumber(temp);
        } else {
          gemPort += ", " + ParseUtil.extractFirstNumber(temp);
        }
      }
    }
    return (V) (gemPort);
  }

}
