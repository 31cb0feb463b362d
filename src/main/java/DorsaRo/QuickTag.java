package DorsaRo;

/**
 * One quick-tag slot holding a number and text, both empty by default.
 */
final class QuickTag
{
	int value = 0;
	String text = "";

	QuickTag(final QuickTagsDialog quicktagsdialog) {}
}
