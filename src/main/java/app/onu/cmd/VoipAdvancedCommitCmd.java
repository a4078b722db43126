/*
 * Applies the VoIPAdvanced settings on the device by sending "tcapi commit VoIPAdvanced",
 * registered as EG_SET_VOIPADVANCED_COMMIT. It needs no arguments and leaves reading the reply to
 * CommandUtils.parseHashPrompt.
 */
package app.onu.cmd;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

/** 生效语音高级参数 */
class VoipAdvancedCommitCmd implements OnuCommand {

  /** 注册生效语音命令 */
  @Override
  public void registerCommand(OnuModuleManager mOnuModuleManager) {
    if (mOnuModuleManager != null) {
      OnuDefaults mOnuDefaults = new ResultMessages();
      mOnuDefaults.id = CommandId.EG_SET_VOIPADVANCED_COMMIT.ordinal();
      mOnuDefaults.name = CommandId.EG_SET_VOIPADVANCED_COMMIT.toString();
      mOnuDefaults.ponMask = 0x30000;
      mOnuDefaults.timeout = 17 * 1000;
      mOnuDefaults.config = this;
      mOnuModuleManager.addItem(mOnuDefaults);
    }
  }

  /** 拼接生效语音命令 */
  @Override
  public String buildCommand(Object... cmdArgs) {
    // The text is fixed; any cmdArgs passed in are ignored.
    return "tcapi commit VoIPAdvanced";
  }

  /** 解析生效语音高级参数命令的返回值 */
  @Override
  public <V> V parse(String data) throws ParseException {
    return CommandUtils.parseHashPrompt(data);
  }

}
