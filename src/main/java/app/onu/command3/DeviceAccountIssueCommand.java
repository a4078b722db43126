/*
 * Reads the deviceAccount_Entry node and turns its registerStatus and registerResult lines into an
 * ItmsStatus.IssueResult. buildCommand takes no arguments. parse first scans the reply line by
 * line for the two numbers, then maps the pair to one result.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;

import java.text.ParseException;

class DeviceAccountIssueCommand implements OnuCommand {

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parse(String output) throws ParseException {
        // This default is kept when the pair of codes matches no known case.
        ItmsStatus.IssueResult issueResult = ItmsStatus.IssueResult.ITMS_NOT_ISSUE_CONFIG;

        if (TextUtils.isEmpty(output))
            throw new ParseException("命令没有返回", 0);

        int registerStatus = 99, registerResult = 99;
        // Lines are split on \r\n only. A registerResult line ends the scan, so a registerStatus
        // line after it is never read. A number too large for an int makes parseInt throw
        // NumberFormatException.
        for (String line : output.split("\r\n")) {
            if (TextUtils.isEmpty(line))
                continue;
            if (line.contains("registerStatus")) {
                String str = ParseUtil.extractFirstNumber(line);
                if (!TextUtils.isEmpty(str))
                    registerStatus = Integer.parseInt(str);
            } else if (line.contains("registerResult")) {
                String str = ParseUtil.extractFirstNumber(line);
                if (!TextUtils.isEmpty(str))
                    registerResult = Integer.parseInt(str);
                break;
            }
        }
        // 99 means no value was reported; unknown statuses count as failed
        switch (registerStatus) {
            // Under status 0, result 0, 1 or 2 gives issuing, success or fail. Any other result,
            // such as 99 when none was read, keeps ITMS_NOT_ISSUE_CONFIG.
            case 0:
                switch (registerResult) {
                    case 0:
                        issueResult = ItmsStatus.IssueResult.ITMS_IS_ISSUING_CONFIG;
                        break;
                    case 1:
                        issueResult = ItmsStatus.IssueResult.ITMS_ISSUED_SUCCESS;
                        break;
                    case 2:
                        issueResult = ItmsStatus.IssueResult.ITMS_ISSUED_FAIL;
                        break;
                }
                break;
            case 99:
                break;
            // Status 5 counts as success only with result 0. Status 5 with result 1 falls through
            // and stays ITMS_NOT_ISSUE_CONFIG.
            case 5:
                switch (registerResult) {
                    case 0:
                        issueResult = ItmsStatus.IssueResult.ITMS_ISSUED_SUCCESS;
                        break;
                }
                break;
            default:
                issueResult = ItmsStatus.IssueResult.ITMS_ISSUED_FAIL;
        }
        // Only the issue result slot is filled; the inform state and connection request slots are
        // null.
        return (V) new ItmsStatus(null, issueResult, null);

    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi show deviceAccount_Entry";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults itemDefaults = new DefaultResultCommand();
            {
                itemDefaults.id = CommandId.EG_GET_ENTRY_DEVICE_ACCOUNT.ordinal();
                itemDefaults.name = CommandId.EG_GET_ENTRY_DEVICE_ACCOUNT.toString();
                itemDefaults.ponMask = 196608;
                itemDefaults.timeout = 17000;
                itemDefaults.config = this;
            }
            manager.addItem(itemDefaults);
        }
    }
}
