/* Stand-in for the device vendor's SDK (not served): called members only. */
package com.jieli.lib.stream.tools;

public class CommandHub {
    private static final CommandHub INSTANCE = new CommandHub();

    public static CommandHub getInstance() {
        return INSTANCE;
    }

    public boolean isActive() {
        return false;
    }

    public void requestStatus(String type, String cmd) {
    }

    public void sendCommand(String type, String cmd, String param) {
    }
}
