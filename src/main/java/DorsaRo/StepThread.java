package DorsaRo;

final class StepThread implements Runnable
{
	private final ProgressDialog stepState;
	Thread thread;
	
	public StepThread(ProgressDialog dialog)
	{
		stepState = dialog;
		thread = new Thread(this, "Step Thread");
		thread.setPriority(5);
		thread.start();
	}

	@Override
	public final void run()
	{
		// The final limit is computed before the steps run, because advance may change it.
		int newLimit = stepState.limit + stepState.start;
		// When first is zero there is nothing to divide by, and moves under 2 are too small to
		// animate, so both cases only repaint.
		if(stepState.first == 0 || Math.abs(stepState.start) < 2)
		{
			stepState.canvas.repaint();
			stepState.running = false;
		} else
		{
			try
			{
				Thread.sleep(200L);
			} catch (Exception e)
			{
			}
			// Splits start into about 5*start/first steps 200 ms apart, e.g. start 40 and first 10
			// give 20 steps of 2.
			int steps = stepState.start * 5 / stepState.first;
			if(steps != 0)
			{
				if(steps < 0)
				{
					steps = -steps;
				}

				int stepSize =stepState.start / steps;
				// Runs one step fewer than steps; setting position = start afterward snaps to the
				// exact end.
				for(int i = 0; i < steps - 1; i++)
				{
					stepState.advance(stepSize);
					try
					{
						Thread.sleep(200L);
					} catch (Exception e)
					{
					}
				}

			} else
			{
				stepState.advance(1);
			}
			stepState.position = stepState.start;
			stepState.limit = newLimit;
			stepState.canvas.repaint();
			stepState.callback.setFlag(stepState.total);
			stepState.running = false;
		}
	}
}
