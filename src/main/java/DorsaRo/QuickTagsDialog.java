/*
 * Edits five quick-tag slots, each holding a circuit number and a description. A slot is picked
 * from a Choice of 1 to 5 and shown in two text fields above a TagListCanvas that takes mouse
 * clicks. The Choice index is the slot index. Selection changes go to OptionItemListener, the
 * Change button goes to TableEditListener, and showSelectedTag copies the chosen slot into the
 * fields. Showing the dialog re-centres it over the main frame and refreshes the fields first.
 */
package DorsaRo;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;

public final class QuickTagsDialog extends Dialog
{
	TL50 mainFrame;

	private boolean laidOut = false;
	/**
	 * The array has five slots to match the five Choice items, and showSelectedTag indexes it with
	 * the selected Choice index.
	 */
	QuickTag tags[] = new QuickTag[5];
	private Panel tagPanel = new Panel();
	Choice tagChoice = new Choice();
	TextField circuitField = new TextField();
	TextField descriptionField = new TextField();
	Button changeButton = new Button();
	TagListCanvas tagCanvas = new TagListCanvas(this);
	private ListClickAdapter mouseHandler = new ListClickAdapter(this);

	private QuickTagsDialog(final TL50 frame)
	{
		super(frame);

		mainFrame = frame;

		setLayout(null);

		setSize(430, 180);
		setVisible(false);

		tagPanel.setLayout(null);
		add(tagPanel);
		tagPanel.setBounds(0, 0, 432, 180);

        tagChoice.addItem("1");
        tagChoice.addItem("2");
        tagChoice.addItem("3");
        tagChoice.addItem("4");
        tagChoice.addItem("5");
        // select(0) on the filled Choice is in range, so the catch covers only an invalid index.
        try
        {
            tagChoice.select(0);
        }
        catch (IllegalArgumentException iaexception) { }
		tagPanel.add(tagChoice);
		tagChoice.setBounds(12, 24, 60, 24);

		tagPanel.add(circuitField);
		circuitField.setBounds(12 + 60 + 4, 24, 60, 24);

		tagPanel.add(descriptionField);
		descriptionField.setBounds(12 + 60 + 4 + 60 + 8, 24, 216, 24);

		changeButton.setLabel("Change");
		tagPanel.add(changeButton);
		changeButton.setBackground(Color.lightGray);
		changeButton.setBounds(368, 21, 55, 27);

		// The canvas is added after the controls and covers the panel, so the controls stay in
		// front of it in AWT order.
		tagPanel.add(tagCanvas);
		tagCanvas.setBackground(new Color(222, 222, 222));
		tagCanvas.setBounds(0, 0, 432, 204);
		tagCanvas.addMouseListener(mouseHandler);

		// Each slot gets its own QuickTag, starting at circuit 0 with an empty description.
		for (int i = 0; i < tags.length; i++)
            tags[i] = new QuickTag(this);

		addWindowListener(new HideOnClose(this));

        tagChoice.addItemListener(new OptionItemListener(this));
        changeButton.addActionListener(new TableEditListener(this));

		setTitle("Quick Tags Definition and Selection");
	}

	public QuickTagsDialog(final TL50 frame, final boolean modal)
	{
	    this(frame);

		setModal(true);
	}

	public final void addNotify()
	{
		// The one-time inset adjustment keeps the 430×180 content area inside the border.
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

	public final void setVisible(final boolean visible)
	{
		Rectangle parentBounds;
		Rectangle bounds;

		if (visible)
		{
			parentBounds = getParent().getBounds();
			bounds = getBounds();

			// Centring uses the current size, which includes the border once addNotify has run.
			setLocation(parentBounds.x + (parentBounds.width - bounds.width) / 2,
				parentBounds.y + (parentBounds.height - bounds.height) / 2);

            // A Choice with no selection returns −1, which cannot index tags, so the first slot is
            // chosen instead.
            if (tagChoice.getSelectedIndex() < 0)
                tagChoice.select(0);

			// The fields are refreshed before the window appears, so any text left in them is
			// overwritten by the stored slot.
			showSelectedTag();
		}

		super.setVisible(visible);
	}

	final void showSelectedTag()
	{
        // The circuit number is shown in the circuit field and the text in the description field.
        circuitField.setText(String.valueOf(tags[tagChoice.getSelectedIndex()].circuit));
        descriptionField.setText(tags[tagChoice.getSelectedIndex()].description);
	}
}
