package DorsaRo;

import java.awt.Canvas;
import java.awt.Graphics;

/** Canvas on which the field editor draws its lines. */

final class GraphCanvas extends Canvas
{
	private final FieldEditor editor;

/** Constructor. 
@param fieldEditor	reference to editor object */

public GraphCanvas(FieldEditor fieldEditor)
{
	editor=fieldEditor;
	setSize(1120,fieldEditor.viewportHeight);
}

/** Initiate re-draw from an external source. */

public final void requestRedraw()
{
	// labelsOnly is set for an external redraw; paint draws in ink and then clears it.
	editor.labelsOnly=true;
	repaint();
}

/** This is the actual refresh method called by JVM. */

public final synchronized void paint(Graphics g)
{	
	// drawLines draws through editor.gfx, so that must be set before it is called.
	editor.gfx=g; // link the gfx object to the correct Canvas
	if (editor.labelsOnly) g.setColor(Colors.ink);
	g.drawLine(editor.leftMargin,3,editor.leftMargin,editor.viewportHeight);
	editor.drawLines();
	if (editor.labelsOnly) editor.labelsOnly=false;
}

/** Clears the flag before requesting a repaint. */

public final void repaint()
{
	// A plain repaint clears the flag, so only requestRedraw gets ink coloring.
	editor.labelsOnly=false;
	super.repaint();
}

} // end of class GraphCanvas
