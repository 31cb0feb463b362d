/*
 * Tests that load a program, fire Run (all reset) and drive the simulator window as a user would.
 * Mouse events go to the rows of its tables, and its buttons and the View Variables window receive
 * key presses. The checks poll the bits and variables of TL50.plcState until a scan has updated
 * them. The simulator, the device state and the editors are static fields of TL50 shared by all
 * tests. The @After method shuts the simulator down and disposes every window so the next test
 * starts from a fresh run. Compile Only is checked through the result window it opens, which
 * compileOnly answers and returns.
 */
package DorsaRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.After;
import org.junit.Test;

/**
 * The Simulate menu as a user runs it: the simulator window scans the ladder and its custom
 * functions while inputs are clicked in its tables; Compile Only; the View Variables window.
 */
public class SimulatorTest {

    /**
     * Inputs Start, Stop; outputs Motor, Lamp, Blink, Done, Quick; relay Run; timers HsTim (40, a
     * 0.01 s timer by HSTIMER 1) and Tim1 (5 x 0.1 s); counter Cnt1 (3). Function #1 counts the
     * rising edges of Start in A and reads ADC 1 into B; function #2 counts the first scans in C.
     */
    static final String PROGRAM = "0,Start\n1,Stop\n~\n0,Motor\n1,Lamp\n2,Blink\n3,Done\n4,Quick\n~\n0,Run\n~\n"
            + "0,HsTim 40\n1,Tim1 5\n~\n0,Cnt1 3\n~\n"
            + "Motor=Start*/Stop\n%LFn_#1=Start\nTim1=Start\nLamp=Tim1\nHsTim=Start\nQuick=HsTim\nBlink=Clk:0.1s\n"
            + "Cnt1=Stop\nDone=Cnt1\nRun=1st.Scan+Run\n%KFn_#2=1st.Scan\n\n~END_CIRCUIT~\n"
            + "\u00c8\nFn#0,10\nA = A + 1\nB = ADC(1)\n\u00c8\nFn#1,10\nC = C + 1\nHSTIMER 1\n~END_CUSTFN~\n"
            + "0,Counter\n1,First\n~END_CUSTFNLABEL~\n";

    /**
     * The simulator exists only after a Run, hence the null check; it is shut down before the
     * windows are disposed.
     */
    @After
    public void stopSimulator() {
        if (TL50.simulatorWindow != null) {
            TL50.simulatorWindow.shutDown();
        }
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    /**
     * Loads the program and fires Run (all reset); the frame is returned for tests that fire more
     * items.
     */
    static TL50 run(String program) throws Exception {
        TL50 f = Ui.start();
        Ui.openProgram(f, program);
        Ui.onEdt(() -> Ui.fire(f.runAllResetItem));
        return f;
    }

    /** Compile Only, as the menu runs it; its result window, matched by title, is answered with OK and returned. */
    static TransferDialog compileOnly(TL50 f, String title) {
        // A one-slot array lets the lambda hand back the dialog. It stays null if no window with
        // that title appears, which callers check with assertNotNull. The answer is set up before
        // the item fires so the window is met when it opens.
        TransferDialog[] seen = new TransferDialog[1];
        Ui.answer(Ui.titled(title), (TransferDialog d) -> {
            seen[0] = d;
            Ui.press(d.okButton);
        });
        Ui.onEdt(() -> Ui.fire(f.compileOnlyItem));
        return seen[0];
    }

    /** A mouse press (and release) on row of simulator table t (0 inputs ... 4 outputs). */
    static void mouse(int table, int row, int id, boolean right) {
        // The event lands at x 30 and at the middle of the row. For example, with a row height of
        // 20, row 2 gives y 2*20+10 = 50. As the tests use it, a right press flips an input on or
        // off, while a left press holds it only until the release.
        ChannelPane p = TL50.simulatorWindow.tables[table];
        int mods = right ? InputEvent.BUTTON3_MASK : InputEvent.BUTTON1_MASK;
        p.content.dispatchEvent(new MouseEvent(p.content, id, System.currentTimeMillis(), mods, 30,
                row * p.rowHeight + p.rowHeight / 2, 1, false, right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1));
    }

    /**
     * After the reset, Run = 1st.Scan+Run latches relay 0. Function #2 runs on 1st.Scan, so C
     * (intVariables[2]) is 1, and Motor is off because Start is off.
     */
    @Test
    public void runAllResetScansLadderAndFunctionWhileInputsAreClicked() throws Exception {
        run(PROGRAM);
        DeviceState d = TL50.plcState;
        assertTrue(TL50.simulatorWindow.isShowing());
        assertTrue("Control is ticked", TL50.simulatorWindow.controlCheckbox.getState());
        // the first scan after the reset saw 1st.Scan, once
        assertTrue(Ui.waitFor(() -> Ui.on(d.relayBits, 0)));
        assertEquals(1, d.intVariables[2]);
        assertFalse(Ui.on(d.outputBits, 0));

        mouse(0, 0, MouseEvent.MOUSE_PRESSED, true); // latch Start
        assertTrue("Motor follows Start", Ui.waitFor(() -> Ui.on(d.outputBits, 0)));
        // A is intVariables[0], counted by function #1 on each rising edge of Start. After 200 ms
        // more it must still be 1, proving one count per edge.
        assertTrue("Function #1 ran on the rising edge", Ui.waitFor(() -> d.intVariables[0] == 1));
        Ui.pause(200);
        assertEquals("once per edge", 1, d.intVariables[0]);
        // Blink follows the 0.1 s clock, so the test waits for it to go on and then off.
        assertTrue("the clock bit blinks", Ui.waitFor(() -> Ui.on(d.outputBits, 2)) && Ui.waitFor(() -> !Ui.on(d.outputBits, 2)));

        // With the scan paused, Start is flipped off but Motor must hold; after resuming, Motor
        // drops.
        Ui.press(TL50.simulatorWindow.pauseButton); // Pause
        assertTrue(d.paused);
        mouse(0, 0, MouseEvent.MOUSE_PRESSED, true); // Start off again, but no scan runs
        Ui.pause(300);
        assertTrue("outputs hold while paused", Ui.on(d.outputBits, 0));
        Ui.press(TL50.simulatorWindow.pauseButton); // resume
        assertTrue(Ui.waitFor(() -> !Ui.on(d.outputBits, 0)));

        // The third right press turns Start on again, a second edge, so A reaches 2.
        mouse(0, 0, MouseEvent.MOUSE_PRESSED, true);
        assertTrue(Ui.waitFor(() -> d.intVariables[0] == 2));
        // Reset clears the input at once, then the next scans bring A back to 0 and repeat
        // 1st.Scan, latching Run and setting C to 1 again.
        Ui.press(TL50.simulatorWindow.resetButton); // Reset
        assertEquals(0, d.inputBits[0]);
        assertTrue(Ui.waitFor(() -> d.intVariables[0] == 0 && !Ui.on(d.outputBits, 0)));
        assertTrue("the reset starts with 1st.Scan again", Ui.on(d.relayBits, 0));
        assertEquals(1, d.intVariables[2]);
    }

    /**
     * Quick follows HsTim, 40 x 0.01 s = 0.4 s, and Lamp follows Tim1, 5 x 0.1 s = 0.5 s. Hence
     * the lower bounds of 300 ms and 400 ms, while 2500 ms leaves room for a slow machine.
     */
    @Test
    public void timerAndCounterFollowTheInputs() throws Exception {
        run(PROGRAM);
        DeviceState d = TL50.plcState;
        long t0 = System.currentTimeMillis();
        mouse(0, 0, MouseEvent.MOUSE_PRESSED, true);
        assertTrue(Ui.waitFor(() -> Ui.on(d.outputBits, 4)));
        long quick = System.currentTimeMillis() - t0;
        assertTrue(Ui.waitFor(() -> Ui.on(d.outputBits, 1)));
        long took = System.currentTimeMillis() - t0;
        assertTrue("HsTim = 40 x 0.01 s, took " + quick, quick >= 300 && quick < 2500);
        assertTrue("Tim1 = 5 x 0.1 s, took " + took, took >= 400 && took < 2500);

        // Each left press holds Stop until the release, and the counter's bit in counterA follows
        // it on and then off. Done (output 3) must stay off until the third of the three counts
        // that Cnt1 3 needs.
        for (int i = 0; i < 3; i++) {
            assertFalse("done only at the third count", Ui.on(d.outputBits, 3));
            mouse(0, 1, MouseEvent.MOUSE_PRESSED, false); // momentary Stop
            assertTrue(Ui.waitFor(() -> Ui.on(d.inputBits, 1) && Ui.on(d.counterA, 0)));
            mouse(0, 1, MouseEvent.MOUSE_RELEASED, false);
            assertFalse(Ui.on(d.inputBits, 1));
            assertTrue(Ui.waitFor(() -> !Ui.on(d.counterA, 0)));
        }
        assertTrue(Ui.waitFor(() -> Ui.on(d.outputBits, 3)));
    }

    /**
     * With Control unticked, the alert is answered by hiding it. The thread returned for the
     * answer must have ended within 5 s, and input 0 must stay 0.
     */
    @Test
    public void inputClickWithoutControlIsRefused() throws Exception {
        run(PROGRAM);
        TL50.simulatorWindow.controlCheckbox.setState(false);
        Thread alert = Ui.answer(Ui.titled(Resources.ioControlAlertTitle), (Window w) -> w.setVisible(false));
        mouse(0, 0, MouseEvent.MOUSE_PRESSED, true);
        alert.join(5000);
        assertFalse(alert.isAlive());
        assertEquals(0, TL50.plcState.inputBits[0]);
    }

    /**
     * Ctrl+F8 runs Run (reset except inputs). B goes from 77 to 0 while Start stays on. A is reset
     * too, and the held Start counts as one new edge, so A ends at 1 rather than 2 or 0.
     */
    @Test
    public void runResetExceptInputsContinueAndResetAllIo() throws Exception {
        TL50 f = run(PROGRAM);
        DeviceState d = TL50.plcState;
        mouse(0, 0, MouseEvent.MOUSE_PRESSED, true);
        assertTrue(Ui.waitFor(() -> d.intVariables[0] == 1 && Ui.on(d.outputBits, 0)));

        d.intVariables[1] = 77;
        Ui.onEdt(() -> Ui.key(TL50.ladderEditor, KeyEvent.VK_F8, InputEvent.CTRL_MASK)); // Run (reset except inputs)
        assertTrue("input kept", Ui.on(d.inputBits, 0));
        assertEquals("variables reset", 0, d.intVariables[1]);
        assertTrue("outputs follow the kept input", Ui.waitFor(() -> Ui.on(d.outputBits, 0)));
        Ui.pause(200);
        assertEquals("the held input is one new edge", 1, d.intVariables[0]);

        // Continue, started after a shutdown, resets nothing: B keeps 77, A stays 1 because no
        // edge is repeated, and Start stays on.
        TL50.simulatorWindow.shutDown();
        d.intVariables[1] = 77;
        Ui.onEdt(() -> Ui.fire(f.continueRunItem)); // Continue: nothing reset, no edge repeated
        assertTrue(TL50.simulatorWindow.isShowing());
        Ui.pause(300);
        assertEquals(77, d.intVariables[1]);
        assertEquals(1, d.intVariables[0]);
        assertTrue(Ui.on(d.inputBits, 0));

        // Reset All I/Os clears the held input and the variables at once.
        Ui.onEdt(() -> Ui.fire(f.resetAllIoItem)); // Reset All I/Os
        assertEquals(0, d.inputBits[0]);
        assertEquals(0, d.intVariables[1]);
    }

    /**
     * The ADC field is read as last entered: 250 was entered and 2509 only typed. So when Start's
     * edge runs function #1, B = ADC(1) becomes 250.
     */
    @Test
    public void adcFieldIsReadWhenEntered() throws Exception {
        run(PROGRAM);
        DeviceState d = TL50.plcState;
        EditableField adc1 = TL50.simulatorWindow.valueFields[0];
        assertTrue(adc1.isEditable());
        Ui.enter(adc1, "250");
        adc1.setText("2509"); // typed but not entered yet
        mouse(0, 0, MouseEvent.MOUSE_PRESSED, true);
        assertTrue(Ui.waitFor(() -> d.intVariables[0] == 1));
        assertEquals(250, d.intVariables[1]);
    }

    /**
     * %IMaRST on Norm.ON resets on every scan. The simulator must still be showing and Lamp must
     * come on, so the reset does not call itself again.
     */
    @Test
    public void masterResetOnNormOnDoesNotRecurse() throws Exception {
        run("0,Start\n~\n0,Lamp\n~\n~\n~\n~\n%IMaRST=Norm.ON\nLamp=Norm.ON\n\n~END_CIRCUIT~\n~END_CUSTFN~\n");
        assertTrue(TL50.simulatorWindow.isShowing());
        assertTrue(Ui.waitFor(() -> Ui.on(TL50.plcState.outputBits, 0)));
    }

    /**
     * Start turns on while Hold keeps the interlock open, and ^Start after ILoff counts once. When
     * Hold goes off and ^Stop is skipped, the counter must stay 1, because the Start already held
     * is not a new edge.
     */
    @Test
    public void anEdgeContactAfterAnOpenInterlockKeepsItsOwnEdge() throws Exception {
        // inputs Start, Stop, Hold; the interlock is open while Hold is on
        run("0,Start\n1,Stop\n2,Hold\n~\n0,Lamp\n~\n~\n~\n0,Cnt1 9\n~\n"
                + "%EILock=Hold\nLamp=^Stop\n%FILoff=Norm.ON\n%2Cnt1=^Start\n\n~END_CIRCUIT~\n~END_CUSTFN~\n");
        DeviceState d = TL50.plcState;
        mouse(0, 2, MouseEvent.MOUSE_PRESSED, true); // Hold on
        Ui.pause(300);
        mouse(0, 0, MouseEvent.MOUSE_PRESSED, true); // Start on: ^Start counts once
        assertTrue(Ui.waitFor(() -> d.counterValues[0] == 1));
        mouse(0, 2, MouseEvent.MOUSE_PRESSED, true); // Hold off: ^Stop is skipped
        Ui.pause(500);
        assertEquals("no second edge of the held Start", 1, d.counterValues[0]);
    }

    /**
     * The program has ILock without ILoff, so the warning is answered before the run that shows
     * it. Turning Start off makes the falling one-shot on Run pulse, latching Motor even though
     * the scan ends inside the interlock.
     */
    @Test
    public void aFallingOneShotPulsesWhenTheScanEndsInsideAnInterlock() throws Exception {
        Ui.answer(Ui.titled(Resources.warningTitle), (Window w) -> w.setVisible(false)); // ILock without ILoff
        run("0,Start\n1,Hold\n~\n0,Motor\n1,Lamp\n~\n0,Run\n~\n~\n~\n"
                + "%HRun=Start\n%CMotor=Run\n%EILock=Hold\nLamp=Start\n\n~END_CIRCUIT~\n~END_CUSTFN~\n");
        DeviceState d = TL50.plcState;
        mouse(0, 0, MouseEvent.MOUSE_PRESSED, true); // Start on
        assertTrue(Ui.waitFor(() -> Ui.on(d.inputBits, 0)));
        Ui.pause(300);
        mouse(0, 0, MouseEvent.MOUSE_PRESSED, true); // Start off: Run pulses and latches Motor
        assertTrue(Ui.waitFor(() -> Ui.on(d.outputBits, 0)));
    }

    /**
     * The 60 s timeout stops the test if compiling keeps repeating; the sequencer must keep its
     * name Seq1 and compile with no failure message.
     */
    @Test(timeout = 60000)
    public void advancingASequencerThatHasItsDefaultNameCompiles() throws Exception {
        TL50 f = Ui.start();
        Ui.openProgram(f, "0,Start\n~\n~\n~\n~\n0,Seq1\n~\n%ASeq1:0=Start\n\n~END_CIRCUIT~\n~END_CUSTFN~\n");
        TransferDialog seen = compileOnly(f, Resources.compilationTitle); // no "renamed, re-compiling" over and over
        assertNotNull(seen);
        assertNull("the summary, not a failure", seen.message);
        assertEquals("Seq1", TL50.ioTable.countersPage.labels[0]);
    }

    /**
     * PROGRAM has 11 circuits, counted from Motor to %KFn_#2 before the blank line. Both word
     * counts must match the compiler's own and be nonzero, and the checksum is 4 characters long.
     */
    @Test
    public void compileOnlyShowsTheSummary() throws Exception {
        TL50 f = Ui.start();
        Ui.openProgram(f, PROGRAM);
        TransferDialog d = compileOnly(f, Resources.compilationTitle);
        assertNotNull(d);
        assertEquals("circuits", 11, d.circuit);
        assertEquals("ladder words", f.compiler.codeLength, d.ladderWords);
        assertEquals("function words", f.compiler.emitter.codeLen, d.functionWords);
        assertTrue(d.ladderWords > 0 && d.functionWords > 0);
        assertEquals("checksum", 4, d.checksum.length());
    }

    /**
     * In the first program, the second circuit (index 1) names the undefined label Nothing and
     * gets selected. In the second, function 2 has "A = (1" with no closing parenthesis: its
     * editor opens on index 1 with the caret after the 6 characters typed.
     */
    @Test
    public void compileOnlySelectsTheFaultyCircuitOrFunction() throws Exception {
        TL50 f = Ui.start();
        Ui.openProgram(f, "0,Start\n~\n0,Lamp\n~\n~\n~\n~\nLamp=Start\nLamp=Nothing\n\n~END_CIRCUIT~\n~END_CUSTFN~\n");
        TransferDialog seen = compileOnly(f, Resources.compilationFailureMessage);
        assertNotNull(seen);
        assertTrue("OK inside the window", new java.awt.Rectangle(seen.getSize()).contains(seen.okButton.getBounds()));
        assertTrue(seen.message, seen.message.startsWith(Resources.undefinedIoLabelMessage));
        assertEquals(1, TL50.ladderEditor.selected);

        Ui.openProgram(f, "0,Start\n~\n~\n~\n~\n~\n%KFn_#2=Start\n\n~END_CIRCUIT~\n\u00c8\nFn#1,5\nA = (1\n~END_CUSTFN~\n1,Bad\n~END_CUSTFNLABEL~\n");
        Ui.onEdt(() -> Ui.fire(f.compileOnlyItem));
        assertTrue(f.functionFrame.isShowing());
        assertEquals(1, f.functionEditor.currentIndex);
        String help = f.functionEditor.helpPane.getText();
        assertTrue(help, help.contains(Resources.errorLabel + Resources.syntaxErrorMissingMessage));
        assertEquals("the missing ')' is selected", "A = (1".length(), f.functionEditor.editorPane.getSelectionStart());
    }

    /**
     * A goes to intVariables[0]. DM[3] goes to dataMemory[2], so DM numbers start at 1. Z$ goes to
     * names[25], Z being the 26th letter.
     */
    @Test
    public void viewVariablesShowsAndEditsTheVariables() throws Exception {
        run(PROGRAM);
        DeviceState d = TL50.plcState;
        Ui.press(TL50.simulatorWindow.viewButton); // View
        LadderFrame v = TL50.monitorFrame;
        assertTrue(v.isShowing());
        assertEquals("system variables first", 0, v.mode);

        String[] edits = {"A=5", "DM[3]=-9", "Z$=\"Hello there\""};
        for (String typed : edits) {
            Ui.answer(Ui.titled(Resources.editVariablesTitle), (NumberInputDialog e) -> Ui.enter(e.inputField, typed));
            Ui.key(v.canvas, KeyEvent.VK_E, 0);
        }
        assertEquals(5, d.intVariables[0]);
        assertEquals(-9, d.dataMemory[2]);
        assertEquals("Hello there", d.names[25]);

        // a bad edit is refused and asked again, until Esc
        int[] asked = {0};
        // The prompt is answered from another thread while this one presses E. DM[0] lies below
        // the DM numbers, so it is refused and asked again, making two prompts before Esc, and
        // dataMemory[0] stays 0.
        Thread t = new Thread(() -> {
            NumberInputDialog e = (NumberInputDialog) Ui.await(Ui.titled(Resources.editVariablesTitle));
            asked[0]++;
            Ui.pause(100);
            Ui.enter(e.inputField, "DM[0]=1");
            Ui.await(w -> w == e && w.isShowing());
            asked[0]++;
            Ui.pause(100);
            Ui.key(e.inputField, KeyEvent.VK_ESCAPE, 0);
        });
        t.start();
        Ui.key(v.canvas, KeyEvent.VK_E, 0);
        t.join(10000);
        assertEquals(2, asked[0]);
        assertEquals(0, d.dataMemory[0]);

        // Right moves from the system variables (mode 0) to the DM pages (mode 1). Jumping to DM
        // 200 selects index 199 on page 1. H and D switch hex on and off, two more Right presses
        // reach mode 3, and Esc closes the window.
        Ui.key(v.canvas, KeyEvent.VK_RIGHT, 0);
        assertEquals("DM pages", 1, v.mode);
        Ui.answer(Ui.titled("Jump To DM[x]"), (NumberInputDialog e) -> Ui.enter(e.inputField, "200"));
        Ui.key(v.canvas, KeyEvent.VK_J, 0);
        assertEquals(1, v.dmPage);
        assertEquals(199, v.selectedDm);
        Ui.key(v.canvas, KeyEvent.VK_H, 0);
        assertTrue("hex", v.hexDisplay);
        Ui.key(v.canvas, KeyEvent.VK_D, 0);
        assertFalse("decimal", v.hexDisplay);
        Ui.key(v.canvas, KeyEvent.VK_RIGHT, 0);
        Ui.key(v.canvas, KeyEvent.VK_RIGHT, 0);
        assertEquals(3, v.mode);
        Ui.key(v.canvas, KeyEvent.VK_ESCAPE, 0);
        assertFalse(v.isShowing());
    }
}
