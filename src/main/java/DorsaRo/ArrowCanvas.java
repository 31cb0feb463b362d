/*
 * Draws two page-control boxes of 20 by 21 pixels, one at the left edge and one just past the
 * owner's page width, each holding a red triangle. The left triangle points left and the right one
 * points right. Both the placement of the right box and the mouse handling depend on the owner:
 * paint reads owner.pageWidth on every repaint, and ArrowClickAdapter reaches the owner through
 * the static dialogOf accessor.
 */
package DorsaRo;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

//--------------------------------------------------------------------------------
//-- Panel to Show Page Controls
//--------------------------------------------------------------------------------
final class ArrowCanvas extends Canvas
{
    // Parent.
    private final CharClassifier owner;
    
    //--------------------------------------------------------------------------------
    //-- Constructor
    //--------------------------------------------------------------------------------
    public ArrowCanvas(CharClassifier host)
    {
        super();
        
        // Save parent.
        owner = host;
        
        // Allow Previous/Next button actuation.
        addMouseListener(new ArrowClickAdapter(this));
    }



    //--------------------------------------------------------------------------------
    //-- Refresh Control
    //--------------------------------------------------------------------------------
    public final void paint(Graphics g)
    {
        // Declarations.
        int[] xPts = new int[3];
        int[] yPts = new int[3];
        
        // Erase controls area.
        g.setColor(Colors.greyBeige);
        g.fillRect(0, 0, 20, 21);
        // The right box starts at pageWidth + 20, so the pageWidth pixels between the two boxes
        // are left untouched here.
        g.fillRect(owner.pageWidth + 20, 0, 20, 21);
        
        // Draw page controls frame box.
        g.setColor(Colors.ink);
        // drawRect with the same width and height as fillRect outlines one pixel beyond the filled
        // area on the right and bottom.
        g.drawRect(0, 0, 20, 21);
        g.drawRect(owner.pageWidth + 20, 0, 20, 21);
        
        // Draw "Previous" arrow.
        xPts[0] = 0x0004;
        // Previous arrow: the apex is at (4,10) and the base runs along x = 13 from y = 5 to y =
        // 15, so it points left.
        xPts[2] = xPts[1] = xPts[0] + 9;
        yPts[0] = 10;
        yPts[1] = yPts[0] - 5;
        yPts[2] = yPts[0] + 5;
        g.setColor(Color.red);
        g.fillPolygon(xPts, yPts, 3);
        
        // Draw "Next" arrow.
        xPts[0] = xPts[2] = owner.pageWidth + 27;
        xPts[1] = xPts[0] + 9;
        yPts[1] = 10;
        yPts[0] = yPts[1] - 5;
        yPts[2] = yPts[1] + 5;
        g.setColor(Color.red);
        g.fillPolygon(xPts, yPts, 3);
    }

    /**
     * Static accessor giving ArrowClickAdapter access to the private owner.
     */
    static CharClassifier dialogOf(final ArrowCanvas canvas)
    {
        return canvas.owner;
    }
}
