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
        new SimulatorTest().stopSimulator();
    }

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
        DeviceState d = TL50.programmer;
        assertTrue(Ui.waitFor(() -> Ui.on(d.bank1, 0)));
        assertEquals(7, d.intSlotsA[0]);
        assertEquals(13, d.intSlotsA[1]);
        assertEquals(-3, d.intSlotsA[2]);
        assertEquals(6, d.intSlotsA['I' - 'A']);
        assertEquals(25, d.bigBuffer[4]);
        assertEquals(9, d.bigBuffer[2]);
        assertEquals("N=13Y", d.names[0]);
        assertFalse(d.active);
    }

    @Test
    public void divideByZeroIsReportedAndPausesTheSimulation() throws Exception {
        String[] shown = new String[1];
        Thread answer = Ui.answer(Ui.titled(Resources.warningTitle), (Window w) -> {
            shown[0] = Ui.text(w);
            w.setVisible(false);
        });
        runFunction("A = 5\nB = A / (A - 5)\nC = 1\n");
        answer.join(10000);
        assertEquals(Resources.runTimeErrorMessage + "1\n" + Resources.divideByZeroMessage + "\n",
                shown[0].replace("  ", ""));
        DeviceState d = TL50.programmer;
        assertTrue("the simulation pauses", d.active);
        assertEquals(5, d.intSlotsA[0]);
        assertEquals("the function stopped at the error", 0, d.intSlotsA[2]);
    }
}
