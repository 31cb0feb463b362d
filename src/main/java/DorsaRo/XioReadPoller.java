/*
 * Runs a background poll loop for a ProgramTransfer. About every 200 ms it sends one batch of six
 * commands through owner.comm, decodes each reply into TL50.plcState, and refreshes the simulator,
 * ladder and monitor views. A failed batch or the owner's aborted flag ends the thread. Every
 * other completed cycle also asks the owner to check status. Setting stopRequested ends the loop
 * between cycles.
 */
package DorsaRo;

final class XioReadPoller implements Runnable {
    Thread thread;
    /**
     * Volatile, so a stop request from another thread is seen at the next loop test; a cycle
     * already in progress still completes.
     */
    volatile boolean stopRequested;
    private final ProgramTransfer owner;

    XioReadPoller(final ProgramTransfer owner) {
	this.owner = owner;
	stopRequested = false;
	// The thread starts in the constructor, so polling begins as soon as the object is created.
	thread = new Thread(this,"ReadXio Thread");
	thread.setPriority(Thread.NORM_PRIORITY + 2);
	thread.start();
    }
    private String response;
    public final void run() {
	// aborted is cleared on start; if it is set later, the thread shuts the simulator down and
	// ends after its next sleep.
	owner.aborted = false;
	int firstShown, lastShown;
	int count = 0;
	String[] commands = new String[10];
	String[] replies = new String[10];
	while (!stopRequested) {
	    try{ Thread.sleep(200); } catch (Exception _ex) { }
	    if (owner.aborted) {
		TL50.simulatorWindow.shutDown();
		return;
	    }
	    int commandIndex = 0;
	    // Reply slots follow command order: 0 XA, 1 Xm, 2 Xu, 3 XB, 4 XVI, 5 RN. The decoding
	    // below depends on this order.
	    commands[commandIndex++] = owner.comm.buildCommand("XA", owner.comm.plcNumber);
	    // Each visible range is a four-character string whose characters 0-1 and 2-3 are parsed by
	    // parseHex2 as the first and last rows shown; the whole string is also appended to the
	    // command.
	    String range = TL50.simulatorWindow.tables[1].content.visibleRange();
	    ProgramTransfer.parseHex2(range.substring(0, 2));
	    ProgramTransfer.parseHex2(range.substring(2, 4));
	    commands[commandIndex++] = owner.comm.buildCommand("Xm"+range, owner.comm.plcNumber);
	    range = TL50.simulatorWindow.tables[2].content.visibleRange();
	    firstShown = ProgramTransfer.parseHex2(range.substring(0, 2));
	    lastShown = ProgramTransfer.parseHex2(range.substring(2, 4));
	    commands[commandIndex++] = owner.comm.buildCommand("Xu"+range, owner.comm.plcNumber);
	    commands[commandIndex++] = owner.comm.buildCommand("XB", owner.comm.plcNumber);
	    commands[commandIndex++] = owner.comm.buildCommand("XVI", owner.comm.plcNumber);
	    commands[commandIndex++] = owner.comm.buildCommand("RN", owner.comm.plcNumber);
	    // Sends slots 0 to commandIndex - 1, that is all six, in one exchange.
	    boolean ok = owner.comm.exchangeBatch(commands, replies, 0, commandIndex - 1);
	    if (!ok) {
		// Only the first four replies are checked for Quit. A Quit clears the running state and
		// shows the no-reply error; any other failure marks the transfer aborted and shuts the
		// simulator down.
		for (int check = 0; check < 4; check++) {
		    if (replies[check].equals("Quit")) {
			TL50.plcState.setRunning(false);
			TL50.statusPanel.drawError(owner.noReply);
			return;
		    }
		}
		owner.aborted = true;
		TL50.simulatorWindow.shutDown();
		return;
	    }
	    // A missing reply restarts the cycle without the periodic display update
	    try {
		this.response = owner.comm.unwrapResponse(replies[0]);
		if (this.response.equals(owner.noReply)) {
		    continue;
		}
		// A reply with an unexpected prefix is skipped without aborting. XA and XB replies both go
		// to decodeBanks, flagged true and false respectively.
		if ((this.response.substring(0, 2)).equals("XA")) {
		    TL50.plcState.decodeBanks(this.response, true);
		    TL50.ladderEditor.drawArea.requestRedraw();
		    TL50.simulatorWindow.refreshTables();
		}
		this.response = owner.comm.unwrapResponse(replies[1]);
		if (this.response.equals(owner.noReply)) {
		    continue;
		}
		if ((this.response.substring(0, 1)).equals("X")) {
		    TL50.plcState.decodeTimerValues(firstShown, lastShown, this.response);
		    TL50.simulatorWindow.refreshTable(1);
		}
		this.response = owner.comm.unwrapResponse(replies[2]);
		if (this.response.equals(owner.noReply)) {
		    continue;
		}
		if ((this.response.substring(0, 1)).equals("X")) {
		    TL50.plcState.decodeCounterValues(firstShown, lastShown, this.response);
		    TL50.simulatorWindow.refreshTable(2);
		}
		this.response = owner.comm.unwrapResponse(replies[3]);
		if (this.response.equals(owner.noReply)) {
		    continue;
		}
		if ((this.response.substring(0, 2)).equals("XB")) {
		    TL50.plcState.decodeBanks(this.response, false);
		    TL50.ladderEditor.drawArea.requestRedraw();
		    TL50.simulatorWindow.refreshTables();
		}
		this.response = owner.comm.unwrapResponse(replies[4]);
		if (this.response.equals(owner.noReply)) {
		    continue;
		}
		if ((this.response.substring(0, 3)).equals("XVI")) {
		    TL50.plcState.decodeStatus(this.response);
		    TL50.simulatorWindow.refreshValues();
		    // The monitor canvas is refreshed only while its frame is visible.
		    if (TL50.monitorFrame.isVisible()) {
			TL50.monitorFrame.canvas.valuesDirty = true;
			TL50.monitorFrame.canvas.repaint();
		    }
		}
		this.response = owner.comm.unwrapResponse(replies[5]);
		if (this.response.equals(owner.noReply)) {
		    continue;
		}
		if ((this.response.substring(0, 2)).equals("RN")) {
		    // For example, RN03 gives 3 and a title of the base title plus Fn #4 and the executed
		    // label. A reply of 255 is skipped only while functionIndex is already -1.
		    int functionNumber = ProgramTransfer.parseHex2(this.response.substring(2));
		    if (functionNumber != 255 || owner.app.executor.model.functionIndex != -1) {
			owner.app.executor.model.functionIndex = functionNumber;
			TL50.simulatorWindow.setTitle(TL50.simulatorWindow.title+"    Fn #"+(functionNumber + 1)+Resources.executedLabel);
		    }
		}
	    }
	    catch(Exception exception) {
		// Any exception while decoding, such as a reply shorter than its prefix, is printed, and
		// the cycle still goes on to the status step.
		System.err.println(exception);
	    }
	    // count alternates between 0 and 1 on cycles that reach this point, so status is checked
	    // on every other such cycle; cycles cut short by continue leave count unchanged. A forced
	    // check passes true once and then clears the request.
	    if (count == 0) {
		if (TL50.simulatorWindow.forceStatusCheck) {
		    owner.checkStatus(true);
		    TL50.simulatorWindow.forceStatusCheck = false;
		}
		else {
		    owner.checkStatus(false);
		}
	    }
	    count++;
	    if (count > 1) {
		count = 0;
	    }
	}
    }
}
