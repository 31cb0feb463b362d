package DorsaRo;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class DialogKeyHandler extends KeyAdapter {
  private final LadderFrame dialog;
  DialogKeyHandler(LadderFrame dialog) {
    this.dialog = dialog;
  }

  public final void keyPressed(KeyEvent e) {
    switch (e.getKeyCode()) {
    case KeyEvent.VK_RIGHT:
      dialog.nextMode();
      break;

    case KeyEvent.VK_LEFT:
      dialog.prevMode();
      break;

    // J has an effect only in mode 1.
    case KeyEvent.VK_J:
      if (dialog.mode == 1) {
        dialog.jumpToDm();
      }
      break;

    // H sets hexDisplay to false and D sets it to true; both then call toggleFlag.
    case KeyEvent.VK_H:
      dialog.hexDisplay = false;
      dialog.toggleFlag();
      break;

    case KeyEvent.VK_D:
      dialog.hexDisplay = true;
      dialog.toggleFlag();
      break;

    case KeyEvent.VK_PAGE_UP:
      // Exact match: Ctrl combined with another modifier, such as Shift, falls back to single-step
      // movement.
      if (e.getModifiers() == KeyEvent.CTRL_MASK) {
        dialog.home();
      } else {
        dialog.movePrev();
      }
      break;

    case KeyEvent.VK_PAGE_DOWN:
      if (e.getModifiers() == KeyEvent.CTRL_MASK) {
        dialog.end();
      } else {
        dialog.moveNext();
      }
      break;

    case KeyEvent.VK_E:
      dialog.enterCommand();
      break;

    case KeyEvent.VK_ESCAPE:
    case KeyEvent.VK_C:
      dialog.setVisible(false);
      break;

    case KeyEvent.VK_F1:
      HelpDialog hd = new HelpDialog(TL50.simulatorWindow, false, dialog.owner);
      hd.showText(Resources.systemHelpViewVariables, "viewvariable");
      break;
    }
  }
}
