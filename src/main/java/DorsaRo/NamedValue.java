package DorsaRo;

/** Holds a single symbol name and its value. */

final class NamedValue
{
	String text;
	int value;

/** Constructs named value.
@param t	name of symbol
@param v	the value */

public NamedValue(CodeEmitter emitter, String t, int v)
{
	// The emitter argument is accepted but not stored.
	text=t;
	value=v;
}

} // end of class NamedValue
