/*
 * Sends one command string on a separate thread that the constructor starts at maximum priority;
 * that thread makes a single owner.comm.sendCommand call and then ends.
 */
package DorsaRo;

final class CommandWriter
        implements Runnable {

    private final ProgramTransfer owner;
    private String command;

    CommandWriter(final ProgramTransfer transfer, String cmd) {
        owner = transfer;
        command = cmd;
        final Thread thread = new Thread(this, "Wrt Cmd Thread");
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    public final void run() {
        owner.comm.sendCommand(command);
    }
}
