package DorsaRo;

/**
 * Background poller that keeps sending one batch of six commands to the controller and feeds each
 * decoded reply to the display until stopRequested is set or an abort is flagged.
 */
final class XioReadPoller implements Runnable {
    Thread thread;
    boolean stopRequested;
    private final ProgramTransfer owner;

    XioReadPoller(final ProgramTransfer owner) {
	this.owner = owner;
	stopRequested = false;
	thread = new Thread(this,"ReadXio Thread");
	// Runs slightly above normal priority so polling keeps pace while the UI is busy.
	thread.setPriority(Thread.NORM_PRIORITY + 2);
	thread.start();
    }
    private String response;
    public final void run() {
	// Clears any abort left over from an earlier run before the loop starts checking it.
	owner.abortRequested = false;
	int mapAUpper, mapALower;
	int count = 0;
	String[] command = new String[10];
	String[] response = new String[10];
	while (!stopRequested) {
	    // Paces the loop to about five batches per second; an interrupt only shortens the wait.
	    try{ Thread.sleep(200); } catch (Exception _ex) { }
	    if (owner.abortRequested) {
		TL50.checkboxPanel.finishPolling();
		return;
	    }
	    int commandIndex = 0;
	    command[commandIndex++] = owner.plc.buildCommand("XA", owner.plc.plcNumber);
	    String s = TL50.checkboxPanel.rows[1].valueField.getText();
	    // The results are discarded, so these calls only throw early if the field text is shorter
	    // than four characters or is not hex.
	    ProgramTransfer.parseHex(s.substring(0, 2));
	    ProgramTransfer.parseHex(s.substring(2, 4));
	    command[commandIndex++] = owner.plc.buildCommand("Xm"+s, owner.plc.plcNumber);
	    s = TL50.checkboxPanel.rows[2].valueField.getText();
	    mapAUpper = ProgramTransfer.parseHex(s.substring(0, 2));
	    mapALower = ProgramTransfer.parseHex(s.substring(2, 4));
	    command[commandIndex++] = owner.plc.buildCommand("Xu"+s, owner.plc.plcNumber);
	    command[commandIndex++] = owner.plc.buildCommand("XB", owner.plc.plcNumber);
	    command[commandIndex++] = owner.plc.buildCommand("XVI", owner.plc.plcNumber);
	    command[commandIndex++] = owner.plc.buildCommand("RN", owner.plc.plcNumber);
	    // The last argument is the last filled index, so slots 0 to 5 are exchanged.
	    boolean ok = owner.plc.exchangeBatch(command, response, 0, commandIndex - 1);
	    if (!ok) {
		// Only the first four replies are checked for "Quit"; any other failure falls through to
		// an abort.
		for (int check = 0; check < 4; check++) {
		    if (response[check].equals("Quit")) {
			owner.device.setRunning(false);
			TL50.messagePanel.showMessage(owner.noResponse);
			return;
		    }
		}
		owner.abortRequested = true;
		TL50.checkboxPanel.finishPolling();
		return;
	    }
	    // A missing reply restarts the cycle without the periodic display update
	    try {
		// Replies are handled in the order they were sent, and each one is checked for its
		// expected prefix before it is decoded.
		this.response = owner.plc.unwrapResponse(response[0]);
		if (this.response.equals(owner.noResponse)) {
		    continue;
		}
		if ((this.response.substring(0, 2)).equals("XA")) {
		    TL50.device.decodeBanks(this.response, true);
		    TL50.displayPanel.graphCanvas.requestRedraw();
		    TL50.checkboxPanel.refreshState();
		}
		this.response = owner.plc.unwrapResponse(response[1]);
		if (this.response.equals(owner.noResponse)) {
		    continue;
		}
		if ((this.response.substring(0, 1)).equals("X")) {
		    TL50.device.decodeMapA(mapAUpper, mapALower, this.response);
		    TL50.checkboxPanel.updateCheckbox(1);
		}
		this.response = owner.plc.unwrapResponse(response[2]);
		if (this.response.equals(owner.noResponse)) {
		    continue;
		}
		if ((this.response.substring(0, 1)).equals("X")) {
		    TL50.device.decodeMapB(mapAUpper, mapALower, this.response);
		    TL50.checkboxPanel.updateCheckbox(2);
		}
		this.response = owner.plc.unwrapResponse(response[3]);
		if (this.response.equals(owner.noResponse)) {
		    continue;
		}
		if ((this.response.substring(0, 2)).equals("XB")) {
		    TL50.device.decodeBanks(this.response, false);
		    TL50.displayPanel.graphCanvas.requestRedraw();
		    TL50.checkboxPanel.refreshState();
		}
		this.response = owner.plc.unwrapResponse(response[4]);
		if (this.response.equals(owner.noResponse)) {
		    continue;
		}
		if ((this.response.substring(0, 3)).equals("XVI")) {
		    TL50.device.decodeStatus(this.response);
		    TL50.checkboxPanel.updateAll();
		    if (TL50.infoWindow.isVisible()) {
			TL50.infoWindow.infoCanvas.dirty = true;
			TL50.infoWindow.infoCanvas.repaint();
		    }
		}
		this.response = owner.plc.unwrapResponse(response[5]);
		if (this.response.equals(owner.noResponse)) {
		    continue;
		}
		if ((this.response.substring(0, 2)).equals("RN")) {
		    int functionNumber = ProgramTransfer.parseHex(this.response.substring(2));
		    // A 255 reply is ignored while the stored value is still -1, so no title is shown
		    // before any function has run.
		    if (functionNumber != 255 || owner.device.sparse16B.current.value != -1) {
			owner.device.sparse16B.current.value = functionNumber;
			// Shown as 1-based, so a reply of "RN00" displays Fn #1.
			TL50.checkboxPanel.setTitle(TL50.checkboxPanel.title+"    Fn #"+(functionNumber + 1)+Resources.executedLabel);
		    }
		}
	    }
	    catch(Exception exception) {
		System.err.println(exception);
	    }
	    // count alternates 0,1,0, so the display refreshes on every second pass that reaches here.
	    if (count == 0) {
		if (TL50.checkboxPanel.pendingRefresh) {
		    owner.updateDisplay(true);
		    TL50.checkboxPanel.pendingRefresh = false;
		}
		else {
		    owner.updateDisplay(false);
		}
	    }
	    count++;
	    if (count > 1) {
		count = 0;
	    }
	}
    }
}
