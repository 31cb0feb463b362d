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
        // Row 0 runs the primary action; row 1 rewinds the session to position 0, resets it, shows
        // its window and starts it. Any other selection does nothing.
        if (this.itemList.getSelectedIndex() == 0) {
            TL50.instance.runPrimaryAction();
        } else if (this.itemList.getSelectedIndex() == 1) {
            this.mainFrame.session.position = 0;
            this.mainFrame.session.select(0);
            this.mainFrame.session.reset();
            this.mainFrame.sessionWindow.setVisible(true);
            this.mainFrame.session.start();
        }

    }
}
