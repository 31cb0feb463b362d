/*
 * List dialog whose chosen index is passed to editRow on the CharClassifier's current page, after
 * which that page is hidden and shown again. It is always modal and is placed 100 and 140 pixels
 * from the frame's corner.
 */
package DorsaRo;

import java.awt.Frame;

final class IndexPickerDialog extends ListDialog
{
    private final CharClassifier owner;
    
    public IndexPickerDialog(final CharClassifier owner, final Frame frame, final String title, final boolean modal) {
        super(frame, title, true, frame.getLocation().x + 100, frame.getLocation().y + 140, 150);
        this.owner = owner;
    }
    
    @Override
    public final void applySelection() {
        this.setVisible(false);
        this.owner.pages[this.owner.currentPage].editRow(this.itemList.getSelectedIndex());
        this.owner.pages[this.owner.currentPage].setVisible(false);
        this.owner.pages[this.owner.currentPage].setVisible(true);
    }
}
