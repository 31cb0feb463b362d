/*
 * Asks for a whole number in a small fixed-layout dialog with a right-aligned prompt, a text field
 * and a centred message line, centred over the parent frame. Enter in the field and the hidden OK
 * button share one ConfirmActionListener. Escape goes to EscapeKeyHandler and window closing goes
 * to DialogCloseListener. getNumber reads the field as an int and falls back to zero.
 */
package DorsaRo;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;

public final class NumberInputDialog extends Dialog
{
	public boolean okEnabled = true;
	public boolean cancelled = false;
	public String text = "";

	private Font font = new Font(Resources.dialogFontName, Font.PLAIN, 12 + Resources.fontIncrement);

	/**
	 * Makes addNotify adjust for the insets only once, even if the native peer is created again.
	 */
	private boolean laidOut = false;

	TextField inputField = new TextField();
	Label promptLabel = new Label();
	Label messageLabel = new Label();
	Button okButton = new Button();

	public NumberInputDialog(final Frame frame)
	{
		super(frame);

		setFont(font);
		setLayout(null);
		setBackground(Color.lightGray);
		setSize(250, 100);
		setVisible(false);

		add(inputField);
		inputField.setBounds(120, 24, 120, 24);

		promptLabel.setAlignment(Label.RIGHT);
		add(promptLabel);
		promptLabel.setBounds(0, 24, 120, 24);

		messageLabel.setAlignment(Label.CENTER);
		add(messageLabel);
		messageLabel.setBounds(12, 53, 220, 24);

		add(okButton);
		// The OK button cannot be clicked while hidden, but it stays wired to the same listener as
		// the field.
		okButton.setVisible(false);

		addWindowListener(new DialogCloseListener(this));

		ConfirmActionListener listener = new ConfirmActionListener(this);
		inputField.addActionListener(listener);
		okButton.addActionListener(listener);

		inputField.addKeyListener(new EscapeKeyHandler(this));

		Rectangle parentBounds, bounds;

		// Centring uses the size set above. A 600×400 parent at (100,100) puts this 250×100 dialog
		// at (275,250).
		parentBounds = getParent().getBounds();
		bounds = getBounds();

		setLocation(parentBounds.x + (parentBounds.width - bounds.width) / 2,
			parentBounds.y + (parentBounds.height - bounds.height) / 2);
	}

	private NumberInputDialog(final Frame frame, final boolean modal)
	{
		this(frame);

		setModal(modal);
	}

	public final void setVisible(final boolean visible)
	{
		super.setVisible(visible);
	}

	public final void addNotify()
	{
		// The size is read before the peer exists, and the insets are then added so the 250×100
		// content area fits inside the border. Each child is moved by the left and top insets for
		// the same reason.
		Dimension size = getSize();

		super.addNotify();

		if (laidOut)
			return;

		Insets insets = getInsets();

		setSize(insets.left + insets.right + size.width,
			insets.top + insets.bottom + size.height);

		Component components[] = getComponents();

		for (int i = 0; i < components.length; i++)
		{
			Point point = components[i].getLocation();

			point.translate(insets.left, insets.top);
			components[i].setLocation(point);
		}

		laidOut = true;
	}

	public NumberInputDialog(final Frame frame, final String title, final boolean modal)
	{
		this(frame, modal);

		setTitle(title);
	}

	public final int getNumber()
	{
		int i;

		try
		{
			// Any parse failure, including empty text or a value outside the int range, yields 0,
			// so callers see 0 for both.
			i = Integer.parseInt(inputField.getText());
		}
		catch (Exception exception)
		{
			i = 0;
		}

		return i;
	}
}
