/*
 * Runs the PC side of program download and live monitoring over the PlcConnection held in comm.
 * Each method builds command strings and sends them singly through sendCommand or in batches
 * through exchangeBatch. It then parses fixed-position fields of the replies into TL50.plcState or
 * the monitor frame. The download steps share sendBuffer and recvBuffer and return false on the
 * first failed exchange, so the caller can stop. Background polling threads are replaced, or asked
 * to stop by a flag, through setPolling and setMonitoring. Failed monitoring reads call
 * reportTimeout on the connection instead of throwing. checkStatus turns the C3 status reply into
 * a warning dialog and sets the paused flag.
 */
package DorsaRo;

import java.awt.Checkbox;
import java.awt.Toolkit;
import java.util.Calendar;
import java.util.Date;

public final class ProgramTransfer {
    TL50 app;

    PlcConnection comm;
    boolean connected = true;

    /**
     * A reply equal to this value is treated as no answer from the device.
     */
    String noReply = "";
    String version;
    /**
     * A form feed that joins the requests in readVariables and splits the combined reply.
     */
    private char separator = '\f';

    BaseDialog progressDialog;
    boolean busy;

    /**
     * Shared by the download steps, which fill at most slots 0..15 per batch; writeFileDetails
     * uses 0..9.
     */
    String[] sendBuffer = new String[20];
    String[] recvBuffer = new String[20];

    String sourceFileName = "";
    String dateCreated = "";
    String dateTransferred = Resources.blankText;
    private MonitorVariableThread variableMonitor;
    /**
     * Alternates 1, 0, 1, ... across readRegisters calls to choose which extra register group is
     * read.
     */
    private int toggle;
    XioReadPoller monitorThread;
    /**
     * When set, readVariables reports a timeout instead of parsing, and checkStatus returns right
     * after sending C3.
     */
    boolean aborted;

    public ProgramTransfer(TL50 app) {
        this.app = app;
        this.comm = app.connection;
    }

    /**
     * Fills plcState.limits from the LT reply. Field i (0..6) is four decimal digits at offset 2 +
     * 4i; for example i = 3 is read from 14..18. An optional eighth field at 30..34 is ignored if
     * missing or bad. It then reads the version with VM.
     */
    final boolean loadDeviceInfo() {
        String response;
        // No reply to LT is the only case where no later command is sent.
        if ((response = this.comm.sendCommand("LT")).equals(this.noReply)) {
            return false;
        } else {
            // A reply without the LT echo skips limit parsing but still queries VM.
            if (response.substring(0, 2).equals("LT")) {
                for (int i = 0; i < 7; i++) {
                    TL50.plcState.limits[i] = Integer.parseInt(response.substring(2 + (i << 2), 2 + (i << 2) + 4));
                }
                try {
                    TL50.plcState.limits[7] = Integer.parseInt(response.substring(30, 34));
                } catch (Exception e) {
                }
                // This value of limits[5] forces limits[6] to 128 and sets the emitter's limited
                // flag; any other value clears the flag.
                if (TL50.plcState.limits[5] == 3616) {
                    TL50.plcState.limits[6] = 128;
                    this.app.compiler.emitter.limited = true;
                } else {
                    this.app.compiler.emitter.limited = false;
                }
                // A reported 255 is stored as 256.
                if (TL50.plcState.limits[4] == 255) {
                    TL50.plcState.limits[4] = 256;
                }
                // A 9999 in limits[5] is replaced by four hex digits at 2..6 of the Lt05 reply;
                // for example "0E20" gives 3616. No reply there fails the whole load.
                if (TL50.plcState.limits[5] == 9999) {
                    String extended;
                    if ((extended = this.comm.sendCommand("Lt05")).equals(this.noReply)) {
                        return false;
                    }
                    TL50.plcState.limits[5] = Integer.parseInt(extended.substring(2, 6), 16);
                }
            }
            // A missing VM reply still counts as success, leaving version unchanged.
            if ((response = this.comm.sendCommand("VM")).equals(this.noReply)) {
                return true;
            } else {
                // The version drops the two-character echo and the last character.
                this.version = response.substring(2, response.length() - 1);

                try {
                    // Two decimal digits at 10..12. A short or non-numeric reply returns false,
                    // although version has already been set.
                    TL50.plcState.firmwareRevision = Integer.parseInt(response.substring(10, 12));
                    return true;
                } catch (Exception e) {
                    return false;
                }
            }
        }
    }

    /**
     * Shows a modal password dialog. A non-empty message is shown in red with a beep; an empty one
     * shows the standard prompt.
     */
    final String promptPassword(String message) {
        NumberInputDialog dialog = new NumberInputDialog(this.app, Resources.transferPasswordTitle, true);
        if (message.equals("")) {
            dialog.messageLabel.setText(Resources.transferPasswordPrompt);
        } else {
            Toolkit.getDefaultToolkit().beep();
            dialog.messageLabel.setForeground(Colors.red);
            dialog.messageLabel.setText(message);
        }

        dialog.setSize(280, 130);
        dialog.messageLabel.setSize(250, 24);
        dialog.inputField.setBounds(20, 24, 250, 24);
        dialog.inputField.setEchoChar('*');
        dialog.okButton.setVisible(true);
        dialog.okButton.setLabel("Delete Password & Clear Prog.");
        dialog.okButton.setBounds(50, 90, 200, 24);
        dialog.setVisible(true);
        MessageDialog confirm;
        // Three outcomes: okEnabled gives an empty result. Cancel followed by a confirmed delete
        // sends $cKILL and returns six '?'. Anything else returns the typed text.
        if (dialog.okEnabled) {
            return "";
        } else {
            // Cancel without confirmation falls through and returns the typed text like a normal
            // entry.
            if (dialog.cancelled) {
                (confirm = new MessageDialog(this.app, true)).line1Label.setText("Delete Password and Clear PLC Program?");
                confirm.setVisible(true);
                if (confirm.confirmed) {
                    this.comm.sendCommand("$cKILL");
                    return "??????";
                }
            }

            String text;
            if ((text = dialog.inputField.getText()).length() >= 6) {
                return text;
            } else {
                // pad short passwords to six characters
                for (int length = text.length(); length < 6; length++) {
                    // Example: "abc" becomes "abc???". Input of six or more characters is returned
                    // unchanged, not cut.
                    text = text + "?";
                }

                return text;
            }
        }
    }

    /**
     * True only when the reply starts with the command; an empty (no) reply gives false.
     */
    final boolean commandEchoed(String command) {
        String response;
        if ((response = this.comm.sendCommand(command)).startsWith(command)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sends CZ with codeLength, then the bank's 128 words as 16 CF lines of 8 words, exchanged in
     * four batches of four.
     */
    final boolean writeBank(int bank) {
        String command = "CZ" + PlcConnection.toHex4(this.app.compiler.codeLength);
        // The reply to CZ is not examined.
        this.comm.sendCommand(command);

        for (int group = 0; group < 4; group++) {
            for (int row = 0; row < 4; row++) {
                // The word offset is bank * 128 + (group * 4 + row) * 8. For example, bank 1,
                // group 2, row 3 gives 128 + 11 * 8 = 216, which covers functionStarts[216..223].
                int offset = (bank << 7) + (row + (group << 2) << 3);
                String line = "CF" + PlcConnection.toHex2(offset);

                for (int i = 0; i < 8; i++) {
                    line = line + PlcConnection.toHex4(this.app.compiler.emitter.functionStarts[offset + i]);
                }

                this.sendBuffer[row] = this.comm.buildCommand(line, this.comm.plcNumber);
            }

            // End index 3 sends the four lines just built; a failure skips the remaining groups.
            if (!this.comm.exchangeBatch(this.sendBuffer, this.recvBuffer, 0, 3)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Sends only nonzero timer set values (Wm), then nonzero counter set values (Wu), each as a
     * hex index plus a padded decimal value. count holds the last filled buffer slot, and -1 means
     * empty.
     */
    final boolean writeSetValues() {
        int count = -1;
        int lastIndex = 0;

        for (int timer = 0; timer < TL50.plcState.limits[3]; timer++) {
            if (TL50.ioTable.timersPage.numbers[timer] > 0) {
                lastIndex = timer;
                String command = "Wm" + PlcConnection.toHex2(timer) + PlcConnection.toPaddedDecimal4(TL50.ioTable.timersPage.numbers[timer]);
                this.sendBuffer[++count] = this.comm.buildCommand(command, this.comm.plcNumber);
                // At count 15 the buffer holds 16 commands. Twenty nonzero timers, for example, go
                // as a batch of 16 and then a remainder of 4 (count 3) below.
                if (count >= 15) {
                    this.progressDialog.canvas.setMessage(Resources.sendingTimerSv + timer);
                    if (!this.comm.exchangeBatch(this.sendBuffer, this.recvBuffer, 0, 15)) {
                        return false;
                    }

                    count = -1;
                }
            }
        }

        if (count != -1) {
            // The progress text shows the last sent index plus one.
            this.progressDialog.canvas.setMessage(Resources.sendingTimerSv + (lastIndex + 1));
            if (!this.comm.exchangeBatch(this.sendBuffer, this.recvBuffer, 0, count)) {
                return false;
            }

            count = -1;
        }

        // count is -1 here whether or not a remainder was flushed, so the counters start from an
        // empty buffer.
        for (int counter = 0; counter < TL50.plcState.limits[4]; counter++) {
            if (TL50.ioTable.countersPage.numbers[counter] > 0) {
                lastIndex = counter;
                String command = "Wu" + PlcConnection.toHex2(counter) + PlcConnection.toPaddedDecimal4(TL50.ioTable.countersPage.numbers[counter]);
                this.sendBuffer[++count] = this.comm.buildCommand(command, this.comm.plcNumber);
                if (count >= 15) {
                    this.progressDialog.canvas.setMessage(Resources.sendingCounterSv + counter);
                    if (!this.comm.exchangeBatch(this.sendBuffer, this.recvBuffer, 0, 15)) {
                        return false;
                    }

                    count = -1;
                }
            }
        }

        if (count != -1) {
            this.progressDialog.canvas.setMessage(Resources.sendingCounterSv + (lastIndex + 1));
            if (!this.comm.exchangeBatch(this.sendBuffer, this.recvBuffer, 0, count)) {
                return false;
            }
        }

        return true;
    }

    final boolean writeFileDetails() {
        // Blank-filled to 80 slots, but only slots 0..49 are sent, in ten blocks of five.
        char[] data = new char[80];

        for (int i = 0; i < data.length; i++) {
            data[i] = ' ';
        }

        Calendar now = Calendar.getInstance();
        String name = TL50.fileHandler.fileName;

        // The first 12 characters of the file name go into slots 0..11.
        for (int i = 0; i < name.length() && i < 12; i++) {
            data[i] = name.charAt(i);
        }

        // file date and current date are sent as characters offset from '0'
        long stamp = TL50.fileHandler.getFileModifiedTime();
        Date date = new Date(stamp);
        // getYear counts from 1900, so adding 19 to its hundreds gives the same century value that
        // Calendar.YEAR / 100 yields below. The remainder gives the two-digit year.
        data[12] = (char) (48 + date.getDate());
        data[13] = (char) (48 + date.getMonth() + 1);
        data[14] = (char) (48 + date.getYear() / 100 + 19);
        data[15] = (char) (48 + date.getYear() % 100);
        // MONTH is zero-based, hence +1;
        // 2024/100 gives the same 20 as the file date.
        data[16] = (char) (48 + now.get(Calendar.DAY_OF_MONTH));
        data[17] = (char) (48 + (now.get(Calendar.MONTH) + 1));
        data[18] = (char) (48 + now.get(Calendar.YEAR) / 100);
        data[19] = (char) (48 + now.get(Calendar.YEAR) % 100);
        int extra;
        // Name characters past the 12th go into slots from 20 on. Only slots up to 49 are sent, so
        // characters after the 42nd never reach the device.
        if ((extra = name.length() - 12) > 0) {
            for (int i = 0; i < extra; i++) {
                data[i + 20] = name.charAt(i + 12);
            }
        }

        for (int block = 0; block < 10; block++) {
            String chunk = "";

            for (int i = 0; i < 5; i++) {
                chunk = chunk + String.valueOf(data[block * 5 + i]);
            }

            // The block number is sent as '0' + block; for example, block 3 sends "WF3" followed
            // by slots 15..19.
            String command = "WF" + String.valueOf((char) (block + 48)) + chunk;
            this.sendBuffer[block] = this.comm.buildCommand(command, this.comm.plcNumber);
        }

        if (!this.comm.exchangeBatch(this.sendBuffer, this.recvBuffer, 0, 9)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Enabling always creates a new MonitorVariableThread after flagging any live one to stop;
     * disabling only sets the flag.
     */
    final void setPolling(boolean enable) {
        if (enable) {
            if (this.variableMonitor != null && this.variableMonitor.thread.isAlive()) {
                // The old thread is flagged rather than joined, so for a while two pollers can
                // overlap.
                this.variableMonitor.stopRequested = true;
            }

            this.variableMonitor = new MonitorVariableThread(this, this.app);
        } else if (this.variableMonitor != null) {
            this.variableMonitor.stopRequested = true;
        }

    }

    /**
     * Reads four label variables and one monitor line in a single request joined by the
     * separator.
     */
    public final void readVariables() {
        int plcNumber = this.app.connection.plcNumber;
        String request = Resources.blankText;
        request = request + this.app.connection.buildCommand("RV$1", plcNumber) + this.separator;
        request = request + this.app.connection.buildCommand("RV$2", plcNumber) + this.separator;
        request = request + this.app.connection.buildCommand("RV$3", plcNumber) + this.separator;
        request = request + this.app.connection.buildCommand("RV$4", plcNumber) + this.separator;
        request = request + this.app.connection.buildCommand("RVL", plcNumber);
        String response;
        // A reply equal to noReply, or the aborted flag, reports a timeout instead of
        // parsing.
        if ((response = this.app.connection.receiveResponse(request, 3)).equals(this.noReply) | this.aborted) {
            this.app.connection.reportTimeout();
        } else {
            int labelIndex = 0;
            int start = 0;

            try {
                // replies are separated by the separator; the final one is a monitor line
                for (int i = 0; i < response.length(); i++) {
                    if (response.charAt(i) == this.separator) {
                        // Each terminated reply loses a 6-character header and the 3 characters
                        // before the separator; labels fill from index 0 in reply order.
                        TL50.plcState.labels[labelIndex] = response.substring(start + 6, i - 3);
                        start = i + 1;
                        ++labelIndex;
                    } else if (i == response.length() - 1) {
                        // The last reply has no separator after it. It drops the same 6-character
                        // header and 3 trailing characters; for example, "XXXXXXHELLOabc" gives
                        // "HELLO".
                        String line = response.substring(start + 6, i - 2);
                        TL50.monitorFrame.canvas.setLedText(line);
                    }
                }

                // The status refreshes only after all replies parsed. A reply too short for its
                // substring throws, so the message is printed and the refresh is skipped.
                TL50.monitorFrame.canvas.refreshStatus();
            } catch (Exception e) {
                System.out.println("Exception at monLxD:" + e);
            }
        }
    }

    /**
     * The bank stride is 160 words, read as five 32-word requests; DM page 2 reads from 320,
     * 352, 384, 416 and 448.
     */
    public final synchronized void readDataBlocks() {
        String[] requests = new String[5];
        String[] responses = new String[5];
        int base = TL50.monitorFrame.dmPage * 20 * 8;

        for (int i = 0; i < 5; i++) {
            // The trailing "20" is hex for the 32 words that decodeTable takes per block.
            String command = "XVD" + PlcConnection.toHex4(base + (i << 5)) + "20";
            requests[i] = this.comm.buildCommand(command, this.comm.plcNumber);
        }

        // End index 4 sends all five requests in one exchange.
        if (!this.comm.exchangeBatch(requests, responses, 0, 4)) {
            this.comm.reportTimeout();
        } else {
            try {
                for (int i = 0; i < 5; i++) {
                    int address = base + (i << 5);
                    String payload;
                    // The first empty payload ends the read, leaving later blocks with their old
                    // values.
                    if ((payload = this.comm.unwrapResponse(responses[i])).equals(this.noReply)) {
                        return;
                    }

                    TL50.plcState.decodeTable(address, 32, payload);
                }
            } catch (Exception e) {
                System.out.println("Exception at monDM:" + e);
            }
        }
    }

    /**
     * Reads label strings by letter, 'A' plus the index (ASCII 65 is 'A'). Each stringPage covers
     * seven indices from page * 7.
     */
    public final void readLabels() {
        String[] requests = new String[7];
        String[] responses = new String[7];
        int first;
        int count;
        // Page 3 starts at index 21 and reads only five, V..Z, ending at index 25.
        if ((first = TL50.monitorFrame.stringPage * 7) == 21) {
            count = 5;
        } else {
            count = 7;
        }

        for (int i = 0; i < count; i++) {
            String command = "RV$" + (char) (65 + (first + i));
            requests[i] = this.comm.buildCommand(command, this.comm.plcNumber);
        }

        if (!this.comm.exchangeBatch(requests, responses, 0, count - 1)) {
            this.comm.reportTimeout();
        } else {
            for (int i = 0; i < count; i++) {
                String payload;
                // A payload shorter than 3 stops the loop, leaving later names as they were.
                // Otherwise the first three characters and the last one are stripped.
                if ((payload = this.comm.unwrapResponse(responses[i])).length() < 3) {
                    return;
                }

                TL50.plcState.names[i + first] = payload.substring(3, payload.length() - 1);
            }

        }
    }

    public final void readRegisters() {
        // The toggle flips before any request, so it advances even when the exchange fails.
        ++this.toggle;
        this.toggle %= 2;
        String[] requests = new String[16];
        String[] responses = new String[16];

        // Register numbers 1..16 are sent as two hex digits, 01..10.
        for (int i = 0; i < 16; i++) {
            requests[i] = this.comm.buildCommand("RVS0F" + PlcConnection.toHex2(i + 1), this.comm.plcNumber);
        }

        if (!this.comm.exchangeBatch(requests, responses, 0, 15)) {
            this.comm.reportTimeout();
        } else {
            for (int i = 0; i < 16; i++) {
                // Any reply that is not 13 characters long ends the whole call, skipping the
                // remaining values and the second group.
                if (responses[i].length() != 13) {
                    return;
                }

                // Four hex digits at 6..10, narrowed to short, so "FFFF" is stored as -1.
                TL50.plcState.emIntValues[i] = (short) DeviceState.parseHex4(responses[i].substring(6, 10));
            }

            // alternate between the long registers and the short ones on each call
            if (this.toggle != 0) {
                for (int i = 0; i < 16; i++) {
                    requests[i] = this.comm.buildCommand("RVS10" + PlcConnection.toHex2(i + 1), this.comm.plcNumber);
                }

                if (!this.comm.exchangeBatch(requests, responses, 0, 15)) {
                    this.comm.reportTimeout();
                } else {
                    for (int i = 0; i < 16; i++) {
                        // Long replies must be 17 characters long and carry eight hex digits at
                        // 6..14.
                        if (responses[i].length() != 17) {
                            return;
                        }

                        TL50.plcState.emLintValues[i] = DeviceState.parseHex8(responses[i].substring(6, 14));
                    }

                }
            } else {
                // On the other half of the calls only four RVS11 registers are read.
                for (int i = 0; i < 4; i++) {
                    requests[i] = this.comm.buildCommand("RVS11" + PlcConnection.toHex2(i + 1), this.comm.plcNumber);
                }

                if (!this.comm.exchangeBatch(requests, responses, 0, 3)) {
                    this.comm.reportTimeout();
                } else {
                    try {
                        for (int i = 0; i < 4; i++) {
                            if (responses[i].length() != 13) {
                                return;
                            }

                            TL50.plcState.emEventValues[i] = (short) DeviceState.parseHex4(responses[i].substring(6, 10));
                        }

                    } catch (Exception e) {
                        System.out.println("Exception at monEmInt:" + e);
                    }
                }
            }
        }
    }

    /**
     * Parses the first two characters as hex, so "1Axx" gives 26. Text shorter than two characters
     * gives 0 silently; non-hex gives 0 and prints the exception.
     */
    public static int parseHex2(String text) {
        if (text.length() < 2) {
            return 0;
        } else {
            text = text.substring(0, 2);

            try {
                return Integer.parseInt(text, 16);
            } catch (Exception e) {
                System.out.println("Exception in atoh2" + e);
                return 0;
            }
        }
    }

    /**
     * Uses the same CommandWriter path as the pause commands.
     */
    final void sendClose() {
        new CommandWriter(this, "CL");
    }

    /**
     * Works like setPolling for the XioReadPoller, except that disabling returns quietly when
     * there is no thread or it has already ended.
     */
    public final void setMonitoring(boolean enable) {
        if (enable) {
            if (this.monitorThread != null && this.monitorThread.thread.isAlive()) {
                this.monitorThread.stopRequested = true;
            }

            this.monitorThread = new XioReadPoller(this);
        } else {
            if (this.monitorThread == null) {
                return;
            }

            if (!this.monitorThread.thread.isAlive()) {
                return;
            }

            this.monitorThread.stopRequested = true;
        }

    }

    /**
     * Sends C3 before any early return, so the PLC is queried even when aborted, busy or
     * read-only.
     */
    public final void checkStatus(boolean force) {
        int status;
        String response = this.app.connection.sendCommand("C3");
        String message = this.noReply;
        String variableInfo = this.noReply;
        if (this.aborted) {
            return;
        }

        // force bypasses the busy and read-only checks, as resetProgram uses it.
        if (!force) {
            if (this.app.statusWarningOpen) {
                return;
            }

            if (this.app.statusWarningHidden && TL50.plcState.paused) {
                return;
            }
        }

        this.app.statusWarningHidden = false;
        if (response.startsWith("C3")) {
            // Status is two hex digits at 2..4; zero means the program runs and clears paused. The
            // statement index is read from 4..6.
            if ((status = parseHex2(response.substring(2))) != 0) {
                int statement = parseHex2(response.substring(4));
                String detail = Resources.clickPauseAgainMessage;
                // The bits are tested in the order 2, 4, 1, 32, 8, and the first set bit chooses
                // the message. Status 0x0A, for example, reports only the checksum failure.
                if ((status & 2) != 0) {
                    message = Resources.checksumFailedMessage;
                    detail = Resources.retransferMessage;
                } else if ((status & 4) != 0) {
                    message = Resources.pauseStatementMessage + ": Fn #" + (this.app.executor.model.functionIndex + 1);
                } else if ((status & 1) != 0) {
                    message = Resources.plcAlreadyPausedMessage;
                } else if ((status & 32) != 0) {
                    message = Resources.dipSwitchPausedMessage;
                    detail = Resources.dipSwitchReleaseMessage;
                } else if ((status & 8) != 0) {
                    message = Resources.runTimeErrorMessage + (this.app.executor.model.functionIndex + 1);
                    detail = Resources.statementPrefix + String.valueOf(this.app.executor.model.statementNumbers[statement]);
                    // Only a reply of at least 14 characters carries a hex address at 6..10 and a
                    // 16-bit offset at 10..14.
                    if (response.length() >= 14) {
                        int address = DeviceState.parseHex4(response.substring(6, 10));
                        int offset;
                        // Values above 32767 are taken as negative, so "FFFF" becomes -1 and
                        // displays as [0].
                        if ((offset = DeviceState.parseHex4(response.substring(10, 14))) > 32767) {
                            offset -= 65536;
                        }

                        if (address < 0) {
                            variableInfo = "";
                        } else if (address == 1000) {
                            variableInfo = Resources.variableLabel + ": $$[" + (offset + 1) + "]";
                        } else {
                            for (int i = 0; i < TL50.monitorFrame.bitTypes.length; i++) {
                                if (address == TL50.monitorFrame.bitTypes[i]) {
                                    variableInfo = Resources.variableLabel + ": " + TL50.monitorFrame.bitNames[i] + "[" + (offset + 1) + "]";
                                }
                            }
                        }
                    }
                }

                // The dialog is made non-modal below, so checkStatus returns without waiting for
                // it.
                MessageDialog2 dialog = new MessageDialog2(TL50.simulatorWindow, Resources.warningTitle, message, detail, variableInfo);
                dialog.mainFrame = this.app;
                dialog.closesStatusWarning = true;
                // While statusWarningOpen stays set, later unforced checks return before touching state.
                this.app.statusWarningOpen = true;
                dialog.hideCheckbox = new Checkbox("Hide");
                dialog.buttonPanel.add(dialog.hideCheckbox);
                dialog.setModal(false);
                // The Hide checkbox starts ticked.
                dialog.hideCheckbox.setState(true);
                dialog.setVisible(true);
                // Any nonzero status sets paused, whichever message was shown.
                TL50.plcState.paused = true;
            } else {
                TL50.plcState.paused = false;
            }

            // Runs only when the reply echoes C3; otherwise paused and the button highlight stay
            // as they were.
            TL50.simulatorWindow.setStopHighlight(TL50.plcState.paused);
        }
    }
}
