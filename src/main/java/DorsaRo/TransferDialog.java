/*
 * Shows a compilation result drawn on an AboutCanvas, with one or two buttons. One public
 * constructor takes the circuit, word counts and checksum and uses a 400×250 cornflower layout.
 * That layout has either a centred OK button, or Start Transfer plus Abort. The other public
 * constructor takes a message and detail and uses a 300×150 yellow layout with only OK. Both
 * buttons share one ChoiceActionListener, and closing the window goes to DialogHideAdapter.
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
import java.awt.Point;
import java.awt.Rectangle;

public final class TransferDialog extends Dialog
{
	int circuit;
	int ladderWords;
	int functionWords;
	String checksum;
	String message;
	String detail;
	boolean transferring;

	TL50 mainFrame;
	private Font font = new Font(Resources.dialogFontName, Font.PLAIN, 12 + Resources.fontIncrement);
	Button abortButton = new Button("Abort");
	private boolean sized = false;
	Button okButton = new Button();

	private AboutCanvas canvas = new AboutCanvas(this);

	private TransferDialog(final Frame frame)
	{
		super(frame);

		mainFrame = (TL50)frame;

        setFont(font);
        setLayout(null);

		setSize(400, 250);
		setVisible(false);
		setResizable(false);

		okButton.setLabel(Resources.okButtonLabel);
		add(okButton);
		okButton.setBackground(Color.lightGray);
		// Both buttons start with empty bounds, which keeps them out of sight until a public
		// constructor places them.
		okButton.setBounds(0, 0, 0, 0);

		abortButton.setBackground(Color.lightGray);
		abortButton.setBounds(0, 0, 0, 0);
		add(abortButton);

		add(canvas);
		// The canvas is added after the buttons and covers the full area, so the buttons stay in
		// front of it.
		canvas.setBounds(0, 0, 400, 250);

		setTitle(Resources.compilationTitle);
		addWindowListener(new DialogHideAdapter(this));

		ChoiceActionListener listener = new ChoiceActionListener(this);
		okButton.addActionListener(listener);
		abortButton.addActionListener(listener);
	}

	public TransferDialog(final Frame frame, final int circuit, final int ladderWords,
		final int functionWords, final String checksum, final boolean transferring)
	{
		this(frame);

		setModal(true);

		this.circuit = circuit;
		this.ladderWords = ladderWords;
		this.functionWords = functionWords;
		this.checksum = checksum;
		this.transferring = true;

		canvas.setBackground(Colors.cornflower);

		// With false, a single OK button sits at x 130. With true, Start Transfer sits at x (400 −
		// 280)/2 = 60 and Abort at 400 − 160 = 240.
		if (!transferring)
		{
			okButton.setBounds((400 - 140) / 2, 220, 120, 24);
			abortButton.setVisible(false);
		}
		else
		{
			okButton.setBounds((400 - 280) / 2, 220, 120, 24);
			okButton.setLabel("Start Transfer");
			abortButton.setBounds(400 - 80 - 80, 220, 80, 24);
		}

		setTitle(Resources.compilationTitle);
	}

	public TransferDialog(final Frame frame, final int circuit, final String message, final String detail)
	{
		this(frame);

		setModal(true);

		this.circuit = circuit;
		this.message = message;
		this.detail = detail;
		this.transferring = false;

		// The smaller size is set before the peer exists, so addNotify later adds the insets to
		// 300×150.
		setSize(300, 150);

		canvas.setBackground(Color.yellow);

		// An x of 110 with a width of 78 puts the button's middle at 149, about the centre of 300.
		okButton.setBounds(110, 110, 78, 24);

		setTitle(Resources.compilationFailureMessage);
	}

	public final void addNotify()
	{
		Dimension size;
		Insets insets;
		int i;
		Point point;

		size = getSize();

		super.addNotify();

		// sized is also read by setVisible, so once addNotify has run the window is no longer
		// re-centred.
		if (sized)
			return;

		insets = getInsets();

		setSize(insets.left + insets.right + size.width, insets.top + insets.bottom + size.height);

		Component components[] = getComponents();

		for (i = 0; i < components.length; i++)
		{
			point = components[i].getLocation();
			point.translate(insets.left, insets.top);
			components[i].setLocation(point);
		}

		sized = true;
	}

	public final void setVisible(final boolean flag)
	{
		Rectangle rectangle, rectangle1;

		// Only the first showing centres the dialog over the parent, using the size before insets
		// are added. Later showings leave it where it was.
		if (flag && !sized)
		{
			rectangle = getParent().getBounds();
			rectangle1 = getBounds();
			setLocation(rectangle.x + (rectangle.width - rectangle1.width) / 2,
				rectangle.y + (rectangle.height - rectangle1.height) / 2);
		}

		super.setVisible(flag);
	}
}
