package DorsaRo;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

/** Canvas for displaying row numbers and the field labels.
These are updated via paint() method. */

final class RowNumberCanvas extends Canvas
{
	private boolean needsFocus;
	private final CustomFieldPane scrollPane;

/** Call constructor.  
@param  p         custom field pane scroll pane */

RowNumberCanvas(CustomFieldPane p)
{
	needsFocus=true;
	scrollPane=p;
}


/** Paint the numbers and labels, called by the JVM as needed.  */

public final void paint(Graphics g)
{
	int x,y,i,y1,y2;
	String number;
	
	g.drawLine(CustomFieldPane.ownerOf(scrollPane).pageWidth+24,0,
		CustomFieldPane.ownerOf(scrollPane).pageWidth+24,getSize().height);
	g.drawLine(31,0,31,getSize().height);
	g.drawLine(2,0,2,getSize().height);
	y1=(scrollPane.getScrollPosition().y);
	y2=y1+scrollPane.getViewportSize().height;
	// Rows have the fixed height lineHeight, so the scroll offset divided by it gives the first
	// visible row.
	y1/=CustomFieldPane.ownerOf(scrollPane).lineHeight; // y1=index of top-most member
	y2=y2/CustomFieldPane.ownerOf(scrollPane).lineHeight+1;
	// Clamped so the loop never indexes labels past count.
	if (y2>=scrollPane.count) y2=scrollPane.count;
	for (i=y1;i<y2;i++)
	{
		y=i*CustomFieldPane.ownerOf(scrollPane).lineHeight+2;
		x=5;
		number=String.valueOf(i+1);
		// Numbers are padded to the width of three characters so one- and two-digit numbers line
		// up.
		if (number.length()==1)
			number=Resources.spaceText+number+Resources.spaceText;
		else
			if (number.length()==2) number=Resources.spaceText+number;
		g.setColor(Colors.ink);
		g.fillRect(5,y,25,
			CustomFieldPane.ownerOf(scrollPane).lineHeight-1);
		g.setFont(CustomFieldPane.ownerOf(scrollPane).boldFont);
		g.setColor(Color.white);
		g.drawString(number,7,y+10);
		g.setColor(Colors.ink); 
		g.setFont(CustomFieldPane.ownerOf(scrollPane).labelFont);
		g.drawString(scrollPane.labels[i],
			41,
			i*CustomFieldPane.ownerOf(scrollPane).lineHeight+CustomFieldPane.ownerOf(scrollPane).lineHeightMinus);
		// Row values are drawn only in editable mode and only when non-negative.
		if (scrollPane.editable && scrollPane.numbers[i]>=0)
		{
			g.drawString(String.valueOf(scrollPane.numbers[i]),
				CustomFieldPane.ownerOf(scrollPane).pageWidth+30,i*CustomFieldPane.ownerOf(scrollPane).lineHeight
				+CustomFieldPane.ownerOf(scrollPane).lineHeightMinus);
		};
	};
	drawCursor(true);
	if (needsFocus)
	{
		// On first paint, nudging the scrollbar forces a scroll update before focus is requested,
		// and then only once.
		scrollPane.getVAdjustable().setValue(1);
		scrollPane.getVAdjustable().setValue(0);
		needsFocus=false;
		requestFocus();
	};
}

/** Draws the label of the selected row, highlighted in blue when focused
and in normal color otherwise.
@param focused		is this canvas in focus */

public final void drawCursor(boolean focused)
{
	// Drawn directly through getGraphics, so the highlight is not kept by the next paint unless
	// paint calls this again.
	Graphics g=getGraphics();
	
	if (focused)
		g.setColor(Color.blue);
	else
		g.setColor(CustomFieldPane.ownerOf(scrollPane).background);
	g.fillRect(38,
		scrollPane.selected*CustomFieldPane.ownerOf(scrollPane).lineHeight+1,
		CustomFieldPane.ownerOf(scrollPane).pageWidth-16,
		CustomFieldPane.ownerOf(scrollPane).lineHeight);
	g.setFont(CustomFieldPane.ownerOf(scrollPane).labelFont);
	if (focused)
	{
		g.setColor(Color.white);
		g.drawString(scrollPane.labels[scrollPane.selected],
			41,
			scrollPane.selected*CustomFieldPane.ownerOf(scrollPane).lineHeight+CustomFieldPane.ownerOf(scrollPane).lineHeightMinus);
	}
	else
	{
		g.setColor(Colors.ink); 
		g.drawString(scrollPane.labels[scrollPane.selected],
			41,
			scrollPane.selected*CustomFieldPane.ownerOf(scrollPane).lineHeight+CustomFieldPane.ownerOf(scrollPane).lineHeightMinus);
	};
	g.dispose();
}

} // end of class RowNumberCanvas
