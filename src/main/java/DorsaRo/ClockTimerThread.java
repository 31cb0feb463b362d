package DorsaRo;

/**
 * Software clock: each tick sleeps 5 ms, so 200 ticks count as one second.
 */
final class ClockTimerThread implements Runnable
{
	private final DeviceState plc;
	Thread thread;
	private int ticks;
	boolean stopped;

	public ClockTimerThread(DeviceState state)
	{
		ticks = 0;
		stopped = false;
		plc = state;
		thread = new Thread(this, "Timer Thread");
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}

	@Override
	public final void run()
	{
		while (!stopped)
		{
			ticks++;
			if (ticks >= 200)
			{
				ticks = 0;
				plc.timeParts[2]++;
				// Rolls seconds into minutes, hours and days; the day-of-week index wraps 0..6.
				if (plc.timeParts[2] > 59)
				{
					plc.timeParts[2] = 0;
					plc.timeParts[1]++;
					if (plc.timeParts[1] > 59)
					{
						plc.timeParts[1] = 0;
						plc.timeParts[0]++;
						if (plc.timeParts[0] > 23)
						{
							plc.timeParts[0] = 0;
							plc.dateParts[3]++;
							plc.dateParts[2]++;
							if (plc.dateParts[3] > 6)
							{
								plc.dateParts[3] = 0;
							}
							// Every month is taken as 31 days long; months wrap 1..12 into the
							// year.
							if (plc.dateParts[2] > 31)
							{
								plc.dateParts[2] = 1;
								plc.dateParts[1]++;
								if (plc.dateParts[1] > 12)
								{
									plc.dateParts[1] = 1;
									plc.dateParts[0]++;
								}
							}
						}
					}
				}
			}
			// While not paused, the loop keeps the phase counter within 28 bits and toggles
			// statusFlags bits to mimic pulse clocks.
			if (!plc.paused)
			{
				plc.phase++;
				plc.phase &= 0xFFFFFFF;
				plc.statusFlags[0] ^= 4;
				// On every second tick, the entries of timerValues below highSpeedTimers count down, stopping
				// at zero.
				if (((++plc.ticks5ms) & 1) == 0)
				{
					plc.statusFlags[0] ^= 8;
					// count down
					if (plc.highSpeedTimers > 0)
					{
						for (int i = 0; i < plc.highSpeedTimers; i++)
						{
							if (plc.timerValues[i] > 0)
							{
								plc.timerValues[i]--;
							}
						}
					}
				}
				// ticks5ms resets after 10 and ticks50ms after 10, so each level runs ten times slower
				// than the one below it.
				if (plc.ticks5ms == 5 || plc.ticks5ms == 10)
				{
					plc.statusFlags[1] ^= 1;
					plc.ticks25ms++;
					if ((plc.ticks25ms & 1) == 0)
					{
						plc.statusFlags[0] ^= 0x10;
						plc.ticks5ms = 0;
						plc.ticks25ms = 0;
						plc.ticks50ms++;
						if ((plc.ticks50ms & 1) == 0)
						{
							plc.statusFlags[0] ^= 0x20;
							// The entries from highSpeedTimers onward count down at the slower ticks50ms
							// rate.
							for (int i = plc.highSpeedTimers; i < plc.timerValues.length; i++)
							{
								if (plc.timerValues[i] > 0)
								{
									plc.timerValues[i]--;
								}
							}
						}
						if (plc.ticks50ms == 5 || plc.ticks50ms == 10)
						{
							plc.statusFlags[1] ^= 2;
							plc.ticks250ms++;
							if ((plc.ticks250ms & 1) == 0)
							{
								plc.statusFlags[0] ^= 0x40;
								plc.ticks50ms = 0;
								// ticks250ms returns to zero at 120, so bit 0x80 toggles at the slowest
								// rate.
								if (plc.ticks250ms == 120)
								{
									plc.statusFlags[0] ^= 0x80;
									plc.ticks250ms = 0;
								}
							}
						}
					}
				}
				plc.scanRequested = true;
			}
			try
			{
				Thread.sleep(5);
			}
			catch (Exception e)
			{
			}
		}
	}
}
