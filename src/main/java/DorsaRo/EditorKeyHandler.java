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
        // Only action keys, space, escape, newline, or Ctrl (modifier 2) combinations reach the
        // switch below.
        if (!keyEvent.isActionKey()) {
            final char keyChar;
            if ((keyChar = keyEvent.getKeyChar()) != ' ' && keyChar != '\u001b' && keyChar != '\n') {
                if (keyEvent.getModifiers() != 2) {
                    return;
                }
            }
        }
        switch (keyEvent.getKeyCode()) {
            // Ctrl+Z undo; a failed undo is printed and not rethrown.
            case 90: {
                try {
                    this.owner.undoManager.undo();
                }
                catch (Exception ex) {
                    System.out.println(ex);
                }
                break;
            }
            case 78: {
                this.owner.selectNextNonEmpty();
                break;
            }
            case 66: {
                this.owner.selectPrevNonEmpty();
                break;
            }
            // F8 (119) recompiles the current function and lists its hex codes next to the source
            // lines.
            case 119: {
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
                this.owner.owner.compiler.emitter.breakIndex = this.owner.currentIndex;
                this.owner.owner.compiler.compile(0);
                final int countLines = this.owner.countLines(this.owner.currentIndex);
                String s = "";
                this.owner.viewArea.setText("");
                String substring = this.owner.functionTexts[this.owner.currentIndex].trim() + "\n";
                int length;
                // prefix each source line with its compiled code
                for (int i = 0; i < countLines && (length = substring.indexOf('\n')) != -1; ++i) {
                    s = s + PlcConnection.toHex4(this.owner.owner.compiler.emitter.lineAddrs[i]) + " | " + substring.substring(0, length) + "\n";
                    substring = substring.substring(length + 1);
                }
                this.owner.viewArea.setText(s);
                this.owner.viewDialog.setVisible(true);
                return;
            }
            // Insert (155) only re-attaches the listener and refreshes, then restores editing.
            case 155: {
                this.owner.controller.addComponentListener(this.owner.editorListener);
                this.owner.controller.showCustomTab();
                this.owner.editorPane.setEditable(true);
                return;
            }
            // F1 shows help for the selected word, or a viewer when the lookup kind is 70.
            case 112: {
                String s3;
                if ((s3 = this.owner.editorPane.getSelectedText()) == null || s3.equals("")) {
                    this.owner.owner.helpDialog.showText(Resources.systemHelpCircuitEditor, "tbasic/tbasic");
                    this.owner.editorPane.setEditable(true);
                    return;
                }
                final String s4;
                final IntHolder intHolder;
                final int lookup = this.owner.owner.compiler.lookupOperand(s4 = s3.toLowerCase().trim(), intHolder = new IntHolder());
                if (intHolder.value == 70) {
                    if (this.owner.viewDialog == null) {
                        this.owner.viewDialog = new JDialog(this.owner.owner.functionFrame);
                        this.owner.viewArea = new JTextArea();
                        this.owner.viewScroll = new JScrollPane(this.owner.viewArea);
                        this.owner.viewDialog.getContentPane().add(this.owner.viewScroll);
                        this.owner.viewDialog.setBounds(300, 50, 500, 600);
                        this.owner.viewArea.setSize(500, 600);
                        this.owner.viewArea.setFont(new Font("Courier", 0, 11 + Resources.fontIncrement));
                        this.owner.viewArea.setEditable(false);
                        this.owner.viewArea.setBackground(new Color(237, 247, 242));
                    }
                    this.owner.viewDialog.setTitle("View Custom Function # " + String.valueOf(lookup + 1) + " - " + this.owner.editorPane.getSelectedText());
                    this.owner.viewArea.setText(this.owner.functionTexts[lookup]);
                    this.owner.viewArea.setCaretPosition(0);
                    this.owner.viewDialog.setVisible(true);
                    break;
                }
                if (!this.owner.showHelp("tbasic/" + s4)) {
                    this.owner.showHelp("tbasic/tbasic");
                }
                this.owner.editorPane.setEditable(true);
                return;
            }
            // Escape reselects the current function and hides the edit and viewer dialogs.
            case 27: {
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
