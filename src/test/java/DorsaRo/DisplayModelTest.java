/*
 * Runs custom-function bodies inside a fixed ladder program through the simulator and checks the
 * device state they leave behind. runFunction wraps a body as function #1 and starts the run
 * through SimulatorTest.run. The tests then read TL50.plcState, and refused reads the function
 * editor's error line when the compile fails.
 */
package DorsaRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;

import org.junit.After;
import org.junit.Test;

/**
 * Custom functions run in the simulator as the program joins it: LadderCompiler compiles the
 * ladder and the functions, LadderExecutor scans and DisplayModel executes the functions.
 */
public class DisplayModelTest {

    @After
    public void stopSimulator() {
        // Runs after every test, failed ones included, so a running simulation does not carry over
        // into the next test.
        new SimulatorTest().stopSimulator();
    }

    /**
     * The body becomes the text of custom function #1 in a program that names Go and Lamp, and
     * SETIO Lamp shows up as output bit 0.
     */
    private static TL50 runFunction(String body) throws Exception {
        return SimulatorTest.run("0,Go\n~\n0,Lamp\n~\n~\n~\n~\n%LFn_#1=Norm.ON\n\n~END_CIRCUIT~\n\u00c8\nFn#0,99\n" + body
                + "~END_CUSTFN~\n0,Calc\n~END_CUSTFNLABEL~\n");
    }

    @Test
    public void functionComputesIntegersStringAndDmAndSetsAnOutput() throws Exception {
        runFunction("A = 7\n"
                + "B = (A * 6 - 2) / 3\n"
                + "FOR I = 1 TO 5\n  DM[I] = I * I\nNEXT\n"
                + "C = DM[3] + DM[5] MOD 4 - B\n"
                + "A$ = \"N=\" + STR$(B) + MID$(\"XYZ\", 2, 1)\n"
                + "IF LEN(A$) = 5 AND C = -3 THEN SETIO Lamp ENDIF\n");
        // Trace: B = (7 * 6 - 2) / 3 = 40 / 3 = 13 with integer division. C = DM[3] + DM[5] MOD 4
        // - B = 9 + 1 - 13 = -3, because MOD binds tighter than + and -. A$ = "N=" + "13" + "Y"
        // has length 5, so the IF holds.
        DeviceState d = TL50.plcState;
        assertTrue(Ui.waitFor(() -> Ui.on(d.outputBits, 0)));
        assertEquals(7, d.intVariables[0]);
        assertEquals(13, d.intVariables[1]);
        assertEquals(-3, d.intVariables[2]);
        assertEquals(6, d.intVariables['I' - 'A']);
        // DM[n] is stored at dataMemory[n - 1].
        assertEquals(25, d.dataMemory[4]);
        assertEquals(9, d.dataMemory[2]);
        assertEquals("N=13Y", d.names[0]);
        assertFalse(d.paused);
    }

    @Test
    public void functionJumpsToAHighLabelAndBuildsBracketedAndIndexedStrings() throws Exception {
        // GOTO @200 skips A = 5, so A keeps 1. $[3] lands in names[2] and A$ in names[0].
        runFunction("A = 1\nGOTO @200\nA = 5\n@200\n$[3] = (\"X\" + \"Y\") + \"Z\"\nA$ = $[3]\n");
        DeviceState d = TL50.plcState;
        assertTrue("the simulation runs", TL50.simulatorWindow.isShowing());
        assertTrue(Ui.waitFor(() -> "XYZ".equals(d.names[0])));
        assertEquals("XYZ", d.names[2]);
        assertEquals(1, d.intVariables[0]);
    }

    /** Runs function #1 with this body, which the compile refuses; returns the function editor's error line. */
    private static String refused(String body) throws Exception {
        TL50 f = runFunction(body);
        // A compile error keeps the simulator window from opening, and the error text is left in
        // the help pane.
        assertFalse("no run after a compile error", TL50.simulatorWindow.isShowing());
        return f.functionEditor.helpPane.getText();
    }

    @Test
    public void faultyFunctionsAreRefusedWithTheirError() throws Exception {
        String seventyOne = "A$ = \"" + "x".repeat(71) + "\"\nB = 1\n";
        // 71 characters is over the string limit. CALL 0 and CALL 257 lie on either side of the
        // accepted range. A label repeated inside an IF still counts as a duplicate.
        assertTrue(refused(seventyOne).contains(Resources.stringTooLongMessage));
        assertTrue(refused("CALL 0\n").contains(Resources.valueOutOfRangeMessage));
        assertTrue(refused("CALL 257\n").contains(Resources.valueOutOfRangeMessage));
        assertTrue(refused("IF A = 0 THEN\n@1\nB = 1\n@1\nENDIF\n").contains(Resources.duplicateLineLabelMessage));
        assertTrue(refused("@1\n" + "GOTO @1\n".repeat(51)).contains(Resources.tooManyLineLabelsMessage));
    }

    @Test
    public void aFunctionOverTheCodeLimitIsRefusedOnce() throws Exception {
        // 1010 lines of 60-character string assignments overrun the code space. The Out of Memory
        // box must show exactly once.
        refused(("A$ = \"" + "x".repeat(60) + "\"\n").repeat(1010));
        int shown = 0;
        for (Window w : Window.getWindows()) {
            shown += w.isShowing() && Ui.title(w).equals("Out of Memory") ? 1 : 0;
        }
        assertEquals(1, shown);
    }

    @Test
    public void divideByZeroIsReportedAndPausesTheSimulation() throws Exception {
        String[] shown = new String[1];
        // Set up before the run, so it is already waiting when the warning box opens.
        Thread answer = Ui.answer(Ui.titled(Resources.warningTitle), (Window w) -> {
            shown[0] = Ui.text(w);
            w.setVisible(false);
        });
        runFunction("A = 5\nB = A / (A - 5)\nC = 1\n");
        answer.join(10000);
        // Double spaces are stripped, so only the wording and line breaks are compared.
        assertEquals(Resources.runTimeErrorMessage + "1\n" + Resources.divideByZeroMessage + "\n",
                shown[0].replace("  ", ""));
        DeviceState d = TL50.plcState;
        assertTrue("the simulation pauses", d.paused);
        assertEquals(5, d.intVariables[0]);
        // C = 1 follows the division, so C still being 0 shows that execution stopped at the fault
        // while A kept 5.
        assertEquals("the function stopped at the error", 0, d.intVariables[2]);
    }
}
