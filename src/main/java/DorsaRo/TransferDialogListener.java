/*
 * Handles the three buttons of a BaseDialog during a program transfer, acting through
 * owner.owner.programTransfer.
 */
package DorsaRo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final
class TransferDialogListener
    implements ActionListener {
  @Override
  public final void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    if (source == owner.firstButton) {
      // The first button places the command between two sendClose calls; the second button sends
      // the command alone.
      owner.owner.programTransfer.sendClose();
      owner.owner.programTransfer.comm.sendCommand("C1");
      owner.owner.programTransfer.sendClose();
      owner.setVisible(false);
    } else if (source == owner.secondButton) {
      owner.owner.programTransfer.comm.sendCommand("C1");
      owner.setVisible(false);
    } else if (source == owner.thirdButton) {
      MessageDialog confirmDialog = new MessageDialog(owner.owner);
      confirmDialog.setModal(true);
      confirmDialog.line1Label.setText("Abort Program Transfer?");
      // Because the dialog was made modal, this call blocks until it closes, so confirmed is read
      // after the user answers. Declining leaves the transfer dialog open.
      confirmDialog.setVisible(true);
      if (confirmDialog.confirmed) {
        owner.owner.programTransfer.aborted = true;
        owner.setVisible(false);
      }
    }
  }

  private final BaseDialog owner;

  TransferDialogListener(BaseDialog owner) {
    this.owner = owner;
  }
}
