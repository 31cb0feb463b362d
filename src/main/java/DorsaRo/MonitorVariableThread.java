/*
 * Background poller that repeatedly reads data from the connected device through the owning
 * ProgramTransfer and feeds the monitor window, choosing what to read from the monitor frame's
 * mode. The thread starts in the constructor. It runs until stopRequested is set or the owner's
 * aborted flag appears, and in the latter case it hides the simulator and monitor windows and
 * turns monitoring off. Each pass ends with a 200 ms pause.
 */
package DorsaRo;

final class MonitorVariableThread implements Runnable {
    private TL50 mainFrame;
    /**
     * Declared volatile so that a stop request written by another thread is seen by the loop.
     */
    volatile boolean stopRequested;
    Thread thread;
    private final ProgramTransfer owner;

    MonitorVariableThread(ProgramTransfer owner, TL50 mainFrame) {
        this.owner = owner;
        this.stopRequested = false;
        this.mainFrame = mainFrame;
        this.thread = new Thread(this, "MonViewVariable Thread");
        this.thread.setPriority(Thread.NORM_PRIORITY);
        this.thread.start();
    }

    public final void run() {
        while(!this.stopRequested) {
            // Abort wins over every mode: the windows are hidden, monitoring is turned off and the
            // thread ends.
            if (this.owner.aborted) {
                TL50.simulatorWindow.setVisible(false);
                this.owner.setMonitoring(false);
                TL50.monitorFrame.setVisible(false);
                return;
            }

            if (TL50.monitorFrame.mode == 0) {
                String reply;
                if (!this.owner.aborted) {
                    // aborted is checked again before each device call, because it can change
                    // while the loop runs.
                    reply = this.owner.comm.sendCommand("RR05120008");
                    // A blank reply means no data arrived, and the time, date and day texts keep
                    // their previous values.
                    if (!reply.equals(Resources.blankText)) {
                        try {
                            // The reply is read as 4-hex-digit fields. Those at offsets 4, 8 and
                            // 12, joined with colons, form the time text, and those at 20, 24 and
                            // 28, joined with slashes, form the date text. For example, "000C"
                            // parses to 12. A reply that is too short throws
                            // StringIndexOutOfBoundsException, which is caught below and only
                            // printed.
                            String text = "" + DeviceState.parseHex4(reply.substring(4, 8)) + ":" + DeviceState.parseHex4(reply.substring(8, 12)) + ":" + DeviceState.parseHex4(reply.substring(12, 16));
                            TL50.monitorFrame.canvas.setTimeText(text);
                            text = "" + DeviceState.parseHex4(reply.substring(20, 24)) + "/" + DeviceState.parseHex4(reply.substring(24, 28)) + "/" + DeviceState.parseHex4(reply.substring(28, 32));
                            TL50.monitorFrame.canvas.setDateText(text);
                            int day = DeviceState.parseHex4(reply.substring(32, 36));
                            // Only day numbers 1 to 7 index dayNames, through day−1. Any other
                            // value leaves the day text unchanged.
                            if (day >= 1 && day <= 7) {
                                text = "" + TL50.monitorFrame.dayNames[day - 1] + " (" + day + ")";
                                TL50.monitorFrame.canvas.setDayText(text);
                            }
                        } catch (Exception e) {
                            System.out.println("Exception at monDateTime:" + e);
                        }
                    }
                }

                if (!this.owner.aborted) {
                    this.owner.readVariables();
                }
            } else {
                // Modes 1 and 2 read data blocks and labels. Mode 3 reads registers only while
                // bitPage is 1, and any other mode reads nothing.
                if (TL50.monitorFrame.mode == 1) {
                    if (!this.owner.aborted) {
                        this.owner.readDataBlocks();
                    }
                } else if (TL50.monitorFrame.mode == 2) {
                    if (!this.owner.aborted) {
                        this.owner.readLabels();
                    }
                } else if (TL50.monitorFrame.mode == 3 && TL50.monitorFrame.bitPage == 1 && !this.owner.aborted) {
                    this.owner.readRegisters();
                }

                // Checked before the canvas refresh so that a stop request made during a read ends
                // the thread without touching the window again.
                if (this.stopRequested) {
                    return;
                }

                TL50.monitorFrame.canvas.refreshStatus();
            }

            try {
                // The 200 ms sleep limits polling to about five passes a second. An interruption
                // is reported in a dialog, and the loop continues.
                Thread.sleep(200L);
            } catch (Exception e) {
                ExceptionDialogs.showException(this.mainFrame, "Exception at MonVV", e.toString());
            }
        }
    }
}
