/*
 * Keeps the simulated PLC's memory: seven bit banks reached through banks, timer and counter value
 * maps, date and time registers, analog and integer slots, and a data table, along with the
 * decoders that fill them from X responses. The bank, value-map and status decoders first pass the
 * response through validate, which checks the trailing length and appends the '*' end mark their
 * parsers stop on; decodeTable reads the raw response and skips its first three characters. reset
 * clears memory for a new run. updateBit changes a bit locally or, when monitoring a connected
 * PLC, sends a write command instead. setRunning replaces the poll and clock threads, and
 * loadDateTime fills the clock registers and pulses status bit 1 around one scan under the
 * executor's lock.
 */
package DorsaRo;

import java.util.Calendar;

public final class DeviceState {

    // Simulated PLC memory (input, output, timer, counter, relay and status banks)
    // together with the decoders that fill it from XA protocol responses.

    private String EMPTY = "";

    /**
     * Application object; its connection, programTransfer and executor are used by reset,
     * updateBit, validate and loadDateTime.
     */
    TL50 app;

    public boolean paused = false;
    /**
     * In mode 2, reset closes the transfer link and updateBit sends writes instead of storing
     * them; in mode 1, reset reloads the clock registers.
     */
    int mode = 0;

    // ---------------------------------------------- memory areas ----------------------------------------

    public short[] inputBits = new short[32];      // input bank
    public short[] outputBits = new short[32];       // output bank
    public short[] relayBits = new short[64];            // relay bank
    /**
     * Reachable only as banks[5], which the letter 'p' selects in decodeBanks; bankOrder has no
     * selector that maps to it.
     */
    private short[] bank5 = new short[32];
    public short[] timerBits = new short[32];        // timer bank
    public short[] counterBits = new short[32];        // counter bank
    public short[] statusFlags = new short[2];        // status register

    /**
     * Sized to match counterBits, so it holds 32 entries; here only reset touches it, setting
     * every entry to 0.
     */
    public short[] counterA = new short[counterBits.length];
    public short[] counterB = new short[counterBits.length];
    public short[] scratch32 = new short[32];

    /**
     * Timer map filled by decodeTimerValues and read through getValue; -1 marks an unused entry,
     * so reset restores -1 rather than 0.
     */
    public short[] timerValues = new short[256];
    /**
     * Counter map filled by decodeCounterValues, using the same -1 convention.
     */
    public short[] counterValues = new short[256];

    public short[] timerPresets = new short[128];
    public short[] counterPresets = new short[256];

    public short[] dateParts = new short[4];   // year, month, day, weekday
    public short[] timeParts = new short[4];   // hour, minute, second

    public short[] adcValues = new short[16];
    public short[] dacValues = new short[16];
    public short[] pwmValues = new short[16];
    public short[] ledValues = new short[16];
    public short[] emIntValues = new short[16];
    public short[] emEventValues = new short[8];

    public int[] intVariables = new int[26];      // integer slots
    /**
     * decodeStatus builds each entry from a high and a low 16-bit word, as for intVariables; since
     * word indices stay below 8, it reaches entries 0 to 3.
     */
    public int[] hscValues = new int[8];
    public int[] emLintValues = new int[16];

    /**
     * Number of sites decodeBanks reads or clears in each bank, indexed like banks; in the timer
     * bank only 16 of the 32 shorts are used.
     */
    private int[] sizes = new int[8];

    /**
     * Filled by decodeTable; valid addresses run from 0 to 3999.
     */
    public short[] dataMemory = new short[4000];     // data table
    /**
     * Indexed by bank number in the order the constructor sets. bankOrder turns the I, O, R, T, C
     * and status selectors into these numbers, and charToIndex does the same for response letters.
     */
    public short[][] banks = new short[7][];

    /**
     * Four label strings, set back to EMPTY by clearLabels, which reset calls.
     */
    String[] labels = { EMPTY, EMPTY, EMPTY, EMPTY };
    /**
     * 26 names, kept non-null by setting them to EMPTY in the constructor and again in reset.
     */
    String[] names = new String[26];


    // ---------------------------------------------- limits ----------------------------------------

    int[] limits = {
        256,
        256,
        512,
        128,
        256,
        60000,
        256,
        7750,
        26,
        26
    };


    int firmwareRevision = 0;

    // maps the I, O, R, T, C and status selectors to bank numbers
    private int[] bankOrder = { 0, 1, 4, 2, 3, 6 };

    // ---------------------------------------- threads ---------------------------------
    private ClockTimerThread clockThread;

    /**
     * Replaced with a new instance by setRunning(true); the old instance is only flagged to stop.
     */
    private PollThread pollThread;

    int scanCount;
    /**
     * volatile, so a value written by one thread is seen by other threads without locking.
     */
    volatile boolean scanRequested;
    int phase;
    
    short ticks5ms;
    short ticks25ms;
    short ticks50ms;
    short ticks250ms;
    int highSpeedTimers;


    // --------------------------------------- constructor ---------------------------------------
    public DeviceState(TL50 appr) {

        // save reference to the main object of the application
        app = appr;
        // array of banks used for iterating over the banks of the plc
        banks[0] = inputBits;
        // These entries are the same array objects as the named fields, so writes through
        // banks[k], as made by decodeBanks and updateBit, change inputBits, relayBits and the
        // others directly.
        banks[1] = outputBits;
        banks[2] = timerBits;
        banks[3] = counterBits;
        banks[4] = relayBits;
        banks[5] = bank5;
        banks[6] = statusFlags;

        sizes[0] = 32;  // Inputs
        sizes[1] = 32;  // Outputs
        // The timer bank keeps 32 shorts, but decoding covers only these 16 sites.
        sizes[2] = 16;  // Timer
        sizes[3] = 32;  // Counter
        sizes[4] = 64;  // Relay
        sizes[5] = 32;
        sizes[6] = 2;   // Status

        // -1 marks an unused map entry
        for (int i = 0; i < timerValues.length; i++) {
            timerValues[i] = -1;
            // One loop serves both maps because each holds 256 entries.
            counterValues[i] = -1;
        }

        // set the first bit of the status register
        statusFlags[0] = 1;
        // names starts as EMPTY strings, the same state reset restores.
        for (int i = 0; i < names.length; i++) {
            names[i] = EMPTY;
        }
    }

    // -------------------------------------- Run/Stop -------------------------------------
    // reset memory locations with each new run
    final public void reset(int firstBank)
    {
        // When monitoring a connected PLC (mode 2), the transfer is closed before any memory is
        // cleared.
        if (app.connection.isConnected() && mode == 2) {
            app.programTransfer.sendClose();
        }

        int k = 0;
        int i = 0;

        // clear every bank from firstBank - 1 upward
        for (k = firstBank - 1; k < banks.length; k++)
        {
            // firstBank is one-based: reset(1) clears all seven banks including the inputs, while
            // reset(2) starts at the outputs and leaves inputBits as they are. It must be 1 or
            // more, because banks[firstBank - 1] is indexed.
            for (i = 0; i < banks[k].length; i++)
            {
                // statusFlags is banks[6], so it is cleared here too; its bit 0 is set again at
                // the end of reset.
                banks[k][i] = 0;
            }
        }
        
        // The arrays from here on are cleared whatever firstBank is.
        for (i = 0; i < counterA.length; i++) {
            counterA[i] = 0;
        }

        for (i = 0; i < counterB.length; i++) {
            counterB[i] = 0;
        }

        for (i = 0; i < scratch32.length; i++) {
            scratch32[i] = 0;
        }

        for (i = 0; i < intVariables.length; i++) {
            intVariables[i] = 0;
        }

        for (i = 0; i < names.length; i++) {
            names[i] = EMPTY;
        }

        for (i = 0; i < dateParts.length; i++) {
            dateParts[i] = 0;
        }

        for (i = 0; i < timeParts.length; i++) {
            timeParts[i] = 0;
        }

        for (i = 0; i < adcValues.length; i++) {
            adcValues[i] = 0;
        }

        for (i = 0; i < dacValues.length; i++) {
            dacValues[i] = 0;
        }

        for (i = 0; i < pwmValues.length; i++) {
            pwmValues[i] = 0;
        }

        for (i = 0; i < ledValues.length; i++) {
            ledValues[i] = 0;
        }

        for (i = 0; i < hscValues.length; i++) {
            hscValues[i] = 0;
        }

        for (i = 0; i < emIntValues.length; i++) {
            emIntValues[i] = 0;
        }

        for (i = 0; i < emLintValues.length; i++) {
            emLintValues[i] = 0;
        }

        for (i = 0; i < emEventValues.length; i++) {
            emEventValues[i] = 0;
        }

        // The value maps go back to -1, the unused marker, not to 0.
        for (i = 0; i < timerValues.length; i++) {
            timerValues[i] = -1;
        }

        for (i = 0; i < counterValues.length; i++) {
            counterValues[i] = -1;
        }

        for (i = 0; i < dataMemory.length; i++) {
            dataMemory[i] = 0;
        }
        // every timer counts in 0.1 s steps until HSTIMER runs again
        highSpeedTimers = 0;

        clearLabels();

        // clear the display entries
        DisplayModel model = app.executor.model;
        // Null slots in the display entries are skipped; only existing entries get their label
        // blanked.
        for (i = 0; i < model.entries.length; i++) {
            if (model.entries[i] != null) {
                model.entries[i].label.setText(Resources.blankText);
            }
        }

        // Rows 0 to 7 of the display model are cleared one by one.
        for (i = 0; i < 8; i++) {
            model.clearRow(i);
        }
        // reset the display mode
        app.executor.model.lcdLine = -1;
        // update runs once, after the entries, rows and lcdLine have all been reset.
        app.executor.model.update();

        // Restores the status bit 0 that the bank loop cleared, matching the constructor's
        // starting state.
        statusFlags[0] = 1;
        // In mode 1 the clock registers are refilled at once. Through loadDateTime this also runs
        // one scan, unless the caller already holds the executor lock.
        if (mode == 1) {
            loadDateTime();
        }
    }

    // -------------------------------------- clear labels ----------------------------------

    final void clearLabels() {
        int i = 0;
        
        for (i = 0; i < labels.length; i++) {
            labels[i] = EMPTY;
        }
    }

    // --------------------------------------- access values ---------------------------------------

    // return the map value for banks 3 and 4, else -1
    final int getValue(int bankNo, int index) {
        // bankNo follows the selector numbering of bankOrder (3 is T, 4 is C), not the banks
        // index, and index must be 0 to 255. So getValue(3, 7) returns timerValues[7], and
        // getValue(0, 7) returns -1.
        if (bankNo == 3) {
            return timerValues[index];
        } else if (bankNo == 4) {
            return counterValues[index];
        } else {
            return -1;
        }
    }

    // ---------------------------------------- bit ops --------------------------------------------------------

    private BitOps bitOps = new BitOps();

    // report the state of a bit in the selected bank
    final boolean isBitSet(int whichBank, int bitNum) {
        // whichBank is a selector 0 to 5 that bankOrder turns into a bank, and each site short
        // holds 8 bits. For example, bit 13 of selector 2 (R) tests relayBits[13 / 8 = 1] with
        // setMask[13 % 8 = 5].
        if ((banks[bankOrder[whichBank]][bitNum / 8] & bitOps.setMask[bitNum % 8]) != 0) {
            return true;
        } else {
            return false;
        }
    }

    // --------------------------------------------------- clear/set ---------------------------------------------------

    // clear a bit of the relay bank
    public final synchronized void clearFlag(int bitNum) {
        // bitNum runs 0 to 511 over 64 sites of 8 bits. The method is synchronized like setFlag,
        // so two flag updates on this object never interleave their read-modify-write.
        relayBits[bitNum / 8] &= bitOps.clearMask[bitNum % 8];
    }

    // set a bit of the relay bank
    public final synchronized void setFlag(int bitNum) {
        // Same addressing as clearFlag: bitNum 20 applies the mask for bit 4 to relayBits[2].
        relayBits[bitNum / 8] |= bitOps.setMask[bitNum % 8];
    }

    // ------------------------------------------------------- update indicators --------------------------------------------

    // load the current date and time into the date and time registers
    public final void loadDateTime() {

        int tempInt = 0;

        Calendar calendar = Calendar.getInstance();
        dateParts[0] = (short) calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so one is added to make January 1.
        dateParts[1] = (short) (calendar.get(Calendar.MONTH)+1);
        dateParts[2] = (short) calendar.get(Calendar.DATE);

        // weekday with Monday as 0 and Sunday as 6
        tempInt = calendar.get(Calendar.DAY_OF_WEEK) - 2;
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Monday (2) gives 0 and Saturday
        // (7) gives 5, while Sunday (1) gives -1, which becomes 6.
        if (tempInt < 0) { tempInt = 6; }
        dateParts[3] = (short) tempInt;

        // HOUR_OF_DAY is the 24-hour value; timeParts[3] is not written here.
        timeParts[0] = (short) calendar.get(Calendar.HOUR_OF_DAY);
        timeParts[1] = (short) calendar.get(Calendar.MINUTE);
        timeParts[2] = (short) calendar.get(Calendar.SECOND);

        // a reset made by the running scan itself starts no scan inside that scan
        boolean inScan = Thread.holdsLock(app.executor);
        // holding the scan lock keeps the pollThread's scans out while the bit is set
        synchronized (app.executor) {
            // Status bit 1 is set just before the scan below and cleared right after it, so that
            // scan finds the bit set and later scans find it clear. When inScan is true, the bit
            // is set and cleared with no scan in between.
            statusFlags[0] = (short) (statusFlags[0] | bitOps.setMask[1]);

            // update panel display
            if (!inScan) app.executor.run();

            statusFlags[0] = (short) (statusFlags[0] & bitOps.clearMask[1]);
        }
    }

    // -------------------------------------- clock/polling threads ---------------------------------
    public final void setRunning(boolean enable) {

        int i = 0;

        // Enabling always builds a fresh pair of threads. Old threads that are still alive only
        // get their stop flags set and are not waited for, so old and new threads may run side by
        // side for a while.
        if (enable)
        {

                // stop a still running thread before new ones are started
                if (pollThread != null)
                {
                    if (pollThread.thread.isAlive())
                    {
                        pollThread.stopRequested = true;
                    }
                }
                if (clockThread != null)
                {
                    if (clockThread.thread.isAlive())
                    {
                        clockThread.stopped = true;
                    }
                }

                pollThread = new PollThread(this);
                clockThread = new ClockTimerThread(this);

        }
        else
        {
            // Disabling only sets the stop flags; the fields keep the old objects, which the next
            // enable checks and replaces.
            if (pollThread != null)
            {
                pollThread.stopRequested = true;
            }
            if (clockThread != null)
            {
                clockThread.stopped = true;
            }
        }
    }

    // --------------------------------------- bit update ------------------------------------------------------------------
    // action: 0 clears, 1 sets, 2 toggles the bit
    final void updateBit(int bankNum, int bitNum, int action) {
        // bankNum is a selector 0 to 5 mapped through bankOrder. For example, selector 2 (R) with
        // bitNum 19 gives relayBits, site 19 / 8 = 2 and bit 19 % 8 = 3.
        int bankIndex = bankOrder[bankNum];
        int siteIndex = bitNum / 8;       // 8 bits per site
        int bitIndex = bitNum % 8;             // bit within the site

        // An action other than 0, 1 or 2 leaves newValue at 0, so the whole site is written as 0.
        short newValue = 0;

        if (action == 0) {
            newValue = (short) (banks[bankIndex][siteIndex] & bitOps.clearMask[bitIndex]);
        } else if (action == 1) {
            newValue = (short) (banks[bankIndex][siteIndex] | bitOps.setMask[bitIndex]);
        } else if (action == 2) {
            newValue = (short) (banks[bankIndex][siteIndex] ^ bitOps.setMask[bitIndex]);
        }

        // when monitoring a connected PLC the change is sent as a write command instead of being stored locally
        if (mode == 2 && app.connection.isConnected()) {
            ProgramTransfer transfer = app.programTransfer;
            // The command is W, a bank letter, toHex2 of the site, then toHex2 of the new value;
            // selector 5 (status) adds no letter.
            String command = "W";
            if (transfer.comm.isConnected()) {
                switch (bankNum) {
                    case 0:
                        command = command + "I";
                        break;
                    case 1:
                        command = command + "O";
                        break;
                    case 2:
                        command = command + "R";
                        break;
                    case 3:
                        command = command + "T";
                        break;
                    case 4:
                        command = command + "C";
                        break;
                    default:
                        break;
                }
                command = command + PlcConnection.toHex2(siteIndex);
                command = command + PlcConnection.toHex2(newValue);
                // The monitor thread is suspended while the CommandWriter thread starts, then
                // resumed. CommandWriter sends on its own thread, so the resume follows the start
                // of that thread, not the end of the send.
                try {
                    if (transfer.monitorThread.thread.isAlive()) {
                        transfer.monitorThread.thread.suspend();
                    }
                    new CommandWriter(transfer, command);
                    transfer.monitorThread.thread.resume();
                    return;
                } catch (Exception e) {
                }
            }
            // In mode 2 with a connection, the local bank is not written here, even when comm is
            // not connected or the send path throws.
            return;
        }
        banks[bankIndex][siteIndex] = newValue;
    }

    // ---------------------------------------- decode responses ----------------------------------------

    // decode bank contents: a bank letter, a two digit hex start site, then two digit hex site values
    final void decodeBanks(String response, boolean clearMissing) {

        String tempData = EMPTY;

        int tempSiteNumS = 0;          // current site
        int tempBankNumS = 0;          // current bank
        int nextBankToClear = 0;
        int endHit = 0;

        // validate returns EMPTY for an unusable response; otherwise it returns the body with a
        // '*' end mark appended.
        tempData = validate(response);
        if (tempData.equals(EMPTY)) {
            return;
        }
        // The first two characters (the 'X' and the one after it) are dropped, so parsing starts
        // at the first bank letter.
        tempData = tempData.substring(2);
        if ((tempData == null) || (tempData.equals(EMPTY))) {
            return;
        }

        try {
            int i = 0;
            char tempC;

            scan:
            while (i < tempData.length() && (tempC = tempData.charAt(i++)) != '*') {
                int tempBankNumD;
                // An unknown letter ends decoding, and the values written before it are kept.
                if ((tempBankNumD = charToIndex(tempC)) < 0) {
                    return;
                }
                // banks that were skipped are cleared when clearMissing is set
                for (; tempBankNumD > nextBankToClear; nextBankToClear++) {
                    if (clearMissing) {
                        for (int z = 0; z < sizes[nextBankToClear]; z++) {
                            banks[nextBankToClear][z] = 0;
                        }
                    }
                }

                String tempStr = tempData.substring(i, i + 2);
                i += 2;
                int tempSiteQuantity;
                // The start site must lie inside the bank's size; otherwise decoding stops with
                // earlier writes kept.
                if ((tempSiteQuantity = Integer.parseInt(tempStr, 16)) < 0 || tempSiteQuantity >= sizes[tempBankNumD]) {
                    return;
                }

                // Loops while tempC names a bank; each pass handles one run of values, then reads
                // the next letter and start site.
                while ((tempBankNumS = charToIndex(tempC)) >= 0) {
                    for (; tempBankNumS > nextBankToClear; nextBankToClear++) {
                        if (clearMissing) {
                            for (int z = 0; z < sizes[nextBankToClear]; z++) {
                                banks[nextBankToClear][z] = 0;
                            }
                        }
                    }
                    // A jump forward within the same bank zeroes the skipped sites. With
                    // clearMissing, i0001i0302 sets site 0, clears sites 1 and 2, and sets site 3.
                    for (int z = tempSiteNumS; z < tempSiteQuantity; z++) {
                        if (clearMissing) {
                            banks[tempBankNumS][z] = 0;
                        }
                    }

                    for (tempSiteNumS = tempSiteQuantity; tempSiteNumS < sizes[tempBankNumS]; tempSiteNumS++) {
                        // Each value is two hex digits, and they must be digits or uppercase A to
                        // F. A '*' or any character from 'a' upward ends the run.
                        if ((tempC = tempData.charAt(i++)) == '*') {
                            endHit = 1;
                            break;
                        }
                        if (tempC >= 'a') {
                            endHit = 2;
                            break;
                        }

                        tempStr = tempData.substring(i - 1, i + 1);
                        i++;
                        banks[tempBankNumS][tempSiteNumS] = (short) Integer.parseInt(tempStr, 16);
                        endHit = 3;
                    }
                    // endHit 1 means a '*' was met, and endHit 2 means a letter is already in
                    // tempC. endHit 3 means the bank filled up, so one more character is read to
                    // check for '*'. On '*' the outer loop resumes and then stops at the end of
                    // the string.
                    if ((endHit == 1) || ((endHit != 2) && ((tempC = tempData.charAt(i++)) == '*'))) {
                        i++;
                        continue scan;
                    }
                    tempStr = tempData.substring(i, i + 2);
                    i += 2;
                    // tempC now holds the next bank letter, and tempSiteQuantity holds its start
                    // site.
                    tempSiteQuantity = Integer.parseInt(tempStr, 16);
                    // Changing banks zeroes the rest of the old bank when clearMissing is set, and
                    // restarts site counting at 0.
                    if (tempBankNumS != charToIndex(tempC)) {
                        if (clearMissing) {
                            for (; tempSiteNumS < sizes[tempBankNumS]; tempSiteNumS++) {
                                banks[tempBankNumS][tempSiteNumS] = 0;
                            }
                        }
                        tempSiteNumS = 0;
                        nextBankToClear++;
                    }
                }
                // Reached when the character after a run is not a bank letter; the final clearing
                // below is then skipped.
                return;
            }
            // After the end mark, the rest of the last bank from the next unwritten site onward is
            // zeroed when clearMissing is set.
            if (clearMissing) {
                for (; tempSiteNumS < sizes[tempBankNumS]; tempSiteNumS++) {
                    banks[tempBankNumS][tempSiteNumS] = 0;
                }
            }
        } catch (Exception e) {
            // Parse and index errors are printed, and decoding stops with earlier writes kept.
            System.out.println("Decode XA Exception: " + e);
        }
    }

    /**
     * Maps a letter to a banks index (i 0, o 1, t 2, c 3, r 4, p 5, s 6); this numbering differs
     * from the selector numbering used by bankOrder.
     */
    private static int charToIndex(char c) {
        switch (c) {
            case 'c': return 3;
            case 'i': return 0;
            case 'o': return 1;
            case 'p': return 5;
            case 'r': return 4;
            case 's': return 6;
            case 't': return 2;
            default: return -1;
        }
    }

    // decode "m" map entries: an 'm', a two digit hex start index, then four digit decimal values
    final void decodeTimerValues(int firstIndex, int lastIndex, String response) {
        int i = 0;
        // Only the leading 'X' is stripped here, so tempData starts at 'm' or at the '*' end mark.
        String tempData = validate(response);
        int loc = firstIndex;

        if (tempData.equals(EMPTY)) {
            return;
        }
        tempData = tempData.substring(1);
        if ((tempData == null) || (tempData.equals(EMPTY))) {
            return;
        }

        // Any parse or index error is swallowed silently, keeping the entries already written.
        try {
            char tempChar = tempData.charAt(0);
            // i tracks the read position; after the marker and the two start digits it points at
            // the first value.
            i++;
            // A response with no entries only fills the range from firstIndex to lastIndex with -1.
            if (tempChar != '*' && tempData.charAt(1) != '*') {
                // The start index is two hex digits; each value is four decimal digits, so values
                // run from 0 to 9999.
                String tempStr = tempData.substring(1, 3);
                i += 2;
                int start = Integer.parseInt(tempStr, 16);
                // Trace with firstIndex 0 and m0200120034*: entries 0 and 1 become -1, entry 2
                // becomes 12, entry 3 becomes 34, and the '*' sets entries 4 to lastIndex to -1.
                while (tempChar == 'm') {
                    // entries before the start index are unused
                    for (int z = loc; z < start; z++) {
                        timerValues[z] = -1;
                    }
                    for (loc = start; loc < timerValues.length && tempData.charAt(i) != 'm'; loc++) {
                        if (tempData.charAt(i) == '*') {
                            // On the end mark the rest of the range up to lastIndex is marked
                            // unused.
                            for (; loc <= lastIndex; loc++) {
                                timerValues[loc] = -1;
                            }
                            return;
                        }
                        tempStr = tempData.substring(i, i + 4);
                        i += 4;
                        timerValues[loc] = (short) Integer.parseInt(tempStr, 10);
                    }
                    // Another 'm' starts a new run at a new start index; any other character ends
                    // the loop, and the method returns.
                    tempChar = tempData.charAt(i++);
                    tempStr = tempData.substring(i, i + 2);
                    i += 2;
                    start = Integer.parseInt(tempStr, 16);
                }
                return;
            }
            for (; loc <= lastIndex; loc++) {
                timerValues[loc] = -1;
            }
        } catch (Exception e) {
        }
    }

    // decode "u" map entries: a 'u', a two digit hex start index, then four digit decimal values
    final void decodeCounterValues(int firstIndex, int lastIndex, String response) {
        // Same layout and trace as decodeTimerValues, with 'u' markers and counterValues as the
        // target.
        int i = 0;
        String tempData = validate(response);
        int loc = firstIndex;

        if (tempData.equals(EMPTY)) {
            return;
        }
        tempData = tempData.substring(1);
        if ((tempData == null) || (tempData.equals(EMPTY))) {
            return;
        }

        try {
            char tempC = tempData.charAt(0);
            i++;
            if (tempC != '*' && tempData.charAt(1) != '*') {
                String tempStr = tempData.substring(1, 3);
                i += 2;
                int start = Integer.parseInt(tempStr, 16);
                while (tempC == 'u') {
                    // entries before the start index are unused
                    for (int z = loc; z < start; z++) {
                        counterValues[z] = -1;
                    }
                    for (loc = start; loc < counterValues.length && tempData.charAt(i) != 'u'; loc++) {
                        if (tempData.charAt(i) == '*') {
                            for (; loc <= lastIndex; loc++) {
                                counterValues[loc] = -1;
                            }
                            return;
                        }
                        tempStr = tempData.substring(i, i + 4);
                        i += 4;
                        counterValues[loc] = (short) Integer.parseInt(tempStr, 10);
                    }
                    tempC = tempData.charAt(i++);
                    tempStr = tempData.substring(i, i + 2);
                    i += 2;
                    start = Integer.parseInt(tempStr, 16);
                }
                return;
            }
            for (; loc <= lastIndex; loc++) {
                counterValues[loc] = -1;
            }
        } catch (Exception e) {
        }
    }

    // -----------------------------------------------------------STATUS------------------------------------------------------
    // decode status groups: a kind letter (i, a, d, p, h), a two digit hex start index, then four digit hex values
    public final void decodeStatus(String response) {
        int x = 0, z = 0;
        int i = 0;
        char tempC = 0;

        String tempData = EMPTY;
        String tempStr;
        String tempStr2;

        tempData = validate(response);

        if (tempData.equals(EMPTY)) {
            return;
        }

        // The integer slots, all ADC and DAC values, and the first 8 PWM and HSC entries are
        // zeroed first. Slots missing from the response therefore read 0, and the += below starts
        // from 0.
        for (i = 0; i < 26; i++) {
            intVariables[i] = 0;
        }
        for (i = 0; i < 16; i++) {
            adcValues[i] = 0;
            dacValues[i] = 0;
        }
        for (i = 0; i < 8; i++) {
            pwmValues[i] = 0;
            hscValues[i] = 0;
        }

        // Three leading characters are dropped, so parsing starts at the first kind letter.
        tempData = tempData.substring(3);
        if (tempData == null || tempData.equals(EMPTY)) {
            return;
        }

        i = 0;
        // Each outer pass reads one group's kind letter; the '*' that validate appended ends the
        // loop.
        while ((tempC = tempData.charAt(i++)) != '*') {
            if ((tempC != 'i') && (tempC != 'a') && (tempC != 'd') && (tempC != 'p') && (tempC != 'h')) {
                return;
            }
            char kind = tempC;

            tempStr = tempData.substring(i, i + 2);
            i += 2;
            // The start index z must be below 52; values then go to word indices z, z + 1 and so
            // on.
            if ((z = parseHex2(tempStr)) < 0) {
                return;
            }
            if (z >= 52) {
                return;
            }

            // A group holds at most 53 - z words. A kind letter ends the group early, while '*' or
            // running out of text ends the whole decode.
            for (x = z; x < 53; x++)
            {
                if (i >= tempData.length()) {
                    return;
                }
                tempC = tempData.charAt(i);
                if (tempC == '*') {
                    return;
                }
                if ((tempC == 'i') || (tempC == 'a') || (tempC == 'd') || (tempC == 'p') || (tempC == 'h')) {
                    break;
                }

                tempStr2 = tempData.substring(i, i + 4);
                i += 4;
                // Words whose index falls outside the target array's range are read but dropped.
                if (kind == 'i' && x < 52) {
                    // odd indices hold the low word, even indices the high word
                    if ((x % 2) != 0) {
                        // Two words make one int: "0001" at x=2 and "0002" at x=3 give
                        // intVariables[1] = 0x00010002.
                        intVariables[x / 2] += parseHex4(tempStr2);
                    } else {
                        // The high word is shifted left 16 bits. FFFF at x = 0 and FFFE at x = 1
                        // give intVariables[0] = 0xFFFFFFFE, which is -2.
                        intVariables[x / 2] += parseHex4(tempStr2) << 16;
                    }
                } else if (kind == 'a' && x < 16) {
                    // The cast keeps 16 bits, so words above 7FFF become negative shorts; for
                    // example, 8000 gives -32768.
                    adcValues[x] = (short) parseHex4(tempStr2);
                } else if (kind == 'd' && x < 16) {
                    dacValues[x] = (short) parseHex4(tempStr2);
                } else if (kind == 'p' && x < 8) {
                    pwmValues[x] = (short) parseHex4(tempStr2);
                } else if (kind == 'h' && x < 8) {
                    if ((x % 2) != 0) {
                        // Uses the same word pairing as the integer slots: word indices 0 to 7
                        // fill hscValues 0 to 3.
                        hscValues[x / 2] += parseHex4(tempStr2);
                    } else {
                        hscValues[x / 2] += parseHex4(tempStr2) << 16;
                    }
                }
            }
        }
    }

    // ------------------------------ checks the trailing length check of a response and removes it
    private String validate(String response) {
        // response must be non-empty, because charAt(0) is read whenever the transfer is
        // connected.
        int responseLen = response.length();

        // An unconnected transfer, or a first character other than 'X', yields EMPTY, which every
        // caller treats as nothing to decode.
        if ((app.programTransfer.connected == false) || (response.charAt(0) != 'X')) {
            return EMPTY;
        }

        // The two characters before the last must be the whole response's length in hex; for
        // example, a 16-character response ends in 10 plus one more character. With two hex
        // digits, a matching length can be at most 255.
        if (parseHex2(response.substring(responseLen - 3, responseLen - 1)) != responseLen) {
            return EMPTY;
        } else {
            // The three trailing characters are replaced by '*', the end mark the decoders stop
            // on.
            return response.substring(0, responseLen - 3) + '*';
        }
    }

    // ---------------------------------- decode a data table response --------------------------------

    final void decodeTable(int firstAddress, int count, String response) {
        // firstAddress must leave 32 entries below 4000, since entries firstAddress to
        // firstAddress + 31 are cleared before parsing.
        int index = 0;

        // clear 32 entries from firstAddress
        for (int i = 0; i < 32; i++) {
            // Entries firstAddress to firstAddress+31 are cleared first, so a short response leaves zeros there.
            dataMemory[i + firstAddress] = 0;
        }

        // each block is a 'd', a four digit hex start address and up to 32 four digit hex values
        for (index = 0; index < response.length(); ) {
            // Positions are offset by 3, so the first three characters of the raw response are
            // skipped. Each block must start with 'd', and '*' ends decoding.
            if (response.charAt(index + 3) == '*') {
                return;
            }
            if (response.charAt(index + 3) != 'd') {
                return;
            }
            index++;
            // The block start is four hex digits. For example, after three header characters,
            // d0010 followed by 0001, 0002 and * writes dataMemory[16] = 1 and dataMemory[17] = 2.
            int tempInt = parseHex4(response.substring(index + 3, index + 3 + 4));
            index += 4;
            // An address outside 0 to 3999 stops decoding.
            if ((tempInt < 0) || (tempInt >= dataMemory.length)) {
                return;
            }
            // A block fills at most 32 consecutive entries; a new 'd' ends it and starts the next
            // block.
            for (int i = tempInt; i < (tempInt + 32); i++) {
                if (response.charAt(index + 3) == '*') {
                    return;
                }
                // Stops when fewer than four value characters remain.
                if (index + 7 > response.length()) {
                    return;
                }

                if (response.charAt(index + 3) == 'd') {
                    break;
                }

                try {
                    // A failing write is printed and skipped; index still advances by four, so
                    // parsing continues.
                    dataMemory[i] = (short) parseHex4(response.substring(index + 3, index + 7));
                } catch (Exception e) {
                    System.out.println("response=" + response);
                }
                index += 4;
            }
        }
    }


    // ----------------------------------------------------------conversion methods

    public static int parseHex2(String hexStr) {
        // A wrong length gives 0, and a parse failure prints a message and gives 0, so a result of
        // 0 cannot tell an error from a real zero.
        if (hexStr.length() != 2) {
            return 0;
        }
        int hexVal;
        try {
            hexVal = Integer.parseInt(hexStr, 16);
        } catch (Exception ex) {
            System.out.println("Exception in atoh2" + ex);
            hexVal = 0;
        }
        return hexVal;
    }

    public static int parseHex4(String hexStr) {
        // Same rules as parseHex2 but for four digits; FFFF gives 65535, not a negative value.
        if (hexStr.length() != 4) {
            return 0;
        }
        int hexVal;
        try {
            hexVal = Integer.parseInt(hexStr, 16);
        } catch (Exception ex) {
            System.out.println("Exception in atoh4" + ex);
            hexVal = 0;
        }
        return hexVal;
    }

    public static int parseHex8(String hexStr) {
        // Same rules for eight digits. Integer.parseInt cannot exceed 7FFFFFFF, so inputs from
        // 80000000 upward fail and give 0.
        if (hexStr.length() != 8) {
            return 0;
        }
        int hexVal;
        try {
            hexVal = Integer.parseInt(hexStr, 16);
        } catch (Exception ex) {
            System.out.println("Exception in atoh8" + ex);
            hexVal = 0;
        }
        return hexVal;
    }
}
