/*
 * When focus is lost, the field's current text is copied into its committedText, which keeps the
 * text as it was when focus moved away; gaining focus does nothing.
 */
package DorsaRo;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class FocusTextSync implements FocusListener
{
    private final EditableField target;

    FocusTextSync(EditableField field)
    {
        target = field;
    }

    public final void focusLost(FocusEvent event)
    {
        target.committedText = target.getText();
    }

    public final void focusGained(FocusEvent event)
    {
    }
}
