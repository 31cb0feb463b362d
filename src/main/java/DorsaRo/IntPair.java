package DorsaRo;

final class IntPair
{
	int status;
	int address;

	/**
	 * The panel argument is not kept.
	 */
	IntPair(SettingsDialog panel)
	{
	}
}
