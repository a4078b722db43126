/*
 * Commits the VoIPH248 node with a fixed tcapi commit line that ignores its arguments, and reads
 * the reply through TcapiResultParser.parseHashResult.
 */
package app.onu.command3;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

/**
 * 提交VoIPH248配置
 */
/*package*/
class VoipH248Commit implements OnuCommand {

    @Override
    public <V> V parse(String atOutput) throws ParseException {

        // The raw output, empty or not, goes straight to the shared parser.
        return TcapiResultParser.parseHashResult(atOutput);
    }

    @Override
    public String buildCommand(Object... args) {
        // No save line follows, so this command only commits; the DHCP setter, by contrast, ends
        // with tcapi save.
        return "tcapi commit VoIPH248";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null != manager) {
            OnuDefaults onuDefaults = new DefaultResultCommand();
            // id takes the CommandId ordinal, so reordering CommandId changes it.
            onuDefaults.id = CommandId.EG_SET_VOIDH248_COMMIT.ordinal();
            onuDefaults.name = CommandId.EG_SET_VOIDH248_COMMIT.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
