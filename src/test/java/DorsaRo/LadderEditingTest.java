/*
 * Drives the ladder editor of a started TL50 frame as a user would: keys go to
 * TL50.ladderEditor.drawArea, mouse presses to TL50.statusPanel, and menu items are fired through
 * Ui.fire; the tests then read lines, buffer, selected and editing back from the editor. Each
 * dialog the editor raises is answered by a helper (pick, operation, okMessage, range, choose)
 * that has to be called before the key or menu action that opens it, because the answer waits in
 * its own thread. start loads TABLES, so the page and row numbers passed to pick refer to those
 * labels.
 */
package DorsaRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.AdjustmentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.function.Predicate;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The ladder editor as a user drives it: keys to the ladder (MainKeyAdapter), clicks on the status
 * bar, the Edit and Circuit menus, find, goto, paging and quick tags.
 */
public class LadderEditingTest {
    private static final char NONE = KeyEvent.CHAR_UNDEFINED;

    /**
     * Set by start and read by mine and choose to find windows this frame owns.
     */
    private TL50 f;

    // ---- the user's hands ----

    private static void key(int code, char ch) {
        // Always sent without modifier flags; Ctrl keys go through Ui.key directly.
        Ui.key(TL50.ladderEditor.drawArea, code, ch, 0);
    }

    private static void click(int x, int modifiers, int clicks) {
        FocusRouter bar = TL50.statusPanel;
        // The y is fixed at 10, and only x picks the target; the tests compute x as 110 + n * 45 +
        // 5, so n = 8 gives 475 and n = 3 gives 250. The clicks count lets a double click be sent
        // as one press.
        Ui.deliver(bar, new MouseEvent(bar, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), modifiers, x, 10, clicks, false));
    }

    /** A window this test's frame opened. */
    private Predicate<Window> mine(Predicate<Window> match) {
        // Keeps answers from matching windows that another owner put up.
        return w -> w.getOwner() == f && match.test(w);
    }

    /** Answers the I/O label picker: the given table, the given row, Enter. */
    private Thread pick(int page, int row) {
        CharClassifier picker = TL50.ioTable;
        return Ui.answer(w -> w == picker, (CharClassifier d) -> {
            Ui.settle();
            // Steps right until the wanted table shows, at most seven times, so the loop ends even
            // if the page is never reached.
            for (int i = 0; i < 7 && d.currentPage != page; i++) {
                Ui.key(d.pages[d.currentPage].rowCanvas, KeyEvent.VK_RIGHT, NONE, 0);
                Ui.settle();
            }
            // Sets the row directly instead of moving to it with keys; Enter then picks that row.
            d.pages[d.currentPage].selected = (short) row;
            Ui.key(d.pages[d.currentPage].rowCanvas, KeyEvent.VK_ENTER, '\n', 0);
        });
    }

    /** Answers the special-function picker by typing the entry's first character and Enter. */
    private Thread operation(char entry) {
        return Ui.answer(mine(w -> w instanceof OperationPicker), (OperationPicker d) -> {
            // Key code 0 with only a character is enough for the list to jump to the entry
            // starting with it.
            Ui.key(d.itemList, 0, entry, 0);
            Ui.key(d.itemList, KeyEvent.VK_ENTER, '\n', 0);
        });
    }

    private Thread okMessage() {
        // Presses the first Button found in the message dialog.
        return Ui.answer(mine(w -> w instanceof MessageDialog2), (MessageDialog2 d) -> Ui.press(Ui.find(d, Button.class, 0)));
    }

    private Thread range(String title, String from, String to) {
        // Fills both fields of a two-field prompt with the given title, then presses OK; the tests
        // use 1-based circuit numbers.
        return Ui.answer(mine(Ui.titled(title)), (InputDialog d) -> {
            d.firstField.setText(from);
            d.secondField.setText(to);
            Ui.press(d.okButton);
        });
    }

    /** Answers the next file chooser with the file, as a user picks it and presses Save or Open. */
    private void choose(File file) {
        // A daemon thread, so a chooser that never shows cannot keep the JVM running; it polls up
        // to 1200 times with 50 ms pauses, about a minute.
        Thread t = new Thread(() -> {
            // the first chooser of a run can take a while to come up
            for (int i = 0; i < 1200; i++) {
                for (Window w : Window.getWindows()) {
                    JFileChooser chooser = w.isShowing() && w.getOwner() == f ? Ui.find(w, JFileChooser.class, 0) : null;
                    if (chooser != null) {
                        Ui.pause(200);
                        // The selected file is set and approved on the Swing event thread, as
                        // Swing components require.
                        SwingUtilities.invokeLater(() -> {
                            chooser.setSelectedFile(file);
                            chooser.approveSelection();
                        });
                        return;
                    }
                }
                Ui.pause(50);
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /**
     * Tables separated by '~': table 0 holds Start, Stop and Aux, table 1 holds Motor and Lamp,
     * tables 2 and 3 are empty, and table 4 holds a single row.
     */
    private static final String TABLES = "0,Start\n1,Stop\n2,Aux\n~\n0,Motor\n1,Lamp\n~\n~\n~\n0,Cnt 5\n~\n";

    private TL50 start(String... rungs) throws Exception {
        f = Ui.start();
        // Each rung string becomes one ladder line, in order.
        Ui.open(f, TABLES, rungs);
        return f;
    }

    private static String text(int line) {
        return TL50.ladderEditor.lines[line];
    }

    // ---- edit a circuit ----

    @Test
    public void keysBuildACircuitAndEnterCommitsIt() throws Exception {
        start();
        // Each pick is armed before the digit key that brings up the picker; keys 1 to 3 build the
        // inputs and 7 and 8 add the coils Motor and Lamp.
        key(KeyEvent.VK_SPACE, ' ');
        assertTrue(TL50.ladderEditor.editing);
        pick(0, 0);
        key(KeyEvent.VK_1, '1');
        pick(0, 1);
        key(KeyEvent.VK_2, '2');
        pick(0, 2);
        key(KeyEvent.VK_3, '3');
        // the coil goes after the last input: up to /Stop, right onto the closing bracket
        key(KeyEvent.VK_UP, NONE);
        key(KeyEvent.VK_RIGHT, NONE);
        pick(1, 0);
        key(KeyEvent.VK_7, '7');
        pick(1, 1);
        key(KeyEvent.VK_8, '8');
        operation('3');
        pick(4, 0);
        key(KeyEvent.VK_0, '0');
        key(KeyEvent.VK_ENTER, '\n');
        // The inputs and the '3' operation picked for table 4 make up the text, with the coils
        // joined by '|' before '='.
        assertEquals("Motor|Lamp|%2Cnt=Start*(/Stop+Aux)", text(0));
        // Enter moves on and opens the next (blank) rung for editing
        assertEquals(1, TL50.ladderEditor.selected);
        assertTrue(TL50.ladderEditor.editing);
        // Two lines: the committed rung and the blank one now being edited.
        assertEquals(2, TL50.ladderEditor.lineCount);
    }

    @Test
    public void togglesRenameTabBranchDeleteAndEscapeCommits() throws Exception {
        start("Motor=Start*Stop");
        key(KeyEvent.VK_SPACE, ' ');
        // Right moves onto Stop; '/' and '^' each raise a message that okMessage answers.
        key(KeyEvent.VK_RIGHT, NONE);
        okMessage();
        key(KeyEvent.VK_SLASH, '/');
        okMessage();
        key(KeyEvent.VK_6, '^');
        // 'e' renames the contact under the caret; "Go-2" is stored as Go_2.
        Ui.answer(mine(Ui.titled(Resources.editLabelNameTitle)), (NumberInputDialog d) -> Ui.enter(d.inputField, "Go-2"));
        key(KeyEvent.VK_E, 'e');
        // Tab turns the insert side to the left of the caret, so the next contact goes in front
        key(KeyEvent.VK_TAB, '\t');
        assertEquals(0, TL50.ladderEditor.connectorSide);
        pick(0, 2);
        key(KeyEvent.VK_1, '1');
        key(KeyEvent.VK_ESCAPE, (char) 27);
        assertFalse(TL50.ladderEditor.editing);
        // Aux went in front of the caret, and Escape committed the rung rather than dropping it.
        assertEquals("Motor=Start*Aux*^Go_2", text(0));

        // a branch over a range: 5 on Start, over to Aux, Enter picks the parallel contact
        key(KeyEvent.VK_SPACE, ' ');
        key(KeyEvent.VK_5, '5');
        key(KeyEvent.VK_RIGHT, NONE);
        pick(0, 1);
        key(KeyEvent.VK_ENTER, '\n');
        key(KeyEvent.VK_ESCAPE, (char) 27);
        assertEquals("Motor=(Start*Aux+Stop)*^Go_2", text(0));

        key(KeyEvent.VK_SPACE, ' ');
        key(KeyEvent.VK_RIGHT, NONE);
        // Delete after Right removes Start from the branch.
        key(KeyEvent.VK_DELETE, (char) 127);
        key(KeyEvent.VK_ESCAPE, (char) 27);
        assertEquals("Motor=(Aux+Stop)*^Go_2", text(0));
    }

    @Test
    public void statusBarPaletteEditsWithTheMouse() throws Exception {
        start();
        key(KeyEvent.VK_SPACE, ' ');
        pick(0, 0);
        // Clicks on the status bar at x 120 add the picked contact, or after a right-button click
        // the one okMessage answers; 475 and 250 come from 110 + 8 * 45 + 5 and 110 + 3 * 45 + 5.
        click(120, 0, 1);
        pick(0, 1);
        click(120, InputEvent.BUTTON3_MASK, 1);
        okMessage();
        click(110 + 8 * 45 + 5, 0, 1);
        pick(1, 0);
        click(110 + 3 * 45 + 5, 0, 1);
        key(KeyEvent.VK_ESCAPE, (char) 27);
        assertEquals("Motor=Start*^Stop", text(0));

        key(KeyEvent.VK_SPACE, ' ');
        click(520, 0, 1);
        // A single click at 545 leaves the buffer unchanged; the double click that follows removes
        // ^Stop.
        click(545, 0, 1);
        assertEquals("Motor=Start*^Stop", String.valueOf(TL50.ladderEditor.buffer, 0, 17));
        click(545, 0, 2);
        key(KeyEvent.VK_ESCAPE, (char) 27);
        assertEquals("Motor=Start", text(0));
    }

    // ---- circuits ----

    @Test
    public void commentIsWrittenAndCanBeEmptied() throws Exception {
        start("A=B");
        // The comment becomes its own rung before A=B, starting with '$'.
        Ui.answer(mine(Ui.titled(Resources.editCommentsTitle)), (ConfigDialog d) -> {
            d.textArea.setText("first\nsecond");
            Ui.press(Ui.find(d, Button.class, 0));
        });
        Ui.fire(f.insertCommentItem);
        assertEquals("$first\u00fesecond\u00fe", text(0));
        assertEquals("A=B", text(1));

        Ui.answer(mine(Ui.titled(Resources.editCommentsTitle)), (ConfigDialog d) -> {
            d.textArea.setText("");
            Ui.press(Ui.find(d, Button.class, 0));
        });
        // Space on the comment rung brings up the same dialog again; emptying it still leaves the
        // '$' rung.
        key(KeyEvent.VK_SPACE, ' ');
        assertEquals("$\u00fe", text(0));
    }

    @Test
    public void insertAbortUndoMoveAppendAndDeleteCircuits() throws Exception {
        start("A=B", "C=D", "E=F");
        key(KeyEvent.VK_DOWN, NONE);
        key(KeyEvent.VK_SPACE, ' ');
        pick(0, 0);
        key(KeyEvent.VK_1, '1');
        // inserting a circuit keeps the rung being edited
        Ui.fire(f.insertCircuitItem);
        assertTrue(TL50.ladderEditor.editing);
        assertEquals("", text(1));
        assertEquals("C=D*Start", text(2));
        Ui.fire(f.abortEditItem);
        assertFalse(TL50.ladderEditor.editing);
        Ui.fire(f.undoItem);
        assertEquals("C=D*Start", text(1));
        assertEquals(4, TL50.ladderEditor.lineCount);
        Ui.fire(f.undoItem);
        assertEquals("C=D", text(1));

        key(KeyEvent.VK_UP, NONE);
        Ui.fire(f.moveCircuitItem);
        // Escape while moving leaves A=B where it was; with three Downs and Enter, A=B ends up
        // after E=F.
        key(KeyEvent.VK_DOWN, NONE);
        key(KeyEvent.VK_ESCAPE, (char) 27);
        assertEquals("A=B", text(0));
        key(KeyEvent.VK_UP, NONE);
        Ui.fire(f.moveCircuitItem);
        key(KeyEvent.VK_DOWN, NONE);
        key(KeyEvent.VK_DOWN, NONE);
        key(KeyEvent.VK_DOWN, NONE);
        key(KeyEvent.VK_ENTER, '\n');
        assertEquals("C=D", text(0));
        assertEquals("E=F", text(1));
        assertEquals("A=B", text(2));

        Ui.fire(f.appendCircuitItem);
        assertEquals(3, TL50.ladderEditor.selected);
        assertTrue(TL50.ladderEditor.editing);
        key(KeyEvent.VK_ESCAPE, (char) 27);

        range(Resources.deleteLadderTitle, "1", "9");
        Ui.fire(f.deleteCircuitItem);
        // the range stops at the last circuit; the trailing blank rung stays
        assertEquals(1, TL50.ladderEditor.lineCount);
        assertEquals("", text(0));
    }

    @Test
    public void undoAfterAMoveLeavesTheOtherCircuits() throws Exception {
        start("A=B", "C=D", "E=F", "G=H", "Lamp=Start*Stop");
        for (int i = 0; i < 4; i++) {
            key(KeyEvent.VK_DOWN, NONE);
        }
        key(KeyEvent.VK_SPACE, ' ');
        key(KeyEvent.VK_RIGHT, NONE);
        key(KeyEvent.VK_DELETE, (char) 127);
        key(KeyEvent.VK_ESCAPE, (char) 27);
        assertEquals("Lamp=Start", text(4));
        // After the move, Undo keeps the moved circuit at the top and the shifted ones in place,
        // with G=H at index 4.
        Ui.fire(f.moveCircuitItem);
        for (int i = 0; i < 4; i++) {
            key(KeyEvent.VK_UP, NONE);
        }
        key(KeyEvent.VK_ENTER, '\n');
        assertEquals("Lamp=Start", text(0));
        Ui.fire(f.undoItem);
        assertEquals("Lamp=Start", text(0));
        assertEquals("G=H", text(4));
    }

    @Test
    public void undoAfterOpenLeavesTheOpenedProgram() throws Exception {
        start("A=B", "Lamp=Start*Stop");
        key(KeyEvent.VK_DOWN, NONE);
        key(KeyEvent.VK_SPACE, ' ');
        key(KeyEvent.VK_RIGHT, NONE);
        key(KeyEvent.VK_DELETE, (char) 127);
        key(KeyEvent.VK_ESCAPE, (char) 27);
        // Opening another program is not taken back by the Undo that follows.
        Ui.open(f, TABLES, "Motor=Start", "Lamp=Stop");
        Ui.fire(f.undoItem);                  // Undo
        assertEquals("Lamp=Stop", text(1));
    }

    @Test
    public void cutAndPasteAskToSaveAtNew() throws Exception {
        start("A=B", "C=D");
        boolean[] asked = new boolean[2];
        // The cancel answers keep the program; each asked flag shows that New saw the change made
        // by Cut or by Paste.
        Ui.answer(mine(Ui.titled(Resources.fileModifiedMessage)), (MessageDialog d) -> {
            asked[0] = true;
            Ui.press(d.cancelButton);
        });
        range(Resources.cutLadderTitle, "1", "1");
        Ui.fire(f.cutItem);
        Ui.fire(f.newItem);
        assertTrue("after Cut", asked[0]);

        Ui.answer(mine(Ui.titled(Resources.fileModifiedMessage)), (MessageDialog d) -> {
            asked[1] = true;
            Ui.press(d.cancelButton);
        });
        Ui.fire(f.pasteItem);
        Ui.fire(f.newItem);
        assertTrue("after Paste", asked[1]);
    }

    @Test
    public void cutCopyPasteAndProtectedRangesAreRefused() throws Exception {
        start("A=B", "C=D", "E=F");
        // Circuits 1 and 2 are indexes 0 and 1; Ctrl+PageDown goes to the end, and Paste adds them
        // at 3 and 4, giving A,B,C,D; wait, giving A=B, C=D, E=F, A=B, C=D and the blank, six
        // lines.
        range(Resources.copyLadderTitle, "1", "2");
        Ui.fire(f.copyItem);
        Ui.key(TL50.ladderEditor.drawArea, KeyEvent.VK_PAGE_DOWN, NONE, InputEvent.CTRL_MASK);
        Ui.fire(f.pasteItem);
        assertEquals("A=B", text(3));
        assertEquals("C=D", text(4));
        assertEquals(6, TL50.ladderEditor.lineCount);
        // a range past the last circuit stops there
        range(Resources.cutLadderTitle, "4", "9");
        Ui.fire(f.cutItem);
        assertEquals("E=F", text(2));
        assertEquals("", text(3));
        assertEquals(4, TL50.ladderEditor.lineCount);
        // a range from circuit 0, or one that starts past the last circuit, is refused
        range(Resources.cutLadderTitle, "0", "1");
        Ui.fire(f.cutItem);
        assertEquals(4, TL50.ladderEditor.lineCount);
        assertEquals("A=B", text(0));
        // Both copies are refused; nothing is checked after them beyond their not disturbing later
        // steps.
        range(Resources.copyLadderTitle, "0", "2");
        Ui.fire(f.copyItem);
        range(Resources.copyLadderTitle, "5", "9");
        Ui.fire(f.copyItem);

        // View Protect circuits #1..#2, then a range touching them is refused
        okMessage();
        // These three answers are armed before Close is fired; afterwards the menu panel reports
        // itself authorized.
        Ui.answer(w -> w == f.menuPanel, (PasswordDialog d) -> {
            String[] fields = {"secret", "secret", "1", "2", "1", "1"};
            for (int i = 0; i < fields.length; i++) {
                Ui.find(d, TextField.class, i).setText(fields[i]);
            }
            Ui.press(d.okButton);
        });
        Ui.answer(mine(Ui.titled(Resources.fileModifiedMessage)), (MessageDialog d) -> Ui.press(d.cancelButton));
        Ui.fire(f.closeItem);
        assertTrue(f.menuPanel.isAuthorized());
        Thread refused = okMessage();
        // Circuit 2 is protected, so the cut is refused with a message and the lines stay as they
        // were.
        range(Resources.cutLadderTitle, "2", "3");
        Ui.fire(f.cutItem);
        refused.join(10000);
        assertFalse(refused.isAlive());
        assertEquals(4, TL50.ladderEditor.lineCount);
        assertEquals("C=D", text(1));
        refused = okMessage();
        range(Resources.deleteLadderTitle, "1", "1");
        Ui.fire(f.deleteCircuitItem);
        refused.join(10000);
        assertFalse(refused.isAlive());
        assertEquals("A=B", text(0));
    }

    // ---- view, find, goto, selection ----

    @Test
    public void ioTypeOnLadderAndTabWidth() throws Exception {
        start();
        assertTrue(TL50.ladderEditor.showAddresses);
        // F3 and the View item each flip showAddresses.
        key(KeyEvent.VK_F3, NONE);
        assertFalse(TL50.ladderEditor.showAddresses);
        Ui.fire(f.viewIoTypeItem);
        assertTrue(TL50.ladderEditor.showAddresses);

        // A width of 8 turns "\tx" into eight spaces and x; the width 0 entered next is not taken,
        // so tabSize stays 8.
        Ui.answer(mine(Ui.titled("TAB")), (NumberInputDialog d) -> Ui.enter(d.inputField, "8"));
        Ui.fire(f.tabWidthItem);
        assertEquals("        x", TL50.ladderEditor.expandTabs("\tx"));
        Ui.answer(mine(Ui.titled("TAB")), (NumberInputDialog d) -> Ui.enter(d.inputField, "0"));
        Ui.fire(f.tabWidthItem);
        assertEquals(8, f.tabSize);
    }

    @Test
    public void findLadderElementWithF2PickAndFindInCusFn() throws Exception {
        start("A=B", "Motor=Start*Stop", "X=Y", "Lamp=/Start");
        int[] hit = {-1};
        // Mode entry 0 searches the ladder; F2 in the prompt's field opens the label picker, where
        // Start is chosen.
        Thread find = Ui.answer(mine(w -> w instanceof ModeSelectDialog), (ModeSelectDialog d) -> {
            d.itemList.select(0);
            Ui.key(d.itemList, KeyEvent.VK_ENTER, '\n', 0);
        });
        Ui.answer(mine(Ui.titled(Resources.findLabelTitle)), (NumberInputDialog d) -> {
            pick(0, 0);
            Ui.key(d.inputField, KeyEvent.VK_F2, NONE, 0);
            // The first hit is circuit 1 (Motor=Start*Stop), and OK goes on; the second is circuit
            // 3 (Lamp=/Start), and Cancel stops there.
            Ui.answer(mine(Ui.titled(Resources.continueSearchQuestion)), (MessageDialog first) -> {
                hit[0] = TL50.ladderEditor.selected;
                Ui.press(first.okButton);
                // the same question comes back at the next hit
                Ui.answer(mine(Ui.titled(Resources.continueSearchQuestion)), (MessageDialog second) -> Ui.press(second.cancelButton));
            });
            Ui.enter(d.inputField, d.inputField.getText());
        });
        Ui.fire(f.findItem);
        find.join(20000);
        assertEquals("Start", TL50.ladderEditor.searchText);
        assertEquals(1, hit[0]);
        assertEquals(3, TL50.ladderEditor.selected);

        // Mode entry 1 opens the function window at index 0; it is hidden again afterwards.
        find = Ui.answer(mine(w -> w instanceof ModeSelectDialog), (ModeSelectDialog d) -> {
            d.itemList.select(1);
            Ui.key(d.itemList, KeyEvent.VK_ENTER, '\n', 0);
        });
        Ui.fire(f.findItem);
        find.join(20000);
        assertTrue(f.functionFrame.isShowing());
        assertEquals(0, f.functionEditor.currentIndex);
        f.functionFrame.setVisible(false);
    }

    @Test
    public void gotoCircuitAndPastTheLast() throws Exception {
        start("A=B", "C=D", "E=F");
        // Numbers are 1-based: "3" selects index 2, and "99" stops at index 3, the blank after the
        // last circuit.
        Ui.answer(mine(Ui.titled(Resources.gotoCircuitTitle)), (NumberInputDialog d) -> Ui.enter(d.inputField, "3"));
        Ui.fire(f.gotoItem);
        assertEquals(2, TL50.ladderEditor.selected);
        Ui.answer(mine(Ui.titled(Resources.gotoCircuitTitle)), (NumberInputDialog d) -> Ui.enter(d.inputField, "99"));
        Ui.fire(f.gotoItem);
        assertEquals(3, TL50.ladderEditor.selected);
    }

    @Test
    public void selectionFollowsPagingWheelAndScrollBar() throws Exception {
        String[] many = new String[40];
        for (int i = 0; i < many.length; i++) {
            many[i] = "O" + i + "=I" + i;
        }
        start(many);
        FieldEditor g = TL50.ladderEditor;
        // The scroll bar follows the selection; PageUp then moves back 5 from where PageDown left
        // it.
        key(KeyEvent.VK_PAGE_DOWN, NONE);
        int page = g.selected;
        assertTrue(page > 0);
        assertEquals(page, f.vScroll.getValue());
        Ui.pause(300);
        key(KeyEvent.VK_PAGE_UP, NONE);
        assertEquals(page - 5, g.selected);
        // Ctrl+PageDown goes to 40, the blank after 40 circuits, and Ctrl+PageUp goes to 0.
        Ui.key(g.drawArea, KeyEvent.VK_PAGE_DOWN, NONE, InputEvent.CTRL_MASK);
        assertEquals(40, g.selected);
        Ui.key(g.drawArea, KeyEvent.VK_PAGE_UP, NONE, InputEvent.CTRL_MASK);
        assertEquals(0, g.selected);

        // a click on circuit #4, then two notches of the wheel
        Ui.pause(300);
        // The y is lineRows[3] * 30 + 10, which selects circuit index 3.
        Ui.deliver(g.drawArea, new MouseEvent(g.drawArea, MouseEvent.MOUSE_PRESSED, 0, 0, 100,
                g.lineRows[3] * 30 + 10, 1, false));
        assertEquals(3, g.selected);
        // Scroll amount 3 and rotation 2: the selection moves by the rotation only, 3 + 2 = 5, not
        // by 2 * 3.
        Ui.deliver(g, new MouseWheelEvent(g, MouseEvent.MOUSE_WHEEL, 0, 0, 50, 50, 0, false,
                MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 2));
        assertEquals(5, g.selected);
        assertEquals(5, f.vScroll.getValue());
        // setValue alone is followed by a delivered ADJUSTMENT_VALUE_CHANGED event, after which
        // the selection follows to 12.
        f.vScroll.setValue(12);
        Ui.deliver(f.vScroll, new AdjustmentEvent(f.vScroll, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
                AdjustmentEvent.TRACK, 12));
        assertEquals(12, g.selected);
    }

    // ---- quick tags ----

    @Test
    public void quickTagsAreDefinedJumpedToAndSavedWithTheProgram() throws Exception {
        String[] many = new String[30];
        for (int i = 0; i < many.length; i++) {
            many[i] = "O" + i + "=I" + i;
        }
        start(many);
        Ui.answer(w -> w == f.quickTagsDialog, (QuickTagsDialog d) -> {
            // Tag i points at circuit 5 * i + 3, which gives 3, 8, 13, 18 and 23.
            for (int i = 0; i < 5; i++) {
                d.tagChoice.select(i);
                d.circuitField.setText(String.valueOf(5 * i + 3));
                d.descriptionField.setText("tag " + (i + 1));
                Ui.press(d.changeButton);
            }
            d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
        });
        // The second click, at 110 + 2 * 20 + 5 = 155, jumps to tag 2, circuit 13, and so to index
        // 12.
        click(250, 0, 1);
        click(110 + 2 * 20 + 5, 0, 1);
        assertEquals(12, TL50.ladderEditor.selected);

        // choose is armed before each menu item, and its thread answers the chooser that item
        // opens.
        File file = new File(f.installDir, "tags.PC6");
        choose(file);
        Ui.fire(f.saveAsLocalItem);
        assertTrue(file.exists());
        Ui.fire(f.newItem);
        // New clears the tags, and opening the saved file restores circuit 23 and its description.
        assertEquals(0, f.quickTagsDialog.tags[4].circuit);

        choose(file);
        Ui.fire(f.openLocalItem);
        assertEquals(23, f.quickTagsDialog.tags[4].circuit);
        assertEquals("tag 5", f.quickTagsDialog.tags[4].description);
        // x = 110 + 4 * 20 + 5 = 195 jumps to tag 4, circuit 23, which is index 22.
        click(110 + 4 * 20 + 5, 0, 1);
        assertEquals(22, TL50.ladderEditor.selected);
    }
}
