/*
 * Switches off the mapping of the optical port to a LAN port by sending the fixed text "sys
 * wan2lan off". It is registered under EG_SET_OPTICAL_MAPPING_TO_LAN_OFF with this object as its
 * config. Any cmdArgs are ignored, and the reply is handed to CommandUtils.parseHashPrompt, as in
 * the other set commands here.
 */
package app.onu.cmd;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

/** 设置光口映射LAN口的命令--OFF */
class OpticalLanMappingOffCmd implements OnuCommand {

  /** 注册与解绑光口映射的LAN口命令 */
  @Override
  public void registerCommand(OnuModuleManager mOnuModuleManager) {
    if (mOnuModuleManager != null) {
      OnuDefaults mOnuDefaults = new ResultMessages();
      mOnuDefaults.id = CommandId.EG_SET_OPTICAL_MAPPING_TO_LAN_OFF.ordinal();
      mOnuDefaults.name = CommandId.EG_SET_OPTICAL_MAPPING_TO_LAN_OFF.toString();
      mOnuDefaults.ponMask = 0x30000;
      mOnuDefaults.timeout = 17 * 1000;
      mOnuDefaults.config = this;
      mOnuModuleManager.addItem(mOnuDefaults);
    }
  }

  /** 拼接与解绑光口映射的LAN口命令 */
  @Override
  public String buildCommand(Object... cmdArgs) {
    return "sys wan2lan off";
  }

  /** 解析设置光口映射LAN口的命令返回值 */
  @Override
  public <V> V parse(String data) throws ParseException {

    return CommandUtils.parseHashPrompt(data);
  }
}
