/*
 * Contract for one console command: building its text, parsing the reply, and registering itself
 * with a manager.
 */
package app.onu.acs.config;

import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

public interface OnuCommand {

    <V> V parse(String response) throws ParseException;

    String buildCommand(Object... args);

    void registerCommand(OnuModuleManager manager);
}
