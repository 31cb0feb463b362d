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
        Set<Window> before = new HashSet<>();
        for (Window w : Window.getWindows()) {
            if (w.isShowing()) {
                before.add(w);
            }
        }
        List<String> seen = new ArrayList<>();
        Thread job = new Thread(() -> Ui.fire(item));
        job.start();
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
        job.join(1000);
        assertFalse(item.getLabel() + " still running", job.isAlive());
        return seen;
    }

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

    private static void opens(MenuItem item, String title) throws Exception {
        List<String> seen = windowsOf(item);
        assertTrue(item.getLabel() + " opened " + seen, seen.stream().anyMatch(t -> t.contains(title)));
    }

    @Test
    public void eachItemOpensItsOwnWindow() throws Exception {
        TL50 f = Ui.start();
        opens(f.openLocalItem, Resources.loadingLocalFileMessage);
        opens(f.uploadItem, Resources.savingToLocalMessage);
        opens(f.closeItem, Resources.viewProtectDisclaimerTitle);
        opens(f.helpItem, "Print Control Panel");
        opens(f.copyItem, "Cut Ladder Circuits");
        opens(f.pasteItem, "Copy Ladder Circuits");
        opens(f.findItem, Resources.findPopupTitle);
        opens(f.gotoItem, Resources.gotoCircuitTitle);
        opens(f.replaceItem, Resources.ioLabelsTitle);
        opens(f.insertItem, Resources.selectCusFnTitle);
        opens(f.clearItem, Resources.clearCusFnsTitle);
        opens(f.tabWidthItem, "Set TAB character width");
        opens(f.settingsItem, "Username/Password");
        opens(f.writeItem, Resources.setRtcTitle);
        opens(f.eepromItem, "EEPROM Manager");
        opens(f.deviceInfoItem, "Compilation");
        opens(f.languageItem5, "Delete Ladder Circuits");
        opens(f.windowItem1, Resources.internetHelpTitle);
        opens(f.windowItem5, "Chinese LCD Code Converter");
        assertTrue(windowsOf(f.quitItem).contains(Resources.quitTitle));
        // the controller jobs stop at the educational version's refusal
        for (MenuItem item : new MenuItem[] {f.checksumItem, f.monitorItem, f.terminalItem, f.resetItem, f.readItem}) {
            opens(item, "Education Version Restriction");
        }
        assertFalse(f.openItem.isEnabled());
        assertFalse(f.exportItem.isEnabled());
    }

    @Test
    public void itemsWithoutWindowsChangeTheirOwnState() throws Exception {
        TL50 f = Ui.start();
        FieldEditor ladder = TL50.ladderEditor;
        boolean shown = ladder.showAddresses;
        Ui.fire(f.selectAllItem);
        assertEquals(!shown, ladder.showAddresses);

        int lines = ladder.lineCount;
        Ui.fire(f.languageItem2);
        assertEquals(lines + 1, ladder.lineCount);
        Ui.fire(f.cutItem);
        assertEquals(lines, ladder.lineCount);

        Ui.fire(f.windowItem3);
        assertEquals("tbasic/tbasic", f.helpDialog.helpPage);
        Ui.fire(f.windowItem2);
        assertEquals("content", f.helpDialog.helpPage);

        // each Simulate item reaches its own reset (SimulatorTest runs the simulation itself)
        DeviceState plc = TL50.plcState;
        plc.bank0[0] = 1;
        plc.bank1[0] = 1;
        Ui.fire(f.deviceModeItem);        // Continue: nothing
        assertEquals(1, plc.bank1[0]);
        Ui.fire(f.deviceSpeedItem);       // Run (reset except inputs)
        assertTrue(plc.bank0[0] == 1 && plc.bank1[0] == 0);
        Ui.fire(f.deviceTypeItem);        // Run (all reset)
        assertEquals(0, plc.bank0[0]);
        TL50.simulatorWindow.shutDown();
        plc.bank1[0] = 1;
        Ui.fire(f.deviceOptionItem);      // Reset All I/O
        assertEquals(0, plc.bank1[0]);

        ladder.lineCount = 3;
        f.pendingUpdate = false;
        Ui.fire(f.newItem);
        assertEquals(1, ladder.lineCount);
        assertEquals(Resources.untitledFileName, TL50.fileHandler.fileName);
    }
}
