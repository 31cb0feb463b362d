package DorsaRo;

final class StepThread implements Runnable
{
	private final ProgressDialog dialog;
	Thread thread;
	
	public StepThread(ProgressDialog dialog)
	{
		this.dialog = dialog;
		thread = new Thread(this, "Step Thread");
		thread.setPriority(Thread.NORM_PRIORITY);
		thread.start();
	}

	@Override
	public final void run()
	{
		// The end position is computed before the steps run, because advance may change it.
		int endPosition = dialog.absolutePosition + dialog.distance;
		// When speed is zero there is nothing to divide by, and moves under 2 are too small to
		// animate, so both cases only repaint.
		if(dialog.speed == 0 || Math.abs(dialog.distance) < 2)
		{
			dialog.canvas.repaint();
			dialog.running = false;
		} else
		{
			try
			{
				Thread.sleep(200L);
			} catch (Exception e)
			{
			}
			// Splits distance into about 5*distance/speed steps 200 ms apart, e.g. distance 40 and
			// speed 10 give 20 steps of 2.
			int steps = dialog.distance * 5 / dialog.speed;
			if(steps != 0)
			{
				if(steps < 0)
				{
					steps = -steps;
				}

				int stepSize =dialog.distance / steps;
				// Runs one step fewer than steps; setting stepsMoved = distance afterward snaps to the
				// exact end.
				for(int i = 0; i < steps - 1; i++)
				{
					dialog.advance(stepSize);
					try
					{
						Thread.sleep(200L);
					} catch (Exception e)
					{
					}
				}

			} else
			{
				dialog.advance(1);
			}
			dialog.stepsMoved = dialog.distance;
			dialog.absolutePosition = endPosition;
			dialog.canvas.repaint();
			dialog.deviceState.setFlag(dialog.relayIndex);
			dialog.running = false;
		}
	}
}
