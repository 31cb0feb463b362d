/*
 * Drives the I/O table window with synthetic key, mouse and item events on a running frame, then
 * reads back its page arrays, its in-place edit field and the ladder editor's buffer and lines.
 * Each test calls start first, which fills the shared fields f and io. The helpers key, right and
 * type all act on the row canvas of whichever page io.currentPage selects, so a Right key moves
 * where later keys land. A dialog that a key will raise is answered by a Ui.answer or
 * Ui.answerAgain thread armed before that key, and the test joins the thread before it asserts.
 */
package DorsaRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.function.Predicate;

import org.junit.Test;

/** The I/O table window (F2, the Edit menu, and the label picker the ladder editor opens). */
public class IoTableTest {
    /**
     * Key char for keys such as the arrows, which type no character.
     */
    private static final char NONE = KeyEvent.CHAR_UNDEFINED;

    /**
     * Set by start; mine compares window owners with it, so it must be filled before any answer
     * filter runs.
     */
    private TL50 f;
    /**
     * Read from TL50.ioTable only after Ui.start, so it is the table belonging to the frame just
     * started.
     */
    private CharClassifier io;

    private static void key(Component c, int code, char ch) {
        Ui.key(c, code, ch, 0);
    }

    /**
     * Narrows a match to windows owned by this class's frame, so a dialog with another owner is
     * left alone.
     */
    private Predicate<Window> mine(Predicate<Window> match) {
        return w -> w.getOwner() == f && match.test(w);
    }

    /**
     * Rereads currentPage on each call, so after right it returns the next table's page.
     */
    private CustomFieldPane page() {
        return io.pages[io.currentPage];
    }

    private void right() {
        // The Ui.settle that follows lets the page switch finish before the next key is aimed at
        // page().
        key(page().rowCanvas, KeyEvent.VK_RIGHT, NONE);
        Ui.settle();
    }

    /** Types on the selected row (which opens the in-place editor), then the text and Enter. */
    private void type(String text) {
        key(page().rowCanvas, KeyEvent.VK_A, 'a');
        // Guards that the typed key really opened the editor before its text is replaced and
        // committed.
        assertTrue(io.editField.isVisible());
        io.editField.setText(text);
        key(io.editField, KeyEvent.VK_ENTER, '\n');
    }

    private void start() throws Exception {
        f = Ui.start();
        io = TL50.ioTable;
        Ui.settle();
    }

    @Test
    public void labelsAndSetValuesOfEveryTable() throws Exception {
        start();
        // F2 on the ladder drawing area opens the table; the isModal check shows that it opens
        // without blocking the ladder window.
        Ui.key(TL50.ladderEditor.drawArea, KeyEvent.VK_F2, NONE, 0);
        Ui.settle();
        assertTrue(io.isShowing());
        assertFalse(io.isModal());
        String[] names = {"Pump", "Valve", "Busy", "Delay", "Parts", "Average"};
        // Walks tables 0 to 5 with right, skipping the move after the last table so that
        // currentPage stays at 5.
        for (int table = 0; table < names.length; table++) {
            type(names[table]);
            if (table == 3 || table == 4) {
                // timers and counters go straight on to their set value
                assertTrue(io.editField.isVisible());
                // Worked numbers: table 3 gets 10 * 3 = 30 and table 4 gets 40, which the
                // assertions after the loop check.
                io.editField.setText(String.valueOf(10 * table));
                key(io.editField, KeyEvent.VK_ENTER, '\n');
            }
            // After the last Enter for a table the editor must be closed again, whether one or two
            // values were asked.
            assertFalse(io.editField.isVisible());
            if (table < names.length - 1) {
                right();
            }
        }
        for (int table = 0; table < names.length; table++) {
            assertEquals(names[table], io.pages[table].labels[0]);
        }
        assertEquals(30, io.pages[3].numbers[0]);
        assertEquals(40, io.pages[4].numbers[0]);
        // The upper-case query finds the label stored as Valve, and findEntry returns 0 for it.
        assertEquals(0, io.findEntry("VALVE", new CharPosition()));

        // Escape on the row canvas hides the window, and the I/O table menu item shows it again.
        key(page().rowCanvas, KeyEvent.VK_ESCAPE, (char) 27);
        assertFalse(io.isShowing());
        Ui.fire(f.ioTableItem);
        Ui.settle();
        assertTrue(io.isShowing());
        key(page().rowCanvas, KeyEvent.VK_ESCAPE, (char) 27);

        // the custom function is picked into the ladder ({dCusF}); after the table was open on its
        // own the picker must wait for the choice again
        key(TL50.ladderEditor.drawArea, KeyEvent.VK_SPACE, ' ');
        // Typing 'E' with key code 0 picks the operation entry that starts with that character;
        // both answers are armed before the '9' key that leads to them, so neither dialog is
        // missed.
        Ui.answer(mine(w -> w instanceof OperationPicker), (OperationPicker d) -> {
            key(d.itemList, 0, 'E');
            key(d.itemList, KeyEvent.VK_ENTER, '\n');
        });
        Thread pick = Ui.answerAgain(w -> w == io, (CharClassifier d) -> {
            Ui.settle();
            // Enter picks the selected row of the page shown; the expected Average is row 0 of
            // table 5, the page the earlier loop left current.
            key(d.pages[d.currentPage].rowCanvas, KeyEvent.VK_ENTER, '\n');
        });
        key(TL50.ladderEditor.drawArea, KeyEvent.VK_9, '9');
        // join without a timeout waits until the picker's answer has fully run.
        pick.join();
        assertEquals("%LAverage=", String.valueOf(TL50.ladderEditor.buffer, 0, 10));
    }

    @Test
    public void inPlaceEditorRules() throws Exception {
        start();
        Ui.fire(f.ioTableItem);
        Ui.settle();
        // The outer blanks are dropped, '-' and inner spaces become '_', and the rest is cut to 16
        // characters: "Pump_1_of_the_lo" is 16 long.
        type("  Pump-1 of the long line  ");
        assertEquals("Pump_1_of_the_lo", io.pages[0].labels[0]);

        key(page().rowCanvas, KeyEvent.VK_DOWN, NONE);
        // A differently cased copy of the row 0 label counts as a duplicate: a message appears and
        // its first button is pressed.
        Thread duplicate = Ui.answer(mine(w -> w instanceof MessageDialog2), (MessageDialog2 d) -> Ui.press(Ui.find(d, Button.class, 0)));
        type("pump_1_OF_THE_LO");
        // The bounded join and the isAlive check prove that the message really appeared and was
        // answered.
        duplicate.join(10000);
        assertFalse(duplicate.isAlive());
        // The duplicate is not stored; row 1 stays empty and the editor stays open.
        assertEquals("", io.pages[0].labels[1]);
        assertTrue(io.editField.isVisible());
        // Clearing the field and pressing Escape closes the editor without storing anything.
        io.editField.setText("");
        key(io.editField, KeyEvent.VK_ESCAPE, (char) 27);
        assertFalse(io.editField.isVisible());

        // Three Right keys from page 0 reach page 3, the table whose rows also take a set value.
        right();
        right();
        right();
        assertEquals(3, io.currentPage);
        type("Delay");
        io.editField.setText("12345");
        key(io.editField, KeyEvent.VK_ENTER, '\n');
        // 12345 is out of range and is stored as 9999.
        assertEquals(9999, io.pages[3].numbers[0]);
        // End brings the set-value field back for row 0; the text "ten" is refused, so the field
        // stays open.
        key(page().rowCanvas, KeyEvent.VK_END, NONE);
        io.editField.setText("ten");
        key(io.editField, KeyEvent.VK_ENTER, '\n');
        assertTrue(io.editField.isVisible());
        io.editField.setText("");
        key(io.editField, KeyEvent.VK_ENTER, '\n');
        // An empty set value is stored as -1.
        assertEquals(-1, io.pages[3].numbers[0]);
        key(page().rowCanvas, KeyEvent.VK_ESCAPE, (char) 27);
    }

    @Test
    public void shiftIoDownAndUp() throws Exception {
        start();
        // The program text puts First and Second in rows 0 and 1 of table 0, and gives a custom
        // function the text "X = 1", which the last check follows.
        Ui.openProgram(f, "0,First\n1,Second\n~\n~\n~\n~\n~\n\n~END_CIRCUIT~\n\u00c8\nFn#254,10\nX = 1\n"
                + "~END_CUSTFN~\n~END_CUSTFNLABEL~\n~END_QUICKTAGS~\n");
        Ui.fire(f.ioTableItem);
        Ui.settle();
        // Entry 0 of the shift list, chosen after Insert on row 0, moves each label down one row
        // and empties row 0.
        Thread shift = Ui.answer(mine(Ui.titled(Resources.shiftIoTitle)), (ListDialog d) -> {
            d.itemList.select(0);
            key(d.itemList, KeyEvent.VK_ENTER, '\n');
        });
        key(page().rowCanvas, KeyEvent.VK_INSERT, NONE);
        shift.join(10000);
        assertEquals("", io.pages[0].labels[0]);
        assertEquals("First", io.pages[0].labels[1]);
        assertEquals("Second", io.pages[0].labels[2]);

        // A right-button click on the row canvas brings up the same list; entry 1 moves the labels
        // back up one row.
        shift = Ui.answer(mine(Ui.titled(Resources.shiftIoTitle)), (ListDialog d) -> {
            d.itemList.select(1);
            key(d.itemList, KeyEvent.VK_ENTER, '\n');
        });
        RowNumberCanvas rows = page().rowCanvas;
        Ui.deliver(rows, new MouseEvent(rows, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON3_MASK, 60, 5, 1, false));
        shift.join(10000);
        assertEquals("First", io.pages[0].labels[0]);
        assertEquals("Second", io.pages[0].labels[1]);

        // on the custom function table, function #255 moves down to #256 with its text
        for (int i = 0; i < 5; i++) {
            // Five Right keys from page 0 reach page 5, the custom function table.
            right();
        }
        shift = Ui.answer(mine(Ui.titled(Resources.shiftIoTitle)), (ListDialog d) -> {
            d.itemList.select(0);
            key(d.itemList, KeyEvent.VK_ENTER, '\n');
        });
        key(page().rowCanvas, KeyEvent.VK_INSERT, NONE);
        shift.join(10000);
        // After the shift the function's text sits at index 255 of functionTexts.
        assertEquals("X = 1\n", f.functionEditor.functionTexts[255]);
        key(page().rowCanvas, KeyEvent.VK_ESCAPE, (char) 27);
    }

    @Test
    public void latchPickerStepsOnlyThroughItsTablesAfterAnotherIsChosen() throws Exception {
        start();
        // Space starts a rung edit; the '7' typed into the operation picker chooses the entry that
        // leads to the I/O table picker.
        key(TL50.ladderEditor.drawArea, KeyEvent.VK_SPACE, ' ');
        Ui.answer(mine(w -> w instanceof OperationPicker), (OperationPicker d) -> {
            key(d.itemList, 0, '7');
            key(d.itemList, KeyEvent.VK_ENTER, '\n');
        });
        // A one-element array lets the answer thread hand the page number back to the test thread.
        int[] shown = {-1};
        Thread pick = Ui.answerAgain(w -> w == io, (CharClassifier d) -> {
            Ui.settle();
            try {
                // the special bits table from the chooser, then back one table
                d.pageChooser.select(6);
                Ui.deliver(d.pageChooser, new ItemEvent(d.pageChooser, ItemEvent.ITEM_STATE_CHANGED, d.pageChooser.getItem(6), ItemEvent.SELECTED));
                key(page().rowCanvas, KeyEvent.VK_LEFT, NONE);
                shown[0] = d.currentPage;
            } finally {
                // what Escape does, also when the page shown is no longer one of the set's
                d.selecting = false;
                Ui.onEdt(d::returnToMain);
            }
        });
        key(TL50.ladderEditor.drawArea, KeyEvent.VK_9, '9');
        pick.join();
        // Left from table 6 lands on table 2, not on table 5.
        assertEquals(2, shown[0]);
    }

    @Test
    public void pickerDefinesANewLabelIntoTheLadder() throws Exception {
        start();
        // Loads a program whose table 0 holds only Start in row 0, so row 1 is empty.
        Ui.open(f, "0,Start\n~\n~\n~\n~\n~\n");
        key(TL50.ladderEditor.drawArea, KeyEvent.VK_SPACE, ' ');
        boolean[] spaceEdits = {false};
        Thread pick = Ui.answerAgain(w -> w == io, (CharClassifier d) -> {
            Ui.settle();
            // Space, like the other keys, opens no label editor while picking
            RowNumberCanvas rows = d.pages[d.currentPage].rowCanvas;
            // A KEY_TYPED event carries only the character, which is the event that would open the
            // label editor.
            Ui.deliver(rows, new KeyEvent(rows, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ' '));
            if (d.editField.isVisible()) {
                spaceEdits[0] = true;
                // Closes the editor again so that the Escape that follows still leaves the picker.
                key(d.editField, KeyEvent.VK_ESCAPE, (char) 27);
            }
            key(d.pages[d.currentPage].rowCanvas, KeyEvent.VK_ESCAPE, (char) 27);
        });
        key(TL50.ladderEditor.drawArea, KeyEvent.VK_1, '1');
        pick.join();
        // Leaving the picker with Escape writes nothing, so buffer[0] stays 0.
        assertEquals(0, TL50.ladderEditor.buffer[0]);
        assertFalse("Space opened the label editor in the picker", spaceEdits[0]);

        String[] message = {null};
        pick = Ui.answerAgain(w -> w == io, (CharClassifier d) -> {
            // The too-long name is refused, and the same prompt comes back with
            // labelNameTooLongMessage; the answer for that second prompt is armed inside the
            // first, before Enter, so it is ready in time. "Stop 2" is then stored as Stop_2.
            Ui.answer(mine(Ui.titled(Resources.defineLabelTitle)), (NumberInputDialog first) -> {
                Ui.enter(first.inputField, "A_name_far_too_long");
                // the same prompt comes back with a message
                Ui.answer(mine(Ui.titled(Resources.defineLabelTitle)), (NumberInputDialog again) -> {
                    message[0] = again.messageLabel.getText();
                    Ui.enter(again.inputField, "Stop 2");
                });
            });
            Ui.settle();
            // Enter on the empty row 1 in the picker asks for a new label name.
            d.pages[0].selected = 1;
            key(d.pages[0].rowCanvas, KeyEvent.VK_ENTER, '\n');
        });
        key(TL50.ladderEditor.drawArea, KeyEvent.VK_2, '2');
        pick.join();
        assertEquals(Resources.labelNameTooLongMessage, message[0]);
        assertEquals("Stop_2", io.pages[0].labels[1]);
        // Enter commits the rung, which holds the label just defined.
        key(TL50.ladderEditor.drawArea, KeyEvent.VK_ENTER, '\n');
        assertEquals("/Stop_2", TL50.ladderEditor.lines[0]);
    }
}
