/*
 * Maps keys in the variable viewer to LadderFrame actions: the arrows change mode, and Page
 * Up/Down step a page or, with Ctrl, jump to the ends. H and D choose hex or decimal, E edits,
 * Escape or C hide the frame, and F1 opens help.
 */
package DorsaRo;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class DialogKeyHandler extends KeyAdapter {
  private final LadderFrame frame;
  DialogKeyHandler(LadderFrame frame) {
    this.frame = frame;
  }

  public final void keyPressed(KeyEvent e) {
    switch (e.getKeyCode()) {
    case KeyEvent.VK_RIGHT:
      frame.nextMode();
      break;

    case KeyEvent.VK_LEFT:
      frame.prevMode();
      break;

    case KeyEvent.VK_J:
      // J is ignored unless the frame is in mode 1.
      if (frame.mode == 1) {
        frame.jumpToDm();
      }
      break;

    // H sets hexDisplay to false and D sets it to true; both then call toggleHexDisplay.
    case KeyEvent.VK_H:
      frame.hexDisplay = false;
      frame.toggleHexDisplay();
      break;

    case KeyEvent.VK_D:
      frame.hexDisplay = true;
      frame.toggleHexDisplay();
      break;

    case KeyEvent.VK_PAGE_UP:
      // The modifiers must equal CTRL_MASK exactly, so Ctrl with Shift still steps one page.
      if (e.getModifiers() == KeyEvent.CTRL_MASK) {
        frame.home();
      } else {
        frame.movePrev();
      }
      break;

    case KeyEvent.VK_PAGE_DOWN:
      if (e.getModifiers() == KeyEvent.CTRL_MASK) {
        frame.end();
      } else {
        frame.moveNext();
      }
      break;

    case KeyEvent.VK_E:
      frame.editVariable();
      break;

    case KeyEvent.VK_ESCAPE:
    case KeyEvent.VK_C:
      frame.setVisible(false);
      break;

    case KeyEvent.VK_F1:
      // Each F1 press builds a new non-modal help dialog.
      HelpDialog help = new HelpDialog(TL50.simulatorWindow, false, frame.owner);
      help.showText(Resources.systemHelpViewVariables, "viewvariable");
      break;
    }
  }
}
