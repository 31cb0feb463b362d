package DorsaRo;

import java.awt.Canvas;
import java.awt.Graphics;

/** Canvas on which the field editor draws its lines. */

final class GraphCanvas extends Canvas
{
	private final FieldEditor graph;

/** Constructor. 
@param g	reference to graph object */

public GraphCanvas(FieldEditor g)
{
	graph=g;
	setSize(1120,g.viewportHeight);
}

/** Initiate re-draw from an external source. */

public final void requestRedraw()
{
	// labelsOnly is set for an external redraw; paint draws in ink and then clears it.
	graph.labelsOnly=true;
	repaint();
}

/** This is the actual refresh method called by JVM. */

public final synchronized void paint(Graphics g)
{	
	// drawLines draws through graph.gfx, so that must be set before it is called.
	graph.gfx=g; // link the gfx object to the correct Canvas
	if (graph.labelsOnly) g.setColor(Colors.ink);
	g.drawLine(graph.leftMargin,3,graph.leftMargin,graph.viewportHeight);
	graph.drawLines();
	if (graph.labelsOnly) graph.labelsOnly=false;
}

/** Clears the flag before requesting a repaint. */

public final void repaint()
{
	// A plain repaint clears the flag, so only requestRedraw gets ink coloring.
	graph.labelsOnly=false;
	super.repaint();
}

} // end of class GraphCanvas
