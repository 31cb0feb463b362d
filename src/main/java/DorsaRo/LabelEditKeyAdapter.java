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
        // Edits always apply to the pane of the page currently shown.
        final CustomFieldPane customFieldPane = this.owner.pages[this.owner.currentPage];
        switch (keyEvent.getKeyChar()) {
            // Enter and Escape both commit the edit; Escape does not discard it.
            case '\n':
            case '\u001b': {
                // Order matters: trim, cut to 16 chars, then replace each char isLabelChar rejects
                // with '_', so the result never exceeds 16.
                this.owner.editField.setText(this.owner.editField.getText().trim());
                if (this.owner.editField.getText().length() > 16) {
                    this.owner.editField.setText(this.owner.editField.getText().substring(0, 16));
                }
                final char[] charArray = this.owner.editField.getText().toCharArray();
                for (int i = 0; i < charArray.length; ++i) {
                    if (!CharClassifier.isLabelChar(charArray[i])) {
                        charArray[i] = '_';
                    }
                }
                this.owner.editField.setText(String.valueOf(charArray));
                // Number mode: blank stores -1 for no value; otherwise the number is clamped to at
                // most 9999 and any negative becomes -1. Non-numeric input beeps and leaves the
                // field open.
                if (CharClassifier.isEditingNumber(this.owner)) {
                    this.owner.editField.getText();
                    if (this.owner.editField.getText().equals(Resources.blankText)) {
                        customFieldPane.numbers[customFieldPane.selected] = -1;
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
                        if (parsed > 9999) {
                            parsed = 9999;
                        }
                        if (parsed < 0) {
                            parsed = -1;
                        }
                        customFieldPane.numbers[customFieldPane.selected] = (short)parsed;
                    }
                }
                else {
                    if (this.owner.editField.getText().equals(Resources.blankText)) {
                        customFieldPane.labels[customFieldPane.selected] = Resources.blankText;
                        customFieldPane.numbers[customFieldPane.selected] = -1;
                        customFieldPane.rowCanvas.repaint();
                    }
                    else {
                        // A duplicate name returns with the field still open for correction.
                        if (!this.owner.checkUniqueName(this.owner.editField.getText())) {
                            return;
                        }
                        customFieldPane.labels[customFieldPane.selected] = this.owner.editField.getText();
                        // Stores String.hashCode of the uppercased label cut to 16 bits, so labels
                        // differing only in case get the same value.
                        customFieldPane.nameHashes[customFieldPane.selected] = (short)this.owner.editField.getText().toUpperCase().hashCode();
                        // A new label with no number on an editable page goes straight on to
                        // number entry.
                        if (customFieldPane.numbers[customFieldPane.selected] < 0 && customFieldPane.editable) {
                            this.owner.editField.setVisible(false);
                            this.owner.startEdit();
                            return;
                        }
                    }
                }
                this.owner.editField.setVisible(false);
                customFieldPane.rowCanvas.drawCursor(true);
                customFieldPane.rowCanvas.requestFocus();
                this.owner.setVisible(true);
                CharClassifier.setEditingNumber(this.owner, false);
                break;
            }
        }
    }
}
