/*
 * Holds the shared reply texts. Every command built from it starts with two expected output
 * strings as its values: the "# " prompt and the restore-default success text.
 */
package app.onu.command3;

import app.onu.acs.config.OnuDefaults;

final class DefaultResultCommand extends OnuDefaults {
    static final String SUCCESS_TEXT = "SUCCESS";
    static final String FAIL_TEXT = "FAIL";
    static final String UNKNOWN_ERROR_TEXT = "unknown error";
    static final String PROMPT_TEXT = "# ";
    private static final String RESTORE_DEFAULT_SUCCESS_TEXT = "restore default success";

    public DefaultResultCommand() {
        values = new String[]{PROMPT_TEXT, RESTORE_DEFAULT_SUCCESS_TEXT};
    }
}
