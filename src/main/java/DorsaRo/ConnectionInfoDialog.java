/*
 * Builds a fixed-position dialog in which a yellow panel holds three right-aligned captions beside
 * three read-only grey text fields, with a row of three buttons below them. One
 * DialogButtonListener instance serves all three buttons, and a DialogWindowCloser handles window
 * closing; the public openLocal and openServer flags start false. The 360 by 160 design size is
 * the content area. addNotify enlarges the window by its insets once the native peer exists, and
 * setVisible centres the dialog over its parent each time it is shown.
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
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;

/**
 * Dialog with three read-only information fields and three buttons.
 */
@SuppressWarnings("serial")
public final class ConnectionInfoDialog extends Dialog
{
	/**
	 * Set after the first addNotify, so a later addNotify does not add the insets a second time.
	 */
	private boolean laidOut;

	// Widget Components
	private Panel panel;
	private Label fileNameLabel, createdLabel, transferredLabel;

	TextField fileNameField, createdField, transferredField;

	Button localButton, serverButton, closeButton;

	public boolean openLocal = false;
	public boolean openServer = false;

	private ConnectionInfoDialog(final Frame frame)
	{
		super(frame);
		this.laidOut = false;
		this.panel = new Panel();
		this.fileNameLabel = new Label();
		this.createdLabel = new Label();
		this.transferredLabel = new Label();
		this.fileNameField = new TextField();
		this.createdField = new TextField();
		this.transferredField = new TextField();
		this.localButton = new Button();
		this.serverButton = new Button();
		this.closeButton = new Button();

		// The plain font's size follows the global increment so the dialog scales
		// with the rest of the interface.
		this.setFont(new Font(Resources.dialogFontName, Font.PLAIN, 12 + Resources.fontIncrement));

		// With no layout manager, every component keeps the pixel bounds given below, relative to
		// its container.
		this.setLayout(null);
		this.setBackground(Color.white);
		this.setSize(360, 160);
		this.setVisible(false);
		this.panel.setLayout(null);
		this.add(this.panel);
		this.panel.setBackground(new Color(255, 255, 89));
		this.panel.setBounds(0, 0, 360, 160);
		this.fileNameLabel.setText(Resources.sourceFilenameLabel);
		// Alignment 2 is Label.RIGHT, which puts each caption against the field beside it.
		this.fileNameLabel.setAlignment(2);
		this.panel.add(this.fileNameLabel);
		this.fileNameLabel.setBounds(15, 15, 130, 25);
		this.createdLabel.setText(Resources.dateCreatedLabel);
		this.createdLabel.setAlignment(2);
		this.panel.add(this.createdLabel);
		this.createdLabel.setBounds(15, 45, 130, 25);
		this.transferredLabel.setText(Resources.dateTransferredLabel);
		this.transferredLabel.setAlignment(2);
		this.panel.add(this.transferredLabel);
		this.transferredLabel.setBounds(15, 75, 130, 25);
		this.fileNameField.setEditable(false);
		this.panel.add(this.fileNameField);
		this.fileNameField.setBackground(new Color(229, 229, 229));
		this.fileNameField.setBounds(150, 15, 195, 25);
		this.createdField.setEditable(false);
		this.panel.add(this.createdField);
		this.createdField.setBackground(new Color(229, 229, 229));
		// The two date fields use a fixed 14-point Dialog font rather than the scaled dialog font.
		this.createdField.setFont(new Font("Dialog", Font.PLAIN, 14));
		this.createdField.setBounds(150, 45, 195, 25);
		this.transferredField.setEditable(false);
		this.panel.add(this.transferredField);
		this.transferredField.setBackground(new Color(229, 229, 229));
		this.transferredField.setFont(new Font("Dialog", Font.PLAIN, 14));
		this.transferredField.setBounds(150, 75, 195, 25);
		this.localButton.setLabel(Resources.openLocalButtonLabel);
		this.panel.add(this.localButton);
		this.localButton.setBackground(Color.lightGray);
		this.localButton.setBounds(10, 115, 120, 30);
		this.serverButton.setLabel(Resources.openServerButtonLabel);
		this.panel.add(this.serverButton);
		this.serverButton.setBackground(Color.lightGray);
		this.serverButton.setBounds(140, 115, 120, 30);
		this.closeButton.setLabel(Resources.cancelButtonLabel);
		this.panel.add(this.closeButton);
		this.closeButton.setBackground(Color.lightGray);
		this.closeButton.setBounds(270, 115, 80, 30);
		this.addWindowListener(new DialogWindowCloser(this));
		DialogButtonListener buttonListener = new DialogButtonListener(this);
		this.localButton.addActionListener(buttonListener);
		this.serverButton.addActionListener(buttonListener);
		this.closeButton.addActionListener(buttonListener);
	}

	/**
	 * This is the only public constructor; modality is set after every component exists.
	 */
	public ConnectionInfoDialog(final Frame frame, final boolean modal)
	{
		this(frame);
		this.setModal(modal);
	}

	public final void addNotify()
	{
		Dimension dimension;
		// Record the size of the window prior to calling parents addNotify.
		dimension = this.getSize();
		super.addNotify();
		// Once the dialog is laid out, later calls only create the peer.
		if (this.laidOut)
		{
			return;
		}
		final Insets insets = this.getInsets();
		// Example: insets of 30 at the top and 5 on each other side make the window 370 by 195, so
		// the panel still gets 360 by 160.
		this.setSize(insets.left + insets.right + dimension.width, insets.top + insets.bottom + dimension.height);
		final Component[] components = this.getComponents();
		for (int i = 0; i < components.length; ++i)
		{
			// The only top-level component here is the panel, so this moves it below the title bar
			// and inside the border.
			final Point point = components[i].getLocation();
			point.translate(insets.left, insets.top);
			components[i].setLocation(point);
		}
		this.laidOut = true;
	}

	public final void setVisible(final boolean show)
	{
		// Centring happens only when showing, so the constructor's setVisible(false) never asks
		// for the parent. Example: a parent at (100, 100) sized 800 by 600 and a 360 by 160 dialog
		// give a location of (320, 320).
		if (show)
		{
			final Rectangle parentBounds = this.getParent().getBounds();
			final Rectangle bounds = this.getBounds();
			this.setLocation(parentBounds.x + (parentBounds.width - bounds.width) / 2, parentBounds.y + (parentBounds.height - bounds.height) / 2);
		}
		super.setVisible(show);
	}
}
