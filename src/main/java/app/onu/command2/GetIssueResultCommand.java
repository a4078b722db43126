/*
 * Queries X_CT-COM_UserInfo.Result with mdm getpv and converts the numeric code in the reply into
 * an ItmsStatus.IssueResult. Unlike the keyword parsers beside it, this scan never stops early, so
 * every numeric line is considered.
 */
package app.onu.command2;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;
import java.text.ParseException;

class GetIssueResultCommand implements OnuCommand {
    @Override
    public <V> V parse(String raw) throws ParseException {
        String arryStr[];
        if (!TextUtils.isEmpty(raw)) {
            arryStr = raw.split("\r\n");
        } else
            throw new ParseException("命令没有返回", 0);
        // Default when no line is a recognised number; code 99 maps to this same value.
        ItmsStatus.IssueResult state = ItmsStatus.IssueResult.ITMS_NOT_ISSUE_CONFIG;
        for (String item : arryStr) {
            item = item.trim();
            // Only lines that are all digits after trimming are parsed; text lines such as echoed
            // commands are skipped.
            if (ParseUtil.isDigits(item)) {
                switch (Integer.parseInt(item)) {
                    case 0:
                        state = ItmsStatus.IssueResult.ITMS_IS_ISSUING_CONFIG;
                        break;
                    case 1:
                        state = ItmsStatus.IssueResult.ITMS_ISSUED_SUCCESS;
                        break;
                    case 2:
                        state = ItmsStatus.IssueResult.ITMS_ISSUED_FAIL;
                        break;
                    case 99:
                        state = ItmsStatus.IssueResult.ITMS_NOT_ISSUE_CONFIG;
                        break;
                }
            }
        }
        return (V) state;
    }

    @Override
    public String buildCommand(Object... params) {
        return "mdm getpv InternetGatewayDevice.X_CT-COM_UserInfo.Result";
    }

    @Override
    public void registerCommand(OnuModuleManager moduleManager) {
        if (null != moduleManager) {
            CommandRequest command = new CommandRequest();
            command.id = CommandCode.EG_GET_TR069_STATUS_ISSUERESULT.ordinal();
            command.name = CommandCode.EG_GET_TR069_STATUS_ISSUERESULT.toString();
            command.ponMask = 196608;
            command.config = this;
            moduleManager.addItem(command);
        }
    }
}
