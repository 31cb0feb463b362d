package DorsaRo;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class CanvasMouseHandler extends MouseAdapter {
   private final CustomFieldPane canvas;

   CanvasMouseHandler(CustomFieldPane canvas) {
      this.canvas = canvas;
   }

   public final void mouseClicked(MouseEvent e) {
      Object source;
      // Only clicks on the editor are handled. The modifier test is an exact match, so a right
      // click with another modifier held falls through to handleMouse.
      if((source = e.getSource()) == this.canvas.rowCanvas) {
         // modifier value 4 is the right mouse button
         if(e.getModifiers() == 4) {
            if(CharClassifier.isMenuMode(CustomFieldPane.ownerOf(this.canvas)) && this.canvas.enabled) {
               CustomFieldPane.ownerOf(this.canvas).showShiftIoDialog();
               return;
            }
         } else {
            this.canvas.handleMouse(e);
         }
      }

   }
}
