package DorsaRo;

final class CommandWriter
        implements Runnable {

    private final ProgramTransfer owner;
    private String command;

    CommandWriter(final ProgramTransfer sendObject, String cmd) {
        owner = sendObject;
        command = cmd;
        final Thread th;
        (th = new Thread(this, "Wrt Cmd Thread")).setPriority(Thread.MAX_PRIORITY);
        th.start();
    }

    public final void run() {
        owner.comm.sendCommand(command);
    }
}
