/*
 * Sets the H.248 SBMG controller port from a VoIP bean. buildCommand formats a "tcapi set
 * VoIPH248_Common SBMediaGatewayControlerPort" line with the port number, and parse reads the
 * reply through CommandUtils.parseHashPrompt. It is registered as
 * EG_SET_VOIPH248_SBMGCONTROLER_PORT.
 */
package app.onu.cmd;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

/** 设置H.248 SBMG控制器端口号的命令 */
class VoipSbmgPortCmd implements OnuCommand {

  /** 注册设置端口号的命令 */
  @Override
  public void registerCommand(OnuModuleManager mOnuModuleManager) {
    if (mOnuModuleManager != null) {
      OnuDefaults mOnuDefaults = new ResultMessages();
      mOnuDefaults.id = CommandId.EG_SET_VOIPH248_SBMGCONTROLER_PORT.ordinal();
      mOnuDefaults.name = CommandId.EG_SET_VOIPH248_SBMGCONTROLER_PORT.toString();
      mOnuDefaults.ponMask = 0x30000;
      mOnuDefaults.timeout = 1000 * 17;
      mOnuDefaults.config = this;
      mOnuModuleManager.addItem(mOnuDefaults);
    }
  }

  /** 拼接设置端口号命令 */
  @Override
  public String buildCommand(Object... cmdArgs) {
    // 获取Voip实例
    Object[] objs = ParseUtil.requireMinArgs(1, cmdArgs);
    // The first argument must be a VoIP: another type fails here with ClassCastException, and null
    // fails just below with IllegalStateException.
    VoIP voip = (VoIP) objs[0];
    if (voip == null) {
      throw new IllegalStateException();
    }
    // %d needs an integer value; e.g. port 2944 yields "tcapi set VoIPH248_Common
    // SBMediaGatewayControlerPort 2944".
    return String.format("tcapi set VoIPH248_Common SBMediaGatewayControlerPort %d",
        voip.getVoIPH248SBMGControlerPort());
  }

  /** 解析设置端口的命令返回值 */
  @Override
  public <V> V parse(String data) throws ParseException {
    return CommandUtils.parseHashPrompt(data);
  }
}
