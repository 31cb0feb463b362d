/*
 * Holds a line number and a part index as a mutable pair.
 */
package DorsaRo;

final class IntPair
{
	int line;
	int part;

	IntPair(SettingsDialog panel)
	{
	}
}
