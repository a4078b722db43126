/*
 * Default result settings for the ONU commands: each instance starts with its values array holding
 * the "# " prompt prefix and the restore-default success text.
 */
package app.onu.cmd;

import app.onu.acs.config.OnuDefaults;

final class ResultMessages extends OnuDefaults {

    static final String successMessage = "SUCCESS";
    static final String failMessage = "FAIL";
    static final String unknownErrorMessage = "unknown error";
    static final String promptPrefix = "# ";
    private static final String restoreDefaultMessage = "restore default success";

    public ResultMessages() {
        values = new String[]{promptPrefix, restoreDefaultMessage};
    }
}
