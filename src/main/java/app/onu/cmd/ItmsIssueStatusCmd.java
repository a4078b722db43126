/*
 * Reads the ITMS configuration issue state. buildCommand asks for "tcapi show
 * deviceAccount_Entry", and parse pulls the registerStatus and registerResult numbers out of the
 * reply and maps the pair to an ItmsStatus.IssueResult. registerCommand files the command under
 * the EG_GET_ENTRY_DEVICE_ACCOUNT id, with this object as its config.
 */
package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;

import java.text.ParseException;

class ItmsIssueStatusCmd implements OnuCommand {
  @Override
  public void registerCommand(OnuModuleManager mOnuModuleManager) {
    if (mOnuModuleManager != null) {
      OnuDefaults mOnuDefaults = new ResultMessages();
      mOnuDefaults.id = CommandId.EG_GET_ENTRY_DEVICE_ACCOUNT.ordinal();
      mOnuDefaults.name = CommandId.EG_GET_ENTRY_DEVICE_ACCOUNT.toString();
      mOnuDefaults.ponMask = 0x30000;
      mOnuDefaults.timeout = 17 * 1000;
      mOnuDefaults.config = this;
      mOnuModuleManager.addItem(mOnuDefaults);
    }
  }

  /**
   * 获取ITMS下发状态
   *
   * @param cmdArgs 命令行参数
   * @return 获取ITMS下发状态的命令
   */
  @Override
  public String buildCommand(Object... cmdArgs) {
    return "tcapi show deviceAccount_Entry";
  }

  @Override
  public <V> V parse(String data) throws ParseException {
    ItmsStatus.IssueResult m_result = ItmsStatus.IssueResult.ITMS_NOT_ISSUE_CONFIG;
    if (TextUtils.isEmpty(data)) {
      throw new ParseException("命令没有返回", 0);
    }
    // 99 stands for a field that was not found or held no digits; the switch below maps the pair
    // 99/99 to not issued.
    int registerStatus = 99;
    int registerResult = 99;
    for (String str : data.split("\r\n")) {
      if (TextUtils.isEmpty(str)) {
        continue;
      }
      // Only the first number on the line counts, so "registerStatus=0" gives 0. A registerStatus
      // line that comes after the first registerResult line is never read, because the loop stops
      // there.
      if (str.contains("registerStatus")) {
        String result = ParseUtil.extractFirstNumber(str);
        if (!TextUtils.isEmpty(result)) {
          registerStatus = Integer.parseInt(result);
        }
      } else if (str.contains("registerResult")) {
        String result = ParseUtil.extractFirstNumber(str);
        if (!TextUtils.isEmpty(result)) {
          registerResult = Integer.parseInt(result);
        }
        // 遇到第一行registerResult即结束解析
        break;
      }
    }

    // Traced cases: status 0 with result 1 gives ISSUED_SUCCESS, and status 5 with result 0 also
    // gives success. Any status other than 0, 5 or 99 gives ISSUED_FAIL, whatever the result. A
    // pair with no matching inner case keeps the starting NOT_ISSUE_CONFIG value; e.g. status 0
    // with result 3.
    switch (registerStatus) {
    case 0:
      switch (registerResult) {
      case 0:
        m_result = ItmsStatus.IssueResult.ITMS_IS_ISSUING_CONFIG;
        break;
      case 1:
        m_result = ItmsStatus.IssueResult.ITMS_ISSUED_SUCCESS;
        break;
      case 2:
        m_result = ItmsStatus.IssueResult.ITMS_ISSUED_FAIL;
        break;

      case 99:
        m_result = ItmsStatus.IssueResult.ITMS_NOT_ISSUE_CONFIG;
        break;
      default:
        break;
      }
      break;
    case 5:
      switch (registerResult) {
      case 0:
        m_result = ItmsStatus.IssueResult.ITMS_ISSUED_SUCCESS;
        break;
      default:
        break;
      }
      break;
    case 99:
      switch (registerResult) {
      case 99:
        m_result = ItmsStatus.IssueResult.ITMS_NOT_ISSUE_CONFIG;
        break;
      default:
        break;
      }
      break;

    default:
      m_result = ItmsStatus.IssueResult.ITMS_ISSUED_FAIL;
      break;
    }
    // Only the issue result is filled; the other two constructor arguments are passed as null.
    return (V) (new ItmsStatus(null, m_result, null));
  }
}
