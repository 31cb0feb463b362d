/*
 * Shows a non-resizable log window with a text area on the left and Clear and Close buttons on the
 * right, which the dialog handles itself by action command. Its position is fixed in the
 * constructor, and addNotify later grows it by its insets once.
 */
package DorsaRo;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class LogDialog
	extends Dialog
	implements ActionListener
{
	private Button clearButton;
	private Button closeButton;
	private boolean laidOut;

	// Widget Components
	TextArea logArea;

	public LogDialog(final Frame frame, final int shift)
	{
		super(frame);
		this.clearButton = new Button("Clear");
		this.closeButton = new Button("Close");
		this.laidOut = false;
		this.logArea = new TextArea();
		this.setLayout(null);
		this.setSize(560, 300);
		this.setVisible(false);
		this.clearButton.setBounds(495, 30, 60, 24);
		this.clearButton.setActionCommand("clearButton");
		this.clearButton.addActionListener(this);
		this.closeButton.setBounds(495, 70, 60, 24);
		this.closeButton.setActionCommand("closeButton");
		this.closeButton.addActionListener(this);
		this.add(this.clearButton);
		this.add(this.closeButton);
		this.add(this.logArea);
		this.logArea.setBounds(0, 0, 490, 300);
		this.setResizable(false);
		// Center on the parent, moved 10 pixels across and 20 down per shift
		final Rectangle bounds1 = this.getParent().getBounds();
		final Rectangle bounds2 = this.getBounds();
		// With a shift of 2, the offsets are 20 pixels across and 40 down.
		this.setLocation(bounds1.x + (bounds1.width - bounds2.width) / 2 + shift * 10, bounds1.y + (bounds1.height - bounds2.height) / 2 + shift * 20);
		this.addWindowListener(new WindowCloseAdapter2(this));
	}


	/**
	 * Commands are matched against the strings set on the buttons. Clear empties the log, and
	 * Close only hides the dialog, so its text is kept.
	 */
	public final void actionPerformed(final ActionEvent event)
	{
		final String actionString = event.getActionCommand();
		if (actionString.equals("clearButton"))
		{
			this.logArea.setText("");
			return;
		}
		if (actionString.equals("closeButton"))
		{
			this.setVisible(false);
		}
	}

	public final void addNotify()
	{
		Dimension dimension;
		// Record the size of the window prior to calling parents addNotify.
		dimension = this.getSize();
		super.addNotify();
		// Insets are added only on the first call; for example, insets of 25 at the top and 4
		// elsewhere give a window of 568 by 329.
		if (this.laidOut)
		{
			return;
		}
		final Insets insets = this.getInsets();
		this.setSize(insets.left + insets.right + dimension.width, insets.top + insets.bottom + dimension.height);
		final Component[] components = this.getComponents();
		for (int i = 0; i < components.length; ++i)
		{
			final Point point = components[i].getLocation();
			point.translate(insets.left, insets.top);
			components[i].setLocation(point);
		}
		this.laidOut = true;
	}
}
