package DorsaRo;

/**
 * One quick-tag slot holding a number and description, both empty by default.
 */
final class QuickTag
{
	int circuit = 0;
	String description = "";

	QuickTag(final QuickTagsDialog quicktagsdialog) {}
}
