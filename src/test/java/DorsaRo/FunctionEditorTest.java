/*
 * Drives the custom-function editor through the Ui helpers, the way a user works in it. Each test
 * starts the application and loads PROGRAM. It then uses keys, buttons, combo boxes and modal
 * dialogs, and checks the panel's fields: currentIndex, functionTexts, editorPane, viewDialog and
 * helpPane. It also checks the function labels kept on page 5 of the I/O table. Indexes are
 * zero-based, while the titles and combo items show numbers from one. Every window is disposed
 * after each test, so the next test starts from a fresh main window.
 */
package DorsaRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The custom-function editor (Edit Custom Function, F7, double-click on the ladder) as a user works in it. */
public class FunctionEditorTest {

    /** Rung 2 runs function #1; functions #1, #3 and #6 hold text, #3 is also called by #1. */
    static final String PROGRAM = "0,Start\n~\n0,Lamp\n~\n~\n~\n~\nLamp=Start\n%LFn_#1=Start\n\n~END_CIRCUIT~\n"
            + "\u00c8\nFn#0,10\nA = A + 1\nCALL Triple\n"
            + "\u00c8\nFn#2,10\nB = 2\nC = B * 3\n"
            + "\u00c8\nFn#5,10\nDM[1] = 5\n"
            + "~END_CUSTFN~\n0,AddOne\n2,Triple\n5,SetDm\n~END_CUSTFNLABEL~\n";

    /**
     * The running main window from Ui.start; tests reach the editor frame, the menu items and the
     * compiler through it.
     */
    private TL50 f;
    /**
     * The function editor panel owned by f; it is read after open() has loaded the program.
     */
    private FunctionEditorPanel ed;

    @Before
    public void open() throws Exception {
        // The window must exist before openProgram can load PROGRAM into it.
        f = Ui.start();
        Ui.openProgram(f, PROGRAM);
        ed = f.functionEditor;
    }

    @After
    public void close() {
        // Disposing every window, including dialogs a failed test left open, keeps them from
        // answering or blocking in the next test.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    private JButton button(String label) {
        // Counts through the editor's buttons in order until one's caption, with surrounding
        // spaces trimmed, equals label; the loop itself has no end condition.
        for (int n = 0;; n++) {
            JButton b = Ui.find(ed, JButton.class, n);
            if (b.getText().trim().equals(label)) {
                return b;
            }
        }
    }

    private JComboBox<?> combo(String firstItem) {
        // Combo boxes are told apart by their first item, which serves as a caption; calling
        // equals on firstItem avoids a null first item throwing.
        for (int n = 0;; n++) {
            JComboBox<?> c = Ui.find(ed, JComboBox.class, n);
            if (firstItem.equals(c.getItemAt(0))) {
                return c;
            }
        }
    }

    /** The tip shown on the first opening is closed as a user does. */
    private void closeTip() {
        // Ui.answer hides the tip when it appears, so the F7 press that follows is not held up by
        // it.
        Ui.answer(Ui.titled("TBASIC Language Help Tip"), (Window w) -> w.setVisible(false));
    }

    /** F7 on the rung that runs function #1 opens the editor on it. */
    private void openEditor() {
        closeTip();
        // Rung index 1 is "%LFn_#1=Start", the second rung of PROGRAM, so F7 opens function #1 at
        // index 0.
        TL50.ladderEditor.selectLine(1);
        Ui.key(TL50.ladderEditor, KeyEvent.VK_F7, 0);
    }

    private void shows(int fn, String text) {
        assertTrue(f.functionFrame.isShowing());
        // currentIndex is zero-based: 0 is function #1.
        assertEquals(fn, ed.currentIndex);
        assertEquals(text, ed.editorPane.getText());
    }

    @Test
    public void opensFromTheLadderAndTheMenuAndSteps() throws Exception {
        openEditor();
        shows(0, "A = A + 1\nCALL Triple\n");
        // The title joins the one-based number with the label "0,AddOne" from the label section of
        // PROGRAM.
        assertEquals("Custom Function #1 - AddOne", f.functionFrame.getTitle());

        // ">" steps one index, even onto the empty function #2, while ">>" and Ctrl+N skip ahead
        // to the next function that holds text.
        button(">").doClick();
        shows(1, "");
        button(">>").doClick();
        shows(2, "B = 2\nC = B * 3\n");
        Ui.key(ed.editorPane, KeyEvent.VK_N, InputEvent.CTRL_MASK);
        shows(5, "DM[1] = 5\n");
        button("<<").doClick();
        shows(2, "B = 2\nC = B * 3\n");
        // Three single steps back from index 2 pass the empty index 1 and stop at index 0.
        button("<").doClick();
        button("<").doClick();
        button("<").doClick();
        shows(0, "A = A + 1\nCALL Triple\n");
        JComboBox<?> select = combo("Select Function to Edit");
        // Item 0 is the caption, so item n is function #n; item 6 gives index 5.
        select.setSelectedIndex(6);
        shows(5, "DM[1] = 5\n");

        // Esc stores the text and hides the editor
        ed.editorPane.setText("DM[1] = 6\n");
        Ui.key(ed.editorPane, KeyEvent.VK_ESCAPE, 0);
        assertFalse(f.functionFrame.isShowing());
        // The text typed before Esc is what ends up stored at index 5.
        assertEquals("DM[1] = 6\n", ed.functionTexts[5]);

        // Edit Custom Function: the picker first, then the editor on its current function
        Thread picker = Ui.answerAgain(w -> w == TL50.ioTable, (CharClassifier d) -> Ui.key(d.pages[5], KeyEvent.VK_ENTER, 0));
        Ui.fire(f.editCusFnItem);
        picker.join();
        shows(5, "DM[1] = 6\n");

        // in circuit editing, a double-click on the function's element opens it
        f.functionFrame.setVisible(false);
        GraphCanvas area = TL50.ladderEditor.drawArea;
        // The y position is the rung's row relative to the top visible line, times 30, plus 10 to
        // land inside that row; for example, row 1 with topLine 0 gives 40.
        int y = TL50.ladderEditor.lineRows[1 - TL50.ladderEditor.topLine] * 30 + 10;
        // The first double-click, at x 20, puts the ladder into circuit editing; only in that
        // state does the second one open the function.
        area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_MASK, 20, y, 2, false));
        assertTrue(TL50.ladderEditor.editing);
        // 8 + 5 * 80 + 40 gives 448.
        int x = 8 + 5 * 80 + 40; // the output column
        area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_MASK, x, y, 2, false));
        shows(0, "A = A + 1\nCALL Triple\n");

        // F7 on a rung that ends with its function's number
        f.functionFrame.setVisible(false);
        // Replacing the text gives rung 1 a bare "%LFn_#3", so the number is read from the end of
        // the rung; index 2 is expected.
        Ui.openProgram(f, PROGRAM.replace("%LFn_#1=Start", "%LFn_#3"));
        TL50.ladderEditor.selectLine(1);
        CharClassifier io = TL50.ioTable; // a missed number would ask for the function first
        // The Esc answer only lets the test go on if the picker does appear; shows then tells
        // whether the number was read.
        Ui.answerAgain(w -> w == io, (CharClassifier d) -> Ui.key(d.pages[5], KeyEvent.VK_ESCAPE, 0));
        Ui.key(TL50.ladderEditor, KeyEvent.VK_F7, 0);
        shows(2, "B = 2\nC = B * 3\n");
    }

    private javax.swing.JLabel status() {
        // The status text is the first JLabel in the editor.
        return Ui.find(ed, javax.swing.JLabel.class, 0);
    }

    @Test
    public void findsInThisFunctionThenInAll() throws Exception {
        openEditor();
        javax.swing.JTextField field = Ui.find(ed, javax.swing.JTextField.class, 0);
        // The lower-case "c =" is absent from function #1 yet matches "C =" in function #3, so
        // Find All compares without case.
        field.setText("c =");
        field.postActionEvent(); // Enter in the field is Find
        // The first character of the status is skipped, so only the message after it is checked.
        assertEquals(" Text Not Found", status().getText().substring(1));
        assertEquals(0, ed.currentIndex);

        button("Find All").doClick();
        assertEquals(2, ed.currentIndex);
        // "B = 2\n" is six characters long, so "C =" starts at offset 6.
        assertEquals(6, ed.editorPane.getSelectionStart());
        assertEquals("C =", ed.editorPane.getSelectedText());
        assertEquals(" Find in All CusF", status().getText());
    }

    @Test
    public void renameKeepsNamesUniqueAndShortAndAnUnnamedFunctionIsNamedOnLeaving() throws Exception {
        openEditor();
        combo("Select Function to Edit").setSelectedIndex(3);
        String[] asked = new String[2];
        // The rename dialog is modal and doClick blocks, so a second thread answers it.
        Thread t = new Thread(() -> {
            NumberInputDialog d = (NumberInputDialog) Ui.await(Ui.titled(Resources.editLabelNameTitle));
            Ui.pause(100);
            // "ANameOfSeventeen1" has 17 characters; the dialog rejects it and keeps its message
            // in messageLabel.
            Ui.enter(d.inputField, "ANameOfSeventeen1");
            Ui.await(w -> w == d && d.messageLabel.getText().length() > 0);
            asked[0] = d.messageLabel.getText();
            Ui.pause(100);
            // "addone" differs from the existing "AddOne" only in case and is still refused as a
            // duplicate.
            Ui.enter(d.inputField, "addone");
            Window dup = Ui.await(Ui.titled(Resources.duplicateNameMessage));
            asked[1] = dup == null ? null : "duplicate";
            Ui.pause(100);
            dup.setVisible(false);
        });
        t.start();
        button("Rename Function").doClick();
        // The timeout keeps a stuck answer from hanging the test; the asserts that follow report
        // what went wrong.
        t.join(10000);
        assertEquals(Resources.labelNameTooLongMessage, asked[0]);
        assertEquals("duplicate", asked[1]);
        assertEquals("Triple", TL50.ioTable.pages[5].labels[2]);

        // The space in "Tri ple" is stored as an underscore.
        Ui.answer(Ui.titled(Resources.editLabelNameTitle), (NumberInputDialog d) -> Ui.enter(d.inputField, "Tri ple"));
        button("Rename Function").doClick();
        assertEquals("Tri_ple", TL50.ioTable.pages[5].labels[2]);
        assertEquals("3-Tri_ple", combo("Select Function to Edit").getSelectedItem());

        // Item 2 is the empty, unnamed function #2.
        combo("Select Function to Edit").setSelectedIndex(2);
        ed.editorPane.setText("D = 1\n");
        Ui.answer(Ui.titled(Resources.editLabelNameTitle), (NumberInputDialog d) -> Ui.enter(d.inputField, "Helper"));
        // Leaving an unnamed function that now has text asks for a name; after the answer, the
        // text is kept and the step to index 2 completes.
        button(">").doClick();
        assertEquals("Helper", TL50.ioTable.pages[5].labels[1]);
        assertEquals("D = 1\n", ed.functionTexts[1]);
        assertEquals(2, ed.currentIndex);
    }

    @Test
    public void viewsOtherFunctionsAndDescribesNamesWithF1() throws Exception {
        openEditor();
        combo("View Other Functions").setSelectedIndex(6);
        assertTrue(ed.viewDialog.isShowing());
        assertEquals("View Custom Function # 6-SetDm", ed.viewDialog.getTitle());
        assertEquals("DM[1] = 5\n", ed.viewArea.getText());
        ed.viewDialog.setVisible(false);

        // "A = A + 1\n" is 10 characters and "CALL " is 5 more, so "Triple" spans offsets 15 to
        // 21.
        ed.editorPane.select(15, 21); // "Triple" in CALL Triple
        Ui.key(ed.editorPane, KeyEvent.VK_F1, 0);
        assertTrue(ed.viewDialog.isShowing());
        assertEquals("View Custom Function # 3 - Triple", ed.viewDialog.getTitle());
        assertEquals("B = 2\nC = B * 3\n", ed.viewArea.getText());

        // an I/O label without a help page is described in the lower pane
        ed.editorPane.setText("SETIO Lamp\n");
        // "SETIO " is six characters, so "Lamp" spans offsets 6 to 10.
        ed.editorPane.select(6, 10);
        Ui.key(ed.editorPane, KeyEvent.VK_F1, 0);
        assertEquals("Lamp = Output #1", ed.helpPane.getText().trim());
    }

    @Test
    public void undoAndAbortGiveBackTheText() throws Exception {
        openEditor();
        combo("Select Function to Edit").setSelectedIndex(3);
        // Inserting through the Document records an undoable edit, which the Undo button then
        // reverts.
        ed.editorPane.getDocument().insertString(0, "REM x\n", null);
        button("Undo").doClick();
        assertEquals("B = 2\nC = B * 3\n", ed.editorPane.getText());

        ed.editorPane.setText("changed");
        // Abort asks for confirmation; pressing OK brings back the stored text.
        Ui.answer(w -> w instanceof MessageDialog, (MessageDialog d) -> Ui.press(d.okButton));
        button("Abort").doClick();
        assertEquals("B = 2\nC = B * 3\n", ed.editorPane.getText());
    }

    @Test
    public void f8ListsTheEditedFunctionWithItsCodeAddresses() throws Exception {
        openEditor();
        ed.editorPane.setText("A = A + 1\nB = A\nCALL Triple\n");
        Ui.key(ed.editorPane, KeyEvent.VK_F8, 0);
        assertTrue(ed.viewDialog.isShowing());
        assertEquals("Listing of Custom Function #1", ed.viewDialog.getTitle());
        String[] lines = ed.viewArea.getText().split("\n");
        assertEquals(3, lines.length);
        // The first line's address is the compiled code length plus the emitter's start offset for
        // index 0.
        int start = f.compiler.codeLength + f.compiler.emitter.functionStarts[0];
        assertEquals(PlcConnection.toHex4(start) + " | A = A + 1", lines[0]);
        assertTrue(lines[1], lines[1].endsWith(" | B = A"));
        // Each line starts with a four-digit hex address, read in base 16; the addresses must rise
        // from line to line.
        int second = Integer.parseInt(lines[1].substring(0, 4), 16);
        int third = Integer.parseInt(lines[2].substring(0, 4), 16);
        assertTrue(start < second && second < third);
    }

    @Test
    public void protectedFunctionsAreRefused() throws Exception {
        openEditor();
        Ui.answer(Ui.titled(Resources.viewProtectDisclaimerTitle), (Window w) -> w.setVisible(false));
        Ui.answer(w -> w == f.menuPanel, (PasswordDialog p) -> {
            // A null entry leaves the matching TextField as it is.
            String[] typed = {"secret", "secret", null, "1", "3", "6"}; // password twice, circuits 1.., CusFn 3 to 6
            for (int n = 0; n < typed.length; n++) {
                if (typed[n] != null) {
                    Ui.find(p, java.awt.TextField.class, n).setText(typed[n]);
                }
            }
            Ui.press(p.okButton);
        });
        // Cancel on the modified-file question keeps the program open, so the protection set by
        // these answers can be checked.
        Ui.answer(Ui.titled(Resources.fileModifiedMessage), (MessageDialog d) -> Ui.press(d.cancelButton));
        Ui.fire(f.closeItem);
        assertTrue(f.menuPanel.isAuthorized());

        f.functionFrame.setVisible(true);
        // The refusal title is the resource text followed by the function number.
        Thread refused = Ui.answer(Ui.titled(Resources.viewProtectedCusFnTitle + "3"), (Window w) -> w.setVisible(false));
        combo("Select Function to Edit").setSelectedIndex(3);
        refused.join(10000);
        assertFalse("refusal shown", refused.isAlive());
        assertFalse(f.functionFrame.isShowing());
        // A refused choice hides the frame and leaves function #1 as the current one.
        assertEquals(0, ed.currentIndex);
        assertEquals("A = A + 1\nCALL Triple\n", ed.editorPane.getText());
    }

    @Test
    public void clearCustomFunctionsClearsTheRangeConfirmed() throws Exception {
        Ui.answer(Ui.titled(Resources.clearCusFnsTitle), (InputDialog d) -> {
            // With 6 as the first number and 3 as the second, the range is reversed, and function
            // #3 is left as it was.
            d.firstField.setText("6");
            d.secondField.setText("3");
            Ui.press(d.okButton);
        });
        Ui.fire(f.clearCusFnItem);
        assertEquals("B = 2\nC = B * 3\n", ed.functionTexts[2]);

        Ui.answer(Ui.titled(Resources.clearCusFnsTitle), (InputDialog d) -> {
            // Numbers 2 to 6 clear indexes 1 through 5; index 0 keeps its text.
            d.firstField.setText("2");
            d.secondField.setText("6");
            Ui.press(d.okButton);
        });
        Ui.fire(f.clearCusFnItem);
        assertEquals("", ed.functionTexts[2]);
        assertEquals("", ed.functionTexts[5]);
        assertEquals("A = A + 1\nCALL Triple\n", ed.functionTexts[0]);
    }
}
