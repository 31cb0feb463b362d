/*
 * Reuses the BaseDialog layout as a PLC info window whose second button is shown, labelled OK and
 * moved to (150, 220).
 */
package DorsaRo;

import java.awt.Frame;

public final class SingleButtonDialog extends BaseDialog {
    public SingleButtonDialog(Frame frame, boolean modal) {
        super(frame, modal);
        this.setTitle(Resources.getPlcInfoMenuLabel);
        this.secondButton.setVisible(true);
        this.secondButton.setLabel(Resources.okButtonLabel);
        this.secondButton.setBounds(150, 220, 60, 24);
    }
}
