package app.transport.frame;

/**
 * Which RFCOMM socket BluetoothSession opens.
 */
final class CommandId {
    private CommandId() {
    }

    /**
     * The module is paired before it is used, so the authenticated, encrypted socket is opened.
     */
    static boolean useSecureRfcomm() {
        return true;
    }
}
