/*
 * Shows a 230×110 white canvas that repaints as a motion advances, placed off the parent's centre
 * by shift. start shows the dialog, stores the device state, resets the step count, sets the
 * direction and creates a StepThread. advance moves both counters and repaints. stop halts that
 * thread, and closeDialog clears running and hides the window.
 */
package DorsaRo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

public final class ProgressDialog extends Dialog
{
	int speed;
	int distance;
	int relayIndex;
	int acceleration;
	int stepsMoved;
	int absolutePosition;
	boolean increasing;
	boolean running = false;

	private StepThread animator;
	DeviceState deviceState;
	private boolean laidOut = false;

	RelayStatusCanvas canvas;

	public ProgressDialog(final Frame frame, final int shift)
	{
		super(frame);

		canvas = new RelayStatusCanvas(this);

		setLayout(null);

		setSize(230, 110);
		setVisible(false);

		add(canvas);
		canvas.setBounds(0, 0, 230, 110);
		canvas.setBackground(Color.white);

		Rectangle rectangle, rectangle1;

		rectangle = getParent().getBounds();
		rectangle1 = getBounds();

		// Each shift unit moves the window 10 pixels right and 20 down. A shift of 2 adds (20, 40)
		// to the centred position.
		setLocation(rectangle.x + (rectangle.width - rectangle1.width) / 2 + (shift * 10),
			rectangle.y + (rectangle.height - rectangle1.height) / 2 + (shift * 20));

		addWindowListener(new CloseDialogAdapter(this));
	}

	/**
	 * Shown before the thread starts; the direction follows the sign of distance, so zero counts as
	 * increasing.
	 */
	public final void start(final DeviceState state)
	{
		setVisible(true);

		this.deviceState = state;

		// stepsMoved restarts from zero on each run, while absolutePosition is not reset and keeps
		// its value across runs.
		stepsMoved = 0;

		if (distance >= 0)
			increasing = true;
		else
			increasing = false;

		running = true;
		animator = new StepThread(this);
	}

	public final void stop()
	{
		// If no thread has been started, nothing happens and running keeps its value.
		if (animator != null)
		{
			animator.thread.stop();
			running = false;
		}
	}

	/**
	 * Moves stepsMoved and absolutePosition together so their gap stays the same.
	 */
	public final void advance(final int step)
	{
		stepsMoved += step;
		absolutePosition += step;
		canvas.repaint();
	}

	public final void addNotify()
	{
		// The one-time inset adjustment grows the 230×110 area by the border, so the canvas keeps
		// its full size.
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

	final void closeDialog()
	{
		// Unlike stop, this does not touch the thread and only clears the flag.
		running = false;
		setVisible(false);
	}
}
