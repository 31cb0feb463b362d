/*
 * Shows a modal yes/no dialog with the quit message, centred over the main frame, and beeps each
 * time it is shown. Both buttons share one ExitConfirmListener, and window closing goes through
 * DisposeOnClose. Components sit at fixed coordinates that are shifted by the window insets once
 * the native peer exists.
 */
package DorsaRo;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

public final class ConfirmDialog extends Dialog {
    Button okButton = new Button();
    Button cancelButton = new Button();
    private boolean laidOut = false;
    TL50 mainFrame = null;
    private Label messageLabel = new Label();
    private TL50 parentWindow;

    public ConfirmDialog(TL50 parentWindow, boolean modal) {
        super(parentWindow, true);
        this.parentWindow = parentWindow;
        this.setFont(new Font(Resources.dialogFontName, 0, 12 + Resources.fontIncrement));
        this.mainFrame = parentWindow;
        // With no layout manager, every component keeps the bounds set below. These bounds are
        // relative to the content area and are corrected for the frame border in addNotify.
        this.setLayout(null);
        this.setSize(337, 135);
        this.setVisible(false);
        this.okButton.setLabel(Resources.yesButtonLabel);
        this.add(this.okButton);
        this.okButton.setBounds(72, 80, 79, 26);
        this.cancelButton.setLabel(Resources.noButtonLabel);
        this.add(this.cancelButton);
        this.cancelButton.setBounds(185, 80, 79, 26);
        this.messageLabel.setText(Resources.quitMessage);
        this.messageLabel.setAlignment(Label.CENTER);
        this.add(this.messageLabel);
        this.messageLabel.setBounds(78, 33, 180, 23);
        this.setTitle(Resources.quitTitle);
        this.addWindowListener(new DisposeOnClose(this));
        ExitConfirmListener actionListener = new ExitConfirmListener(this);
        this.cancelButton.addActionListener(actionListener);
        this.okButton.addActionListener(actionListener);
    }

    /**
     * The size is read before super.addNotify because insets are only known once the peer exists.
     * The dialog then grows by the insets and every component is shifted by the left and top
     * inset, just once. For example, with insets left 4, right 4, top 23 and bottom 4, the size
     * 337×135 becomes 345×162 and the Yes button moves from (72,80) to (76,103).
     */
    public final void addNotify() {
        Dimension size = this.getSize();
        super.addNotify();
        if (!this.laidOut) {
            this.setSize(this.getInsets().left + this.getInsets().right + size.width, this.getInsets().top + this.getInsets().bottom + size.height);
            Component[] components = this.getComponents();

            for(int i = 0; i < components.length; ++i) {
                Point location;
                (location = components[i].getLocation()).translate(this.getInsets().left, this.getInsets().top);
                components[i].setLocation(location);
            }

            // This flag stops a second addNotify, after the peer is recreated, from growing and
            // shifting everything again.
            this.laidOut = true;
        }

    }

    /**
     * Each show recentres the dialog on its parent. For example, a parent at (0,0) sized 800×600
     * and a dialog of 345×162 give x = (800−345)/2 = 227 and y = (600−162)/2 = 219.
     */
    public final void setVisible(boolean visible) {
        if (visible) {
            Rectangle parentBounds = this.getParent().getBounds();
            Rectangle bounds = this.getBounds();
            this.setLocation(parentBounds.x + (parentBounds.width - bounds.width) / 2, parentBounds.y + (parentBounds.height - bounds.height) / 2);
            Toolkit.getDefaultToolkit().beep();
        }

        super.setVisible(visible);
    }
}
