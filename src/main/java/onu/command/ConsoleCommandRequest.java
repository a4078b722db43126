package onu.command;

import app.onu.acs.config.OnuDefaults;

final class ConsoleCommandRequest extends OnuDefaults {
    public static final String SUCCESS_TEXT = "success";
    public static final String FAILED_TEXT = "failed";
    public static final String PROMPT_TEXT = "/ #";

    /**
     * Every request starts with the shell prompt as its only expected value.
     */
    public ConsoleCommandRequest() {
        this.values = new String[]{ PROMPT_TEXT};
    }
}
