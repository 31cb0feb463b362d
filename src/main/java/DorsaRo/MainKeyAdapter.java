/*
 * Turns key presses in the main ladder window into editor and frame actions. Characters are
 * matched first, without regard to case, and each matched character returns at once, so a key
 * handled there never reaches the key-code switch below. Most keys act only when editor.editing is
 * in the state they need. Moves that change editor.selected are followed by setting
 * mainFrame.vScroll to it, so the scrollbar follows the selection. The slot highlight on
 * TL50.statusPanel is set around each insert and cleared with -1 afterwards.
 */
package DorsaRo;

import java.awt.Adjustable;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final
class MainKeyAdapter
    extends KeyAdapter {
  @Override
  public final void keyPressed(KeyEvent e) {
    // character shortcuts for the ladder editing tools
    switch (Character.toUpperCase(e.getKeyChar())) {
      case 'E':
        if (editor.editing)
          editor.renameContact();
        return;
      case '^':
        if (editor.editing)
          editor.toggleRisingEdge();
        return;
      case '/':
        if (editor.editing)
          editor.toggleNormallyClosed();
        return;
      case '1':
        if (editor.editing) {
          // Digits 1 to 6 come in pairs: the odd key clears statusPanel.shifted and passes 0, and
          // the even key sets it and passes 1, both highlighting the same slot while the action
          // runs.
          TL50.statusPanel.shifted = false;
          TL50.statusPanel.setHighlightedSlot(0);
          editor.insertContact(0);
          TL50.statusPanel.setHighlightedSlot(-1);
        }
        return;
      case '2':
        if (editor.editing) {
          TL50.statusPanel.shifted = true;
          TL50.statusPanel.setHighlightedSlot(0);
          editor.insertContact(1);
          TL50.statusPanel.setHighlightedSlot(-1);
        }
        return;
      case '3':
        if (editor.editing) {
          TL50.statusPanel.shifted = false;
          TL50.statusPanel.setHighlightedSlot(1);
          editor.insertBranch(0);
          TL50.statusPanel.setHighlightedSlot(-1);
        }
        return;
      case '4':
        if (editor.editing) {
          TL50.statusPanel.shifted = true;
          TL50.statusPanel.setHighlightedSlot(1);
          editor.insertBranch(1);
          TL50.statusPanel.setHighlightedSlot(-1);
        }
        return;
      case '5':
        if (editor.editing) {
          TL50.statusPanel.shifted = false;
          TL50.statusPanel.setHighlightedSlot(2);
          // Range selection leaves slot 2 highlighted after returning, because the selection is
          // still in progress; Enter or Escape clears it later.
          editor.selectRange(0);
        }
        return;
      case '6':
        if (editor.editing) {
          TL50.statusPanel.shifted = true;
          TL50.statusPanel.setHighlightedSlot(2);
          editor.selectRange(1);
        }
        return;
      case '7':
        if (editor.editing) {
          // Keys 7 to 0 leave statusPanel.shifted as it is and each highlight their own slot, 3 to
          // 6.
          TL50.statusPanel.setHighlightedSlot(3);
          editor.insertOperation(0);
          TL50.statusPanel.setHighlightedSlot(-1);
        }
        return;
      case '8':
        if (editor.editing) {
          TL50.statusPanel.setHighlightedSlot(4);
          editor.insertParallel(0);
          TL50.statusPanel.setHighlightedSlot(-1);
        }
        return;
      case '9':
        if (editor.editing) {
          TL50.statusPanel.setHighlightedSlot(5);
          editor.insertOperation(1);
          TL50.statusPanel.setHighlightedSlot(-1);
        }
        return;
      case '0':
        if (editor.editing) {
          TL50.statusPanel.setHighlightedSlot(6);
          editor.insertParallel(1);
          TL50.statusPanel.setHighlightedSlot(-1);
        }
        return;
    }

    switch (e.getKeyCode()) {
      case KeyEvent.VK_TAB:
      case KeyEvent.VK_SHIFT:
        if (editor.editing) {
          // Tab and Shift both flip connectorSide: 1 becomes 0, and any other value becomes 1.
          if (editor.connectorSide == 1)
            editor.connectorSide = 0;
          else
            editor.connectorSide = 1;
          editor.repaintActiveLine();
        }
        break;
      case KeyEvent.VK_DELETE:
        if (editor.editing)
          editor.deleteCell();
        break;
      case KeyEvent.VK_SPACE:
        if (!editor.editing) {
          if (mainFrame.helpDialog.isVisible())
            mainFrame.helpDialog.closeDialog();
          // Space starts editing on the selected line, closing the help dialog first if it is
          // showing.
          editor.beginEdit(editor.selected);
        }
        break;
      case KeyEvent.VK_PAGE_UP:
        if (!editor.editing) {
          // The modifier test is an exact match, so Ctrl alone jumps to the first line, while Ctrl
          // with Shift falls back to an ordinary page up.
          if (e.getModifiers() == InputEvent.CTRL_MASK)
            editor.selectLine(0);
          else
            editor.pageUp();
          mainFrame.vScroll.setValue(editor.selected);
        }
        break;
      case KeyEvent.VK_PAGE_DOWN:
        if (!editor.editing) {
          if (e.getModifiers() == InputEvent.CTRL_MASK)
            editor.selectLine(editor.lineCount - 1);
          else
            editor.scrollPageDown();
          mainFrame.vScroll.setValue(editor.selected);
        }
        break;
      case KeyEvent.VK_ENTER:
        if (editor.editing) {
          // While a range is being selected, Enter only finishes the range and clears the
          // highlight; the break leaves the switch without committing.
          if (editor.selectingRange) {
            editor.selectRange(0);
            TL50.statusPanel.setHighlightedSlot(-1);
            break;
          }
          // When commitEdit returns true, the scroll range is widened to lineCount + 1. Editing
          // then moves to the next line and starts again there, so repeated Enter walks down the
          // program.
          if (editor.commitEdit(true))
            editor.setScrollMax(editor.lineCount + 1);
          editor.moveDown();
          mainFrame.vScroll.setValue(editor.selected);
          editor.drawLines();
          editor.beginEdit(editor.selected);
        } else {
          if (editor.markMode)
            editor.moveMarked(true);
        }
        break;
      case KeyEvent.VK_ESCAPE:
        // Escape first cancels a drag; only when no drag is active does it end mark mode or commit
        // the line being edited.
        if (editor.selectingRange) {
          // anchorPos is reset to -1 together with selectingRange, so the selection ends before
          // the line is repainted.
          editor.anchorPos = -1;
          editor.selectingRange = false;
          TL50.statusPanel.mode = 1;
          TL50.statusPanel.setHighlightedSlot(-1);
          editor.repaintActiveLine();
        } else {
          if (editor.markMode)
            editor.moveMarked(false);
          else {
            if (editor.commitEdit(true))
              editor.setScrollMax(editor.lineCount + 1);
          }
        }
        break;
      case KeyEvent.VK_RIGHT:
        if (editor.editing) {
          editor.stepForward();
          editor.repaintActiveLine();
        } else {
          // Outside editing, the horizontal keys scroll the drawing by 80 units through its
          // adjustable and move the frame's hScroll by one step, keeping the two in step.
          Adjustable horizontal = editor.getHAdjustable();
          horizontal.setValue(editor.getHAdjustable().getValue() + 80);
          mainFrame.hScroll.setValue(mainFrame.hScroll.getValue() + 1);
        }
        break;
      case KeyEvent.VK_LEFT:
        if (editor.editing) {
          editor.stepBackward();
          editor.repaintActiveLine();
        } else {
          Adjustable horizontal = editor.getHAdjustable();
          horizontal.setValue(editor.getHAdjustable().getValue() - 80);
          mainFrame.hScroll.setValue(mainFrame.hScroll.getValue() - 1);
        }
        break;
      case KeyEvent.VK_UP:
        if (editor.editing) {
          editor.stepUp();
          editor.repaintActiveLine();
        } else {
          editor.moveUp();
          mainFrame.vScroll.setValue(editor.selected);
        }
        break;
      case KeyEvent.VK_DOWN:
        if (editor.editing) {
          editor.stepDown();
          editor.repaintActiveLine();
        } else {
          editor.moveDown();
          mainFrame.vScroll.setValue(editor.selected);
        }
        break;
      case KeyEvent.VK_F1:
        // Help shows the introduction topic while browsing, and while editing it shows the ladder
        // editing text with its key list appended.
        if (!editor.editing)
          mainFrame.helpDialog.showText(Resources.systemHelpIntro, "content");
        else
          mainFrame.helpDialog.showText(Resources.systemHelpEditLadder
                           +Resources.systemHelpEditLadderKeys, "editladder");
        break;
      case KeyEvent.VK_F2:
        TL50.ioTable.closeTabs();
        // The I/O table opens without blocking; focus goes back to the ladder and the main frame
        // is shown again.
        TL50.ladderEditor.requestFocus();
        mainFrame.setVisible(true);
        break;
      case KeyEvent.VK_F3:
        editor.setShowAddresses(!editor.showAddresses);
        break;
      case KeyEvent.VK_F5:
        TL50.statusPanel.repaint();
        editor.repaint();
        break;
      case KeyEvent.VK_R:
        // Ctrl+R needs an exact Ctrl mask; a plain r is not matched by the character switch above,
        // so it reaches here and does nothing.
        if (e.getModifiers() == InputEvent.CTRL_MASK) {
          TL50.plcState.reset(1);
          TL50.ladderEditor.drawArea.repaint();
        }
        break;
      case KeyEvent.VK_F7:
        mainFrame.gotoFunction(false);
        break;
      case KeyEvent.VK_F8:
        // Ctrl+F8 runs the simulation with 2 and plain F8 compiles with 1; F9 below passes 1 with
        // Ctrl and 0 without it.
        if (e.getModifiers() == InputEvent.CTRL_MASK)
          mainFrame.runSimulation(2);
        else
          mainFrame.compiler.compile(1);
        break;
      case KeyEvent.VK_F9:
        if (e.getModifiers() == InputEvent.CTRL_MASK)
          mainFrame.runSimulation(1);
        else
          mainFrame.runSimulation(0);
        break;
      case KeyEvent.VK_F12:
        break;
    }
  }

  public MainKeyAdapter(TL50 mainFrame, FieldEditor editor) {
    this.mainFrame = mainFrame;
    this.editor = editor;
  }

  private FieldEditor editor;
  private final TL50 mainFrame;
}
