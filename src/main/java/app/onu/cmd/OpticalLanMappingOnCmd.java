/*
 * Turns on the mapping of the optical port to a LAN port, the counterpart of the off command,
 * registered under EG_SET_OPTICAL_MAPPING_TO_LAN_ON.
 */
package app.onu.cmd;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

/** 设置光口映射LAN口命令的类--ON */
class OpticalLanMappingOnCmd implements OnuCommand {

  /** 注册设置光口映射LAN口的命令 */
  @Override
  public void registerCommand(OnuModuleManager mOnuModuleManager) {
    if (mOnuModuleManager != null) {
      OnuDefaults mOnuDefaults = new ResultMessages();
      mOnuDefaults.id = CommandId.EG_SET_OPTICAL_MAPPING_TO_LAN_ON.ordinal();
      mOnuDefaults.name = CommandId.EG_SET_OPTICAL_MAPPING_TO_LAN_ON.toString();
      mOnuDefaults.ponMask = 0x30000;
      mOnuDefaults.timeout = 17 * 1000;
      mOnuDefaults.config = this;
      mOnuModuleManager.addItem(mOnuDefaults);
    }
  }

  @Override
  public String buildCommand(Object... cmdArgs) {
    // The trailing 15 is fixed in the text; cmdArgs are ignored, so callers cannot change it.
    return "sys wan2lan on 15";
  }

  @Override
  public <V> V parse(String data) throws ParseException {
    // The reply is handled the same way as for the off command, through
    // CommandUtils.parseHashPrompt.
    return CommandUtils.parseHashPrompt(data);
  }
}
