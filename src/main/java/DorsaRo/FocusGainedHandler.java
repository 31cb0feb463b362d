package DorsaRo;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class FocusGainedHandler extends FocusAdapter {
    private final FocusRouter owner;

    FocusGainedHandler(FocusRouter owner) {
        this.owner = owner;
    }

    public final void focusGained(FocusEvent event) {
        // Returns focus to the active view's focus target once, then clears the pending flag so
        // later focus events pass through.
        if (this.owner.frame.refocusPending) {
            if (this.owner.frame.activeView.focusTarget != null) {
                this.owner.frame.activeView.focusTarget.requestFocus();
            }

            // Clears the flag on the shared TL50 instance, not on the frame read above.
            TL50.instance.refocusPending = false;
        }

    }
}
