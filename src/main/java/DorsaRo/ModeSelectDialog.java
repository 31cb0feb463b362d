package DorsaRo;

import java.awt.Frame;

/**
 * Two-item chooser placed 100px right of and below the frame, with a default width of 200.
 */
final class ModeSelectDialog extends ListDialog {
    private final TL50 mainFrame;

    public ModeSelectDialog(TL50 mainFrame, Frame frame, String title, boolean modal) {
        super(frame, title, true, frame.getLocation().x + 100, frame.getLocation().y + 100, 200);
        this.mainFrame = mainFrame;
    }

    public final void applySelection() {
        // Row 0 finds text in the ladder; row 1 opens the function editor on function 0 to find text
        // there. Any other selection does nothing.
        if (this.itemList.getSelectedIndex() == 0) {
            TL50.ladderEditor.findText();
        } else if (this.itemList.getSelectedIndex() == 1) {
            this.mainFrame.functionEditor.nextFindIndex = 0;
            this.mainFrame.functionEditor.selectFunction(0);
            this.mainFrame.functionEditor.applyTabSize();
            this.mainFrame.functionFrame.setVisible(true);
            this.mainFrame.functionEditor.showTipOnce();
        }

    }
}
