/*
 * Yes/no message box with one or two centred text lines on a coloured panel. confirm and cancel
 * record the answer in confirmed and hide the dialog, so a caller can show it modally and read the
 * flag afterwards. Both buttons share one action listener and one key listener. The panel is
 * shifted by the insets once in addNotify. The first show centres the dialog on its parent and
 * shrinks it to a one-line layout when the second line is empty.
 */
package DorsaRo;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;

public final class MessageDialog extends Dialog {
    Panel panel;
    Button okButton, cancelButton;
    Label line1Label, line2Label;
    /**
     * Starts false and is set only by confirm. After a modal show returns, it tells whether Yes
     * ended the dialog.
     */
    boolean confirmed;
    private boolean laidOut;

    public MessageDialog(Frame owner) {
        super(owner);
        this.confirmed = false;
        this.laidOut = false;
        this.panel = new Panel();
        this.okButton = new Button();
        this.cancelButton = new Button();
        this.line1Label = new Label();
        this.line2Label = new Label();
        this.setFont(new Font(Resources.dialogFontName, 0, 12 + Resources.fontIncrement));
        this.setLayout(null);
        this.setBackground(Color.lightGray);
        this.setSize(300, 120);
        this.setVisible(false);
        this.panel.setLayout(null);
        // The buttons and labels live on the panel, so the inset shift in addNotify moves only the
        // panel, and its children move with it.
        this.add(this.panel);
        this.panel.setBackground(new Color(130, 245, 255));
        this.panel.setBounds(0, 0, 300, 120);
        this.okButton.setLabel(Resources.yesButtonLabel);
        this.panel.add(this.okButton);
        this.okButton.setBackground(Color.lightGray);
        this.okButton.setBounds(70, 80, 62, 24);
        this.cancelButton.setLabel(Resources.noButtonLabel);
        this.panel.add(this.cancelButton);
        this.cancelButton.setBackground(Color.lightGray);
        this.cancelButton.setBounds(180, 80, 62, 24);
        this.line1Label.setAlignment(Label.CENTER);
        this.panel.add(this.line1Label);
        this.line1Label.setBounds(12, 12, 280, 24);
        this.line2Label.setAlignment(Label.CENTER);
        this.panel.add(this.line2Label);
        this.line2Label.setBounds(12, 34, 280, 24);
        // An empty second line is the signal setVisible uses to switch to the compact one-line
        // layout.
        this.line2Label.setText("");
        this.addWindowListener(new MessageWindowListener(this));
        PanelActionListener actionListener = new PanelActionListener(this);
        this.okButton.addActionListener(actionListener);
        this.cancelButton.addActionListener(actionListener);
        ConfirmDialogKeyListener keyListener;
        this.okButton.addKeyListener(keyListener = new ConfirmDialogKeyListener(this));
        this.cancelButton.addKeyListener(keyListener);
    }

    public MessageDialog(Frame owner, boolean modal) {
        this(owner);
        this.setModal(modal);
    }

    /**
     * Switches to the compact layout. The dialog and panel become 300×100, the buttons move up to
     * y 50 at x 58 and 178, and the first label moves to x 10.
     */
    public final void resizeLayout(int width, int height) {
        this.setSize(300, 100);
        this.panel.setSize(300, 100);
        this.okButton.setLocation(58, 50);
        this.cancelButton.setLocation(178, 50);
        this.line1Label.setBounds(10, 12, 280, 24);
    }

    public final void addNotify() {
        Dimension size = this.getSize();
        super.addNotify();
        if (!this.laidOut) {
            Insets insets = this.getInsets();
            this.setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
            Component[] components = this.getComponents();

            for(int i = 0; i < components.length; ++i) {
                Point location;
                (location = components[i].getLocation()).translate(insets.left, insets.top);
                components[i].setLocation(location);
            }

            this.laidOut = true;
        }

    }

    /**
     * Chains through the modal constructor, so a titled dialog is always modal.
     */
    public MessageDialog(Frame owner, String title, boolean modal) {
        this(owner, true);
        this.setTitle(title);
    }

    /**
     * Runs its adjustments only on the first show, before super.setVisible creates the peer and
     * addNotify adds the insets. The dialog is centred on its parent. With no second line, the
     * buttons move up from y 80 to y 50 and the height drops from 120 to 100, while the panel
     * itself stays 120 high.
     */
    public final void setVisible(boolean visible) {
        if (visible && !this.laidOut) {
            Rectangle parentBounds = this.getParent().getBounds();
            Rectangle bounds = this.getBounds();
            this.setLocation(parentBounds.x + (parentBounds.width - bounds.width) / 2, parentBounds.y + (parentBounds.height - bounds.height) / 2);
            if (this.line2Label.getText().equals("")) {
                this.okButton.setLocation(this.okButton.getLocation().x, 50);
                this.cancelButton.setLocation(this.cancelButton.getLocation().x, 50);
                this.setSize(this.getSize().width, 100);
            }
        }

        super.setVisible(visible);
    }

    /**
     * Hiding a modal dialog returns control to the code that showed it, which can then read
     * confirmed.
     */
    final void confirm() {
        this.confirmed = true;
        this.setVisible(false);
    }

    /**
     * Also reached by any path that should count as "No", so confirmed is reset even after an
     * earlier Yes.
     */
    final void cancel() {
        this.confirmed = false;
        this.setVisible(false);
    }
}
