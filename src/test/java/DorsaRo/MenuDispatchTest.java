/*
 * Tests that start the main frame and fire its menu items one by one. For an item whose job opens
 * a window, windowsOf runs the item on its own thread and keeps looking for windows that were not
 * showing before. It closes each one as it appears, so a job that waits on its window can finish,
 * and it collects their titles. Items that open no window are checked by the state they change:
 * the ladder editor's display and line count, the help page, the simulator's I/O bits, and the
 * file name. These live in static fields of TL50 that every test shares.
 */
package DorsaRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFileChooser;

import org.junit.Test;

/** The frame as main builds it: each menu item reaches its own job and no other. */
public class MenuDispatchTest {

    /** Fires the item and closes, as a user would, every window it opens; returns their titles. */
    private static List<String> windowsOf(MenuItem item) throws Exception {
        // Only windows that appear after this snapshot are counted. Later, before.add returns true
        // just once for each new window, so a window is recorded and closed a single time even if
        // it stays showing for a few rounds.
        Set<Window> before = new HashSet<>();
        for (Window w : Window.getWindows()) {
            if (w.isShowing()) {
                before.add(w);
            }
        }
        List<String> seen = new ArrayList<>();
        // The item runs off this thread because its job may wait on a window it opens; the loop
        // below can then close that window and let the job end.
        Thread job = new Thread(() -> Ui.fire(item));
        job.start();
        // The loop runs at most 60 rounds but never fewer than 4, so a window shown just as a fast
        // job ends is still caught. For example, a job that finishes at once is still polled four
        // times, about 400 ms of pauses.
        for (int i = 0; i < 60 && (job.isAlive() || i < 4); i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && before.add(w)) {
                    Ui.pause(200);
                    seen.add(Ui.title(w));
                    close(w);
                }
            }
            Ui.pause(100);
        }
        // After the wait of up to a second, a job still alive fails the test with the item's
        // label, so a job left waiting on a window nobody closed is reported.
        job.join(1000);
        assertFalse(item.getLabel() + " still running", job.isAlive());
        return seen;
    }

    /**
     * A window holding a file chooser is closed with cancelSelection, so the open or save job sees
     * a cancel. Any other window gets WINDOW_CLOSING so its own close handling runs, and it is
     * then hidden in case that handling left it visible.
     */
    private static void close(Window w) {
        JFileChooser chooser = Ui.find(w, JFileChooser.class, 0);
        if (chooser != null) {
            chooser.cancelSelection();
            return;
        }
        w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
        Ui.pause(200);
        w.setVisible(false);
    }

    /**
     * Passes when any window seen has a title containing the expected text; the failure message
     * lists every title that was seen.
     */
    private static void opens(MenuItem item, String title) throws Exception {
        List<String> seen = windowsOf(item);
        assertTrue(item.getLabel() + " opened " + seen, seen.stream().anyMatch(t -> t.contains(title)));
    }

    @Test
    public void eachItemOpensItsOwnWindow() throws Exception {
        TL50 f = Ui.start();
        opens(f.openLocalItem, Resources.loadingLocalFileMessage);
        opens(f.saveAsLocalItem, Resources.savingToLocalMessage);
        opens(f.closeItem, Resources.viewProtectDisclaimerTitle);
        opens(f.printItem, "Print Control Panel");
        opens(f.cutItem, "Cut Ladder Circuits");
        opens(f.copyItem, "Copy Ladder Circuits");
        opens(f.findItem, Resources.findPopupTitle);
        opens(f.gotoItem, Resources.gotoCircuitTitle);
        opens(f.ioTableItem, Resources.ioLabelsTitle);
        opens(f.editCusFnItem, Resources.selectCusFnTitle);
        opens(f.clearCusFnItem, Resources.clearCusFnsTitle);
        opens(f.tabWidthItem, "Set TAB character width");
        opens(f.connectServerItem, "Username/Password");
        opens(f.setClockItem, Resources.setRtcTitle);
        opens(f.eepromItem, "EEPROM Manager");
        opens(f.compileOnlyItem, "Compilation");
        opens(f.deleteCircuitItem, "Delete Ladder Circuits");
        opens(f.aboutItem, Resources.internetHelpTitle);
        opens(f.chineseConverterItem, "Chinese LCD Code Converter");
        // Quit is checked by an exact title in the list, not by a substring as opens does.
        assertTrue(windowsOf(f.quitItem).contains(Resources.quitTitle));
        // the controller jobs stop at the educational version's refusal
        for (MenuItem item : new MenuItem[] {f.selectControllerItem, f.monitorItem, f.programTransferItem, f.openMatchingSourceItem, f.plcInfoItem}) {
            opens(item, "Education Version Restriction");
        }
        // The two server file items are expected to be disabled, so they are not fired.
        assertFalse(f.openServerItem.isEnabled());
        assertFalse(f.saveAsServerItem.isEnabled());
    }

    @Test
    public void itemsWithoutWindowsChangeTheirOwnState() throws Exception {
        TL50 f = Ui.start();
        FieldEditor ladder = TL50.ladderEditor;
        // View I/O type flips showAddresses, so the check compares against the value it had
        // before.
        boolean shown = ladder.showAddresses;
        Ui.fire(f.viewIoTypeItem);
        assertEquals(!shown, ladder.showAddresses);

        // Insert adds one circuit line and Undo takes it back, both measured from the starting
        // count.
        int lines = ladder.lineCount;
        Ui.fire(f.insertCircuitItem);
        assertEquals(lines + 1, ladder.lineCount);
        Ui.fire(f.undoItem);
        assertEquals(lines, ladder.lineCount);

        Ui.fire(f.keywordItem);
        assertEquals("tbasic/tbasic", f.helpDialog.helpPage);
        Ui.fire(f.contentsItem);
        assertEquals("content", f.helpDialog.helpPage);

        // each Simulate item reaches its own reset (SimulatorTest runs the simulation itself)
        DeviceState plc = TL50.plcState;
        // Input and output bit 0 are set to 1 so each Simulate item can be told apart by which of
        // the two it clears.
        plc.inputBits[0] = 1;
        plc.outputBits[0] = 1;
        Ui.fire(f.continueRunItem);        // Continue: nothing
        assertEquals(1, plc.outputBits[0]);
        Ui.fire(f.runResetItem);       // Run (reset except inputs)
        assertTrue(plc.inputBits[0] == 1 && plc.outputBits[0] == 0);
        Ui.fire(f.runAllResetItem);        // Run (all reset)
        assertEquals(0, plc.inputBits[0]);
        // Run started the simulator, and it is shut down before the output bit is set again for
        // Reset All I/O.
        TL50.simulatorWindow.shutDown();
        plc.outputBits[0] = 1;
        Ui.fire(f.resetAllIoItem);      // Reset All I/O
        assertEquals(0, plc.outputBits[0]);

        // Three lines and no pending update are set first; New must then leave one line and the
        // untitled file name.
        ladder.lineCount = 3;
        f.pendingUpdate = false;
        Ui.fire(f.newItem);
        assertEquals(1, ladder.lineCount);
        assertEquals(Resources.untitledFileName, TL50.fileHandler.fileName);
    }
}
