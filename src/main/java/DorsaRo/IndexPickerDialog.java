package DorsaRo;

import java.awt.Frame;

final class IndexPickerDialog extends ListDialog
{
    private final CharClassifier owner;
    
    /**
     * The dialog is placed relative to the main window; the boolean argument is not used.
     */
    public IndexPickerDialog(final CharClassifier owner, final Frame frame, final String s, final boolean b) {
        super(frame, s, true, TL50.mainWindow.getLocation().x + 100, TL50.mainWindow.getLocation().y + 140, 150);
        this.owner = owner;
    }
    
    @Override
    public final void applySelection() {
        this.owner.pickerDialog.setVisible(false);
        // Edits the selected row in the currently selected pane, then hides and shows the pane
        // again to refresh it.
        this.owner.panes[this.owner.selectedPane].editRow(this.itemList.getSelectedIndex());
        this.owner.panes[this.owner.selectedPane].setVisible(false);
        this.owner.panes[this.owner.selectedPane].setVisible(true);
    }
}
