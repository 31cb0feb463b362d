/*
 * Shows one to three lines of text with an OK button, sized to the widest line and placed 50
 * pixels from the parent frame's corner. The shorter constructors fill the missing lines with
 * Resources.blankText and shrink the height for one or two lines. Pressing OK hides the dialog,
 * clears or sets status-warning flags on mainFrame when asked to, and then disposes it.
 */
package DorsaRo;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class MessageDialog2 extends Dialog implements ActionListener
{
	/**
	 * The line count defaults to three and drops only when trailing messages equal
	 * Resources.blankText.
	 */
	private int lineCount = 3;
	Panel buttonPanel;
	boolean closesStatusWarning = false;
	TL50 mainFrame;
	Checkbox hideCheckbox;

	public MessageDialog2(final Frame frame, final boolean modal, final String title, final String message1,
		final String message2, final String message3, final int alignment)
	{
		super(frame, title, modal);

		setFont(new Font(Resources.dialogFontName, Font.PLAIN, 12 + Resources.fontIncrement));

		Panel panel = new Panel();

		// A blank third line with a non-blank second gives two rows, and both blank gives one. A
		// blank second line with a non-blank third still gives three rows, including the blank
		// one.
		if (message3.equals(Resources.blankText))
		{
			if (message2.equals(Resources.blankText))
				lineCount = 1;
			else
				lineCount = 2;
		}
		panel.setLayout(new GridLayout(lineCount, 1));

		// Each label is padded with two leading spaces.
		panel.add(new Label("  " + message1, alignment));

		if (lineCount > 1)
			panel.add(new Label("  " + message2, alignment));

		if (lineCount > 2)
			panel.add(new Label("  " + message3, alignment));

		add(panel, "Center");
		buttonPanel = new Panel();

		Button button = new Button("    OK    ");
		button.addActionListener(this);

		buttonPanel.add(button);
		add(buttonPanel, "South");

		FontMetrics fontmetrics = getFontMetrics(getFont());

		// Width takes all three messages, blank or not, and adds 100 pixels. Widths of 180, 240
		// and 0 give a 340-pixel dialog.
		int width1 = fontmetrics.stringWidth(message1);
		int width2 = fontmetrics.stringWidth(message2);
		int width3 = fontmetrics.stringWidth(message3);
		int maxWidth = Math.max(width1, Math.max(width2, width3));

		// Key presses on the OK button go to EnterKeyHandler, with this dialog as its target.
		button.addKeyListener(new EnterKeyHandler(this));

		setSize(maxWidth + 100, 150);

		// getLocationOnScreen needs a frame that is showing, so a hidden frame gets a fixed
		// position on screen instead.
		if (frame.isVisible())
			setLocation(50 + frame.getLocationOnScreen().x, 50 + frame.getLocationOnScreen().y);
		else
			setLocation(50, 50);

		setVisible(false);
	}

	public MessageDialog2(final Frame frame, final boolean modal, final String title, final String message1,
		final String message2, final String message3)
	{
		this(frame, modal, title, message1, message2, message3, Label.CENTER);
	}

	public MessageDialog2(final Frame frame, final String title, final String message1,
		final String message2, final String message3)
	{
		this(frame, false, title, message1, message2, message3);
	}

	public MessageDialog2(final Frame frame, final String title, final String message1,
		final String message2)
	{
		this(frame, false, title, message1, message2, Resources.blankText);

		// Two-line dialogs are made 130 pixels tall instead of the default 150.
		setSize(getSize().width, 130);
	}

	public MessageDialog2(final Frame frame, final String title, final String message1,
		final String message2, final int alignment)
	{
		this(frame, false, title, message1, message2, Resources.blankText, Label.LEFT);

		setSize(getSize().width, 130);
	}

	public MessageDialog2(final Frame frame, final String title, final String message1)
	{
		this(frame, false, title, message1, Resources.blankText, Resources.blankText);

		// A single line gets 110 pixels.
		setSize(getSize().width, 110);
	}

	public final void actionPerformed(final ActionEvent event)
	{
		setVisible(false);

		// mainFrame is never set here, so closesStatusWarning or a hideCheckbox must be accompanied by
		// setting mainFrame before OK is pressed.
		if (closesStatusWarning)
			mainFrame.statusWarningOpen = false;
		// The checkbox counts only when one was attached and is ticked.
		if (hideCheckbox != null && hideCheckbox.getState())
			mainFrame.statusWarningHidden = true;

		// The window is disposed last, after both flags are written.
		dispose();
	}
}
