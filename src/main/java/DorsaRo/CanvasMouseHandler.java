/*
 * Handles clicks on the pane's rowCanvas only. A right click calls showShiftIoDialog on the pane's
 * owner when CharClassifier.isMenuMode holds and labelsEditable is set, and other clicks go to
 * handleMouse.
 */
package DorsaRo;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class CanvasMouseHandler extends MouseAdapter {
   private final CustomFieldPane pane;

   CanvasMouseHandler(CustomFieldPane pane) {
      this.pane = pane;
   }

   public final void mouseClicked(MouseEvent e) {
      if(e.getSource() == this.pane.rowCanvas) {
         // modifier value 4 is the right mouse button
         if(e.getModifiers() == MouseEvent.BUTTON3_MASK) {
            if(CharClassifier.isMenuMode(CustomFieldPane.ownerOf(this.pane)) && this.pane.labelsEditable) {
               CustomFieldPane.ownerOf(this.pane).showShiftIoDialog();
               return;
            }
         } else {
            this.pane.handleMouse(e);
         }
      }

   }
}
