package app.onu.command2;

import app.onu.acs.config.OnuDefaults;

final class CommandRequest extends OnuDefaults {
    static final String SEPARATOR = " > ";
    static final String SUCCESS_TEXT = "SUCCESS";
    static final String FAIL_TEXT = "FAIL";

    public CommandRequest() {
        // Every registered item starts with values holding only SEPARATOR.
        values = new String[]{SEPARATOR};
    }
}
