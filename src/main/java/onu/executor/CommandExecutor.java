package onu.executor;

import app.onu.acs.config.OnuDefaults;
import app.transport.ExtendedConnection;
import core.device.module.onu.connection.session.OnuSession;

import java.io.IOException;
import java.text.ParseException;

/**
 * Runs one command item on the session's link: writes its text, reads until one of its end
 * markers or its timeout, and parses the reply.
 */
public class CommandExecutor {
    private final OnuSession session;

    public CommandExecutor(OnuSession session) {
        this.session = session;
    }

    /**
     * Synchronized: the idle heartbeat runs on another thread than the module calls. A reply the
     * command can't parse is reported as an IOException.
     */
    public synchronized <V> V execute(OnuDefaults item, Object... args) throws IOException, InterruptedException {
        ExtendedConnection channel = session.getChannel();
        channel.writeString(item.config.buildCommand(args));
        String reply = channel.readUntilMarker(item.timeout, item.values);
        try {
            return item.config.parse(reply);
        } catch (ParseException e) {
            throw new IOException(item.name + ": " + e.getMessage(), e);
        }
    }
}
