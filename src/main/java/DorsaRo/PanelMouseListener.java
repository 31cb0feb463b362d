/*
 * Maps mouse presses on the panel to ladder editor actions by pixel position. Presses in the top
 * 20 pixels between x 565 and 725 open the I/O table or the function editor in every mode;
 * everything else depends on the panel's mode. Mode 0 treats the strip as circuit navigation plus
 * five quick tag slots. Any other mode treats it as nine 45-pixel editing buttons followed by step
 * and delete areas.
 */
package DorsaRo;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class PanelMouseListener extends MouseAdapter {
   private final FocusRouter panel;

    PanelMouseListener(FocusRouter panel) {
      this.panel = panel;
   }

    public final void mousePressed(MouseEvent e) {
      if (e.getX() > 565 && e.getX() < 635 && e.getY() < 20) {
         this.panel.ladderEditor.mainFrame.showIoTable();
      } else if (e.getX() > 635 && e.getX() < 725 && e.getY() < 20) {
         // refocusFunctionEditor is set both before and after gotoFunction, so it is true
         // afterwards whatever gotoFunction does with it; setState(0) is Frame.NORMAL and restores
         // the function frame from an icon.
         this.panel.ladderEditor.refocusFunctionEditor = true;
         this.panel.ladderEditor.mainFrame.gotoFunction(true);
         this.panel.ladderEditor.refocusFunctionEditor = true;
         this.panel.ladderEditor.mainFrame.functionFrame.setState(0);
      } else {
         int index;
         if (this.panel.mode == 0) {
            // This test comes before the slot arithmetic, so x from 331 to 380 never reaches the
            // slots.
            if (e.getX() > 330 && e.getX() < 381 && e.getY() < 20) {
               TL50.ladderEditor.selectPrevious();
            } else if (e.getX() < 100 && e.getY() < 20) {
               this.panel.ladderEditor.mainFrame.gotoCircuit();
            } else if ((index = (e.getX() - 110) / 20) < 6 || index >= 11) {
               // The x >= 110 test is needed because integer division truncates toward zero: x =
               // 105 gives (105 - 110) / 20 = 0, which would otherwise hit slot 0.
               if (index < 5 && e.getX() >= 110) {
                  int slotValue;
                  // A slot whose circuit is 0 selects the previous line; otherwise circuit n
                  // selects line n - 1.
                  if ((slotValue = this.panel.ladderEditor.mainFrame.quickTagsDialog.tags[index].circuit) == 0) {
                     TL50.ladderEditor.selectPrevious();
                  } else {
                     TL50.ladderEditor.selectLine(slotValue - 1);
                  }
               }
            } else {
               this.panel.ladderEditor.mainFrame.quickTagsDialog.setVisible(true);
            }
         } else {
            // Only a plain right click counts: the modifiers must equal BUTTON3_MASK exactly, so a
            // right click with a modifier key held is treated as a left click.
            int rightClick = e.getModifiers() == InputEvent.BUTTON3_MASK ? 1 : 0;
            int column;
            if (e.getX() < 110) {
               return;
            }

            // The other mode uses 45-pixel columns from x = 110, so x = 200 gives column 2.
            // Actions run only while editing. A right click on columns 0 to 2 passes 1 and
            // marks the panel as shifted.
            if ((column = (e.getX() - 110) / 45) <= 8) {
               // Only columns 0 to 6 get a highlight.
               if (column >= 0 && column < 7) {
                  this.panel.setHighlightedSlot(column);
               }

               switch(column) {
               case 0:
                  if (this.panel.ladderEditor.editing) {
                     if (rightClick != 0) {
                        this.panel.shifted = true;
                        this.panel.ladderEditor.insertContact(1);
                     } else {
                        this.panel.shifted = false;
                        this.panel.ladderEditor.insertContact(0);
                     }
                  }
                  break;
               case 1:
                  if (this.panel.ladderEditor.editing) {
                     if (rightClick != 0) {
                        this.panel.shifted = true;
                        this.panel.ladderEditor.insertBranch(1);
                     } else {
                        this.panel.shifted = false;
                        this.panel.ladderEditor.insertBranch(0);
                     }
                  }
                  break;
               case 2:
                  if (this.panel.ladderEditor.editing) {
                     if (rightClick != 0) {
                        this.panel.shifted = true;
                        this.panel.ladderEditor.selectRange(1);
                     } else {
                        this.panel.shifted = false;
                        this.panel.ladderEditor.selectRange(0);
                     }
                  }
                  break;
               case 3:
                  if (this.panel.ladderEditor.editing) {
                     this.panel.ladderEditor.insertOperation(0);
                  }
                  break;
               case 4:
                  if (this.panel.ladderEditor.editing) {
                     this.panel.ladderEditor.insertParallel(0);
                  }
                  break;
               case 5:
                  if (this.panel.ladderEditor.editing) {
                     this.panel.ladderEditor.insertOperation(1);
                  }
                  break;
               case 6:
                  if (this.panel.ladderEditor.editing) {
                     this.panel.ladderEditor.insertParallel(1);
                  }
                  break;
               case 7:
                  if (this.panel.ladderEditor.editing) {
                     this.panel.ladderEditor.toggleNormallyClosed();
                  }
                  break;
               case 8:
                  if (this.panel.ladderEditor.editing) {
                     this.panel.ladderEditor.toggleRisingEdge();
                  }
               }

               // The highlight stays only on column 2 while a range is being dragged.
               if (column != 2 || !this.panel.ladderEditor.selectingRange) {
                  this.panel.setHighlightedSlot(-1);
                  this.panel.shifted = false;
               }
            } else if ((index = e.getX() - 110 - 405) < 20) {
               this.panel.ladderEditor.stepForward();
               this.panel.ladderEditor.repaintActiveLine();
            } else if (index < 55 && e.getClickCount() > 1) {
               this.panel.ladderEditor.deleteCell();
            }
         }
      }

   }
}
