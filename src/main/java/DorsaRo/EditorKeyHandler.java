/*
 * Handles key presses in a FunctionEditorPanel's editor. Ctrl shortcuts undo and step between
 * non-empty functions. F8 compiles the current function and lists each source line with its hex
 * code address. F1 shows help, or a read-only view of a custom function. Insert opens the custom
 * tab of the I/O table, and Escape reselects the current function and hides the frame. The listing
 * and the view share one lazily built dialog kept in the panel's viewDialog, viewArea and
 * viewScroll fields. Every handled key except F8 leaves the editor editable again.
 */
package DorsaRo;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

final class EditorKeyHandler extends KeyAdapter
{
    private final FunctionEditorPanel owner;
    
    EditorKeyHandler(final FunctionEditorPanel owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    public final void keyPressed(final KeyEvent keyEvent) {
        // Action keys such as F1, F8 and Insert always pass this filter. Other keys pass only if
        // their character is space, Escape or newline, or if the modifiers are exactly Ctrl. So
        // Ctrl+Z passes, but plain Z or Ctrl+Shift+Z returns here.
        if (!keyEvent.isActionKey()) {
            final char keyChar;
            if ((keyChar = keyEvent.getKeyChar()) != ' ' && keyChar != '\u001b' && keyChar != '\n') {
                if (keyEvent.getModifiers() != KeyEvent.CTRL_MASK) {
                    return;
                }
            }
        }
        // Z, N and B reach this switch only with Ctrl alone held. Keys outside the switch return
        // without touching editability.
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.VK_Z: {
                try {
                    // Any exception thrown by undo is printed to standard output, and the key is
                    // otherwise ignored.
                    this.owner.undoManager.undo();
                }
                catch (Exception ex) {
                    System.out.println(ex);
                }
                break;
            }
            case KeyEvent.VK_N: {
                this.owner.selectNextNonEmpty();
                break;
            }
            case KeyEvent.VK_B: {
                this.owner.selectPrevNonEmpty();
                break;
            }
            case KeyEvent.VK_F8: {
                // The dialog is built only once, parented to functionFrame, and reused by both F8
                // and F1 afterwards.
                if (this.owner.viewDialog == null) {
                    this.owner.viewDialog = new JDialog(this.owner.owner.functionFrame);
                    this.owner.viewArea = new JTextArea();
                    this.owner.viewScroll = new JScrollPane(this.owner.viewArea);
                    this.owner.viewDialog.getContentPane().add(this.owner.viewScroll);
                    this.owner.viewDialog.setBounds(300, 50, 500, 600);
                    this.owner.viewArea.setSize(500, 600);
                    this.owner.viewArea.setEditable(false);
                    this.owner.viewArea.setFont(new Font("Courier", 0, 11 + Resources.fontIncrement));
                }
                this.owner.viewDialog.setTitle("Listing of Custom Function #" + String.valueOf(this.owner.currentIndex + 1));
                // the listing is of the text being edited
                this.owner.functionTexts[this.owner.currentIndex] = this.owner.editorPane.getText();
                // The emitter's lineAddrs array is read after this compile, one entry per listed
                // source line.
                this.owner.owner.compiler.emitter.breakIndex = this.owner.currentIndex;
                this.owner.owner.compiler.compile(0);
                final int lineCount = this.owner.countLines(this.owner.currentIndex);
                String listing = "";
                this.owner.viewArea.setText("");
                // Trimming and appending a newline gives every line, the last included, a
                // terminator for indexOf. For example, "a\nb" becomes "a\nb\n" and yields two
                // iterations, for a and b.
                String rest = this.owner.functionTexts[this.owner.currentIndex].trim() + "\n";
                int lineEnd;
                // prefix each source line with its compiled code
                for (int i = 0; i < lineCount && (lineEnd = rest.indexOf('\n')) != -1; ++i) {
                    // Each listing row is the four-digit hex address from lineAddrs[i], a bar,
                    // then the source line.
                    listing = listing + PlcConnection.toHex4(this.owner.owner.compiler.emitter.lineAddrs[i]) + " | " + rest.substring(0, lineEnd) + "\n";
                    rest = rest.substring(lineEnd + 1);
                }
                this.owner.viewArea.setText(listing);
                this.owner.viewDialog.setVisible(true);
                return;
            }
            case KeyEvent.VK_INSERT: {
                this.owner.ioTable.addComponentListener(this.owner.ioTableHideListener);
                this.owner.ioTable.showCustomTab();
                this.owner.editorPane.setEditable(true);
                return;
            }
            // F1 shows help for the selected word, or a viewer when the lookup kind is 'F' (a custom function).
            case KeyEvent.VK_F1: {
                String selection;
                // A null or empty selection opens the general circuit-editor help page.
                if ((selection = this.owner.editorPane.getSelectedText()) == null || selection.equals("")) {
                    this.owner.owner.helpDialog.showText(Resources.systemHelpCircuitEditor, "tbasic/tbasic");
                    this.owner.editorPane.setEditable(true);
                    return;
                }
                final String word;
                final IntHolder kind;
                // lookupOperand returns an index and reports the operand's kind through the
                // IntHolder. For kind 'F' that index selects the text in functionTexts.
                final int functionIndex = this.owner.owner.compiler.lookupOperand(word = selection.toLowerCase().trim(), kind = new IntHolder());
                if (kind.value == 'F') {
                    if (this.owner.viewDialog == null) {
                        this.owner.viewDialog = new JDialog(this.owner.owner.functionFrame);
                        this.owner.viewArea = new JTextArea();
                        this.owner.viewScroll = new JScrollPane(this.owner.viewArea);
                        this.owner.viewDialog.getContentPane().add(this.owner.viewScroll);
                        this.owner.viewDialog.setBounds(300, 50, 500, 600);
                        this.owner.viewArea.setSize(500, 600);
                        this.owner.viewArea.setFont(new Font("Courier", 0, 11 + Resources.fontIncrement));
                        this.owner.viewArea.setEditable(false);
                        // Only a dialog first built here gets this background, since later presses
                        // skip this block.
                        this.owner.viewArea.setBackground(new Color(237, 247, 242));
                    }
                    this.owner.viewDialog.setTitle("View Custom Function # " + String.valueOf(functionIndex + 1) + " - " + this.owner.editorPane.getSelectedText());
                    this.owner.viewArea.setText(this.owner.functionTexts[functionIndex]);
                    // The caret is moved to the start so the view opens at the top of the
                    // function.
                    this.owner.viewArea.setCaretPosition(0);
                    this.owner.viewDialog.setVisible(true);
                    break;
                }
                // showHelp is tried with the word's own page and, if it returns false, with the
                // general page.
                if (!this.owner.showHelp("tbasic/" + word)) {
                    this.owner.showHelp("tbasic/tbasic");
                }
                this.owner.editorPane.setEditable(true);
                return;
            }
            case KeyEvent.VK_ESCAPE: {
                this.owner.selectFunction(this.owner.currentIndex);
                this.owner.owner.functionFrame.setVisible(false);
                if (this.owner.viewDialog == null) {
                    break;
                }
                this.owner.viewDialog.setVisible(false);
                break;
            }
            default: {
                return;
            }
        }
        this.owner.editorPane.setEditable(true);
    }
}
