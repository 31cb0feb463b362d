/*
 * Commits the inline editor of a CharClassifier page when Enter or Escape is pressed. The text is
 * normalised first, then stored either as the row's number or as its label, depending on the
 * owner's number-editing flag. Committing a fresh label on an editable row that has no number
 * chains straight into number editing instead of closing the editor.
 */
package DorsaRo;

import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class LabelEditKeyAdapter extends KeyAdapter
{
    private final CharClassifier owner;
    
    LabelEditKeyAdapter(final CharClassifier owner) {
        this.owner = owner;
    }
    
    @Override
    public final void keyPressed(final KeyEvent keyEvent) {
        // The page is read at key time, so the edit lands on whichever page and row are current at
        // that moment.
        final CustomFieldPane pane = this.owner.pages[this.owner.currentPage];
        switch (keyEvent.getKeyChar()) {
            case '\n':
            case '\u001b': {
                // Trim, cut to maxNameLength, then replace every character isLabelChar rejects
                // with '_'; this runs for number edits too.
                this.owner.editField.setText(this.owner.editField.getText().trim());
                if (this.owner.editField.getText().length() > CharClassifier.maxNameLength) {
                    this.owner.editField.setText(this.owner.editField.getText().substring(0, CharClassifier.maxNameLength));
                }
                final char[] chars = this.owner.editField.getText().toCharArray();
                for (int i = 0; i < chars.length; ++i) {
                    if (!CharClassifier.isLabelChar(chars[i])) {
                        chars[i] = '_';
                    }
                }
                this.owner.editField.setText(String.valueOf(chars));
                if (CharClassifier.isEditingNumber(this.owner)) {
                    this.owner.editField.getText();
                    if (this.owner.editField.getText().equals(Resources.blankText)) {
                        // Blank means no value, stored as -1.
                        pane.numbers[pane.selected] = -1;
                    }
                    else {
                        int parsed;
                        try {
                            parsed = Integer.parseInt(this.owner.editField.getText());
                        }
                        catch (Exception ex) {
                            Toolkit.getDefaultToolkit().beep();
                            return;
                        }
                        // Clamp into -1..9999 so the short cast cannot overflow: 12000 becomes
                        // 9999 and -5 becomes -1.
                        if (parsed > 9999) {
                            parsed = 9999;
                        }
                        if (parsed < 0) {
                            parsed = -1;
                        }
                        pane.numbers[pane.selected] = (short)parsed;
                    }
                }
                else {
                    if (this.owner.editField.getText().equals(Resources.blankText)) {
                        pane.labels[pane.selected] = Resources.blankText;
                        pane.numbers[pane.selected] = -1;
                        pane.rowCanvas.repaint();
                    }
                    else {
                        // A name that checkUniqueName rejects leaves the editor open and stores
                        // nothing.
                        if (!this.owner.checkUniqueName(this.owner.editField.getText())) {
                            return;
                        }
                        pane.labels[pane.selected] = this.owner.editField.getText();
                        // The hash is taken from the upper-cased name and cut to 16 bits by the
                        // short cast.
                        pane.nameHashes[pane.selected] = (short)this.owner.editField.getText().toUpperCase().hashCode();
                        if (pane.numbers[pane.selected] < 0 && pane.editable) {
                            this.owner.editField.setVisible(false);
                            this.owner.startNumberEdit();
                            return;
                        }
                    }
                }
                // Closing path: hide the editor, restore the row cursor and its focus, and clear
                // the number-editing flag.
                this.owner.editField.setVisible(false);
                pane.rowCanvas.drawCursor(true);
                pane.rowCanvas.requestFocus();
                this.owner.setVisible(true);
                CharClassifier.setEditingNumber(this.owner, false);
                break;
            }
        }
    }
}
