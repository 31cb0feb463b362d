/*
 * Reconfigures SettingsDialog when its print choice changes: index 0 shows an element-count option
 * and sets the end field from the ladder line count, index 2 shows a tab-spaces option with the
 * export button and an end of 256, and any other index hides the option and sets the end from the
 * highest used I/O column. Dialog parts are reached through SettingsDialog's static accessors and
 * program data through TL50's static ladderEditor and ioTable.
 */
package DorsaRo;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ModeSelectionListener implements ItemListener {
    private final SettingsDialog owner;

    ModeSelectionListener(SettingsDialog owner) {
        this.owner = owner;
    }

    public final void itemStateChanged(ItemEvent event) {
        // Events from any other component are ignored.
        if (event.getSource() == SettingsDialog.getPrintChoice(this.owner)) {
            if (SettingsDialog.getPrintChoice(this.owner).getSelectedIndex() == 0) {
                // The choice panel is hidden while its fields change and shown again at the end
                // of each branch.
                this.owner.choicePanel.setVisible(false);
                SettingsDialog.getOptionLabel(this.owner).setText("No. of Element");
                SettingsDialog.getOptionLabel(this.owner).setVisible(true);
                SettingsDialog.getExportButton(this.owner).setVisible(false);
                SettingsDialog.getOptionField(this.owner).setText(String.valueOf(this.owner.defaultColumns));
                SettingsDialog.getOptionField(this.owner).setVisible(true);
                int count;
                // The end is lineCount - 1 but never below 1: 20 lines give 19, while 1 line gives
                // 0 and so "1".
                if ((count = TL50.ladderEditor.lineCount - 1) >= 1) {
                    SettingsDialog.getEndField(this.owner).setText(String.valueOf(count));
                } else {
                    SettingsDialog.getEndField(this.owner).setText("1");
                }
                this.owner.choicePanel.setVisible(true);
            } else if (SettingsDialog.getPrintChoice(this.owner).getSelectedIndex() == 2) {
                this.owner.choicePanel.setVisible(false);
                SettingsDialog.getOptionLabel(this.owner).setText("Tab spaces");
                SettingsDialog.getOptionLabel(this.owner).setVisible(true);
                SettingsDialog.getOptionField(this.owner).setText(String.valueOf(this.owner.tabWidth));
                SettingsDialog.getOptionField(this.owner).setVisible(true);
                SettingsDialog.getExportButton(this.owner).setVisible(true);
                SettingsDialog.getEndField(this.owner).setText(String.valueOf(256));
                this.owner.choicePanel.setVisible(true);
            } else {
                this.owner.choicePanel.setVisible(false);
                SettingsDialog.getOptionLabel(this.owner).setVisible(false);
                SettingsDialog.getOptionField(this.owner).setVisible(false);
                SettingsDialog.getExportButton(this.owner).setVisible(true);
                // Starting at 10 means only columns past 10 can raise it.
                int lastColumn = 10;

                // Find the highest non-empty column across the five I/O rows
                for(int row = 0; row < 5; ++row) {
                    // Every labels entry of the five pages is checked, so each must be non-null.
                    for(int column = TL50.ioTable.pages[row].labels.length - 1; column >= 0; --column) {
                        if (!TL50.ioTable.pages[row].labels[column].equals("") && column > lastColumn) {
                            lastColumn = column;
                        }
                    }
                }

                // Caps the end value at 256.
                if (lastColumn > 255) {
                    lastColumn = 255;
                }

                if (lastColumn < 10) {
                    lastColumn = 9;
                }

                // The end is one past the highest column: a last used column of 42 gives 43, and
                // no used column beyond 10 gives 11.
                SettingsDialog.getEndField(this.owner).setText(String.valueOf(lastColumn + 1));
                this.owner.choicePanel.setVisible(true);
            }

        }
    }
}
