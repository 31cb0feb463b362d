/*
 * Builds a fixed-size dialog with two text fields, their labels, a message line and two buttons,
 * all placed at absolute positions on a yellow panel. addNotify later grows the window and shifts
 * its children by the frame insets. setVisible centres the dialog over its parent. confirm or
 * cancel records the outcome in confirmed and then hides the dialog.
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
import java.awt.TextField;

public
class InputDialog
    extends Dialog {
  public
  InputDialog(Frame parent) {
    super(parent);

    // With a null layout every child keeps the bounds set below, so moving a control means
    // changing its numbers here.
    setLayout(null);
    setBackground(Color.lightGray);
    setSize(340, 163);
    setFont(dialogFont);
    setVisible(false);
    panel.setLayout(null);
    add(panel);
    panel.setBackground(Color.yellow);
    panel.setBounds(0, 0, 340, 168);

    okButton.setLabel(Resources.yesButtonLabel);
    panel.add(okButton);
    okButton.setBackground(Color.lightGray);
    okButton.setBounds(70, 120, 82, 24);
    okButton.setFont(dialogFont);
    cancelButton.setLabel(Resources.noButtonLabel);
    panel.add(cancelButton);
    cancelButton.setBackground(Color.lightGray);
    cancelButton.setBounds(220, 120, 82, 24);
    cancelButton.setFont(dialogFont);
    panel.add(firstField);
    firstField.setBackground(Color.white);
    firstField.setBounds(180, 24, 60, 20);
    panel.add(secondField);
    secondField.setBackground(Color.white);
    secondField.setBounds(180, 60, 60, 20);
    firstLabel.setAlignment(Label.RIGHT);
    panel.add(firstLabel);
    firstLabel.setBounds(12, 24, 160, 20);
    secondLabel.setAlignment(Label.RIGHT);
    panel.add(secondLabel);
    secondLabel.setBounds(12, 60, 160, 17);
    messageLabel.setAlignment(Label.CENTER);
    messageLabel.setFont(dialogFont);
    panel.add(messageLabel);
    messageLabel.setBounds(12, 90, 330, 24);

    // The key listener is attached to the two buttons only, not to the text fields.
    addWindowListener(new DialogWindowListener(this));

    TwoButtonListener buttonListener
                      = new TwoButtonListener(this);
    okButton.addActionListener(buttonListener);
    cancelButton.addActionListener(buttonListener);

    DialogKeyListener keyListener
                      = new DialogKeyListener(this);
    okButton.addKeyListener(keyListener);
    cancelButton.addKeyListener(keyListener);
  }

  private
  InputDialog(Frame parent, boolean modal) {
    this(parent);
    setModal(modal);
  }

  @Override
  public
  void addNotify() {
    // The size is read before super.addNotify because the insets are only known once the native
    // peer exists. laidOut makes the adjustment run once, so a later addNotify does not grow the
    // window again.
    Dimension size = getSize();
    super.addNotify();
    if (laidOut)
      return;
    Insets insets = getInsets();
    // Example: a 340 by 163 size with insets of 4 left, 4 right, 23 top and 4 bottom gives a 348
    // by 190 window, and each child moves 4 right and 23 down.
    setSize(insets.left + insets.right + size.width,
            insets.top + insets.bottom + size.height);
    Component components[] = getComponents();
    Point location;
    for (int i = 0; i < components.length; i++) {
      location = components[i].getLocation();
      location.translate(insets.left, insets.top);
      components[i].setLocation(location);
    }
    laidOut = true;
  }

  public
  InputDialog(Frame parent, String title, boolean modal) {
    this(parent, true);
    setTitle(title);
  }

  @Override
  public
  void setVisible(boolean visible) {
    if (visible) {
      // The dialog is centred over its parent each time it is shown; with a parent at x 100 and
      // width 800, the 340-wide dialog lands at x 330.
      Rectangle parentBounds = getParent().getBounds();
      Rectangle bounds = getBounds();
      setLocation(parentBounds.x + (parentBounds.width - bounds.width) / 2,
                  parentBounds.y + (parentBounds.height - bounds.height) / 2);
    }
    super.setVisible(visible);
  }

  final
  void confirm() {
    // confirm and cancel are the only writers of confirmed here, and it is not reset when the
    // dialog is shown again.
    confirmed = true;
    setVisible(false);
  }

  final
  void cancel() {
    confirmed = false;
    setVisible(false);
  }

  boolean confirmed = false;
  private Font dialogFont = new Font(Resources.dialogFontName,
                                     Font.PLAIN,
                                     12
                                     + Resources.fontIncrement);
  private boolean laidOut = false;
  Panel panel = new Panel();
  Button okButton = new Button();
  Button cancelButton = new Button();
  TextField firstField = new TextField();
  TextField secondField = new TextField();
  Label firstLabel = new Label();
  Label secondLabel = new Label();
  Label messageLabel = new Label();
}
