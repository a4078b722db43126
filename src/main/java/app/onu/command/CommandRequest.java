/*
 * Request record that each command here fills and hands to the manager. Its constructor preloads
 * values with the " > " separator, and its static texts serve as reply markers for the parse
 * helpers.
 */
package app.onu.command;

import app.onu.acs.config.OnuDefaults;

/**
 * ONU公用基础结构
 */
final class CommandRequest extends OnuDefaults {
    final static String SUCCESS_TEXT = "SUCCESS";
    final static String FAIL_TEXT = "FAIL";
    final static String SEPARATOR  = " > ";

    public CommandRequest(){
        this.values = new String[]{SEPARATOR};
    }

}
