/*
 * Shows a fixed 350 by 260 dialog with a PlcInfoCanvas over the client area, a red status label
 * and three buttons that start hidden and share one TransferDialogListener. Hiding the dialog
 * hides the first two buttons and the label again and clears the canvas message, so each showing
 * starts from that state. addNotify enlarges the window once by its frame insets, and
 * setVisible(true) centers it over the parent.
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
import java.awt.Point;
import java.awt.Rectangle;

public class BaseDialog extends Dialog {
    /**
     * Set only by the public constructor by casting the frame, so a frame that is not a TL50
     * throws ClassCastException there; the canvas reads programTransfer through it when painting.
     */
    TL50 owner;
    Label statusLabel = new Label();
    Button firstButton = new Button(Resources.yesButtonLabel);
    Button secondButton = new Button(Resources.noButtonLabel);
    Button thirdButton = new Button(Resources.abortButtonLabel);
    /**
     * The canvas gets this dialog during field setup but only reads owner when it paints, after
     * the constructor has set it.
     */
    PlcInfoCanvas canvas = new PlcInfoCanvas(this);
    /**
     * Limits the inset adjustment in addNotify to one pass, even if addNotify runs again.
     */
    private boolean laidOut = false;


    private BaseDialog(Frame frame) {
        super(frame);
        setLayout(null);
        setSize(350, 260);
        setResizable(false);
        add(statusLabel);
        statusLabel.setBounds(35, 237, 90, 20);
        // Style 1 is Font.BOLD.
        statusLabel.setFont(new Font(Resources.sansSerifFontName, 1, 12 + Resources.fontIncrement));
        statusLabel.setForeground(Color.red);
        statusLabel.setText(Resources.resetPlcQuestion);
        statusLabel.setAlignment(Label.RIGHT);
        statusLabel.setVisible(false);
        add(firstButton);
        firstButton.setBackground(Color.lightGray);
        firstButton.setBounds(140, 230, 60, 24);
        firstButton.setVisible(false);
        add(secondButton);
        secondButton.setBackground(Color.lightGray);
        secondButton.setBounds(220, 230, 60, 24);
        secondButton.setVisible(false);
        add(thirdButton);
        thirdButton.setBackground(Color.lightGray);
        thirdButton.setBounds(145, 230, 60, 24);
        thirdButton.setVisible(false);
        add(canvas);
        canvas.setBounds(2, 2, 350, 260);
        setTitle(Resources.programTransferProgress);
        addWindowListener(new BaseDialogWindowAdapter(this));
        TransferDialogListener listener;
        firstButton.addActionListener(listener = new TransferDialogListener(this));
        secondButton.addActionListener(listener);
        thirdButton.addActionListener(listener);
    }


    public BaseDialog(Frame frame, boolean modal) {
        this(frame);
        setModal(modal);
        owner = (TL50) frame;
    }


    public void addNotify() {
        // Read before super.addNotify, while it is still the client size; insets are only known
        // once the native peer exists.
        Dimension size = getSize();
        super.addNotify();
        if (laidOut) {
            return;
        }

        // Grow by the frame insets and shift the children into the client area
        Insets insets = getInsets();
        // For example, insets of 4 left and right, 23 top and 4 bottom turn 350 by 260 into 358 by
        // 287.
        setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);
        for (Component component : getComponents()) {
            Point locationPoint = component.getLocation();
            locationPoint.translate(insets.left, insets.top);
            component.setLocation(locationPoint);
        }

        laidOut = true;
    }


    public void setVisible(boolean visible) {
        if (visible) {
            // Integer division centers it: an 800 by 600 parent at (0, 0) and a 358 by 287 dialog
            // give (221, 156).
            Rectangle parentRect = getParent().getBounds();
            Rectangle selfRect = getBounds();
            setLocation(
                parentRect.x + (parentRect.width - selfRect.width) / 2,
                parentRect.y + (parentRect.height - selfRect.height) / 2
            );
        } else {
            firstButton.setVisible(false);
            secondButton.setVisible(false);
            statusLabel.setVisible(false);
            // With an empty message the canvas paint skips the message strip.
            canvas.message = "";
        }

        super.setVisible(visible);
    }
}
