package DorsaRo;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class EnterKeyHandler extends KeyAdapter {
  private final MessageDialog2 dialog;
  EnterKeyHandler(MessageDialog2 dialog) {
    this.dialog = dialog;
  }

  public final void keyPressed(KeyEvent e) {
    // Only Enter closes the dialog. statusWarningHidden is set to true only when the checkbox exists and is
    // ticked; it is never cleared here.
    if (e.getKeyChar() == '\n') {
      dialog.setVisible(false);
      if (dialog.closesStatusWarning) {
        dialog.mainFrame.statusWarningOpen = false;
      }
      if (dialog.hideCheckbox != null) {
        if (dialog.hideCheckbox.getState()) {
          dialog.mainFrame.statusWarningHidden = true;
        }
      }
      dialog.dispose();
    }
  }
}
