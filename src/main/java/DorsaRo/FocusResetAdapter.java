package DorsaRo;

import java.awt.Frame;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

final class FocusResetAdapter extends FocusAdapter {
    private final FieldEditor owner;

    FocusResetAdapter(FieldEditor owner) {
        this.owner = owner;
    }

    /**
     * Acts only when refocusFunctionEditor is set: it restores the function editor window, focuses it and resets
     * the flag, so this runs only once per request.
     */
    public final void focusGained(FocusEvent e) {
        if (this.owner.refocusFunctionEditor) {
            this.owner.mainFrame.functionFrame.setState(Frame.NORMAL);
            this.owner.mainFrame.functionFrame.requestFocus();
            this.owner.refocusFunctionEditor = false;
        }

    }
}
