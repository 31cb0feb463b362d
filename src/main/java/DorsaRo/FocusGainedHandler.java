/*
 * Passes focus on to the function editor frame when a listened component gains focus while the
 * ladder editor's refocus flag is set. The flag is then cleared, so each request causes one
 * redirect.
 */
package DorsaRo;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class FocusGainedHandler extends FocusAdapter {
    private final FocusRouter owner;

    FocusGainedHandler(FocusRouter owner) {
        this.owner = owner;
    }

    public final void focusGained(FocusEvent event) {
        if (this.owner.ladderEditor.refocusFunctionEditor) {
            // The function frame may not exist yet. In that case only the flag is cleared.
            if (this.owner.ladderEditor.mainFrame.functionFrame != null) {
                this.owner.ladderEditor.mainFrame.functionFrame.requestFocus();
            }

            // Clears the flag on TL50.ladderEditor, the editor that owner.ladderEditor also holds.
            TL50.ladderEditor.refocusFunctionEditor = false;
        }

    }
}
