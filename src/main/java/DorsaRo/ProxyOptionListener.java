package DorsaRo;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ProxyOptionListener implements ItemListener
{
    private final LoginDialog owner;
    
    ProxyOptionListener(final LoginDialog owner) {
        this.owner = owner;
    }
    
    /**
     * Only the proxy checkbox opens a prompt; the primary and secondary boxes act as a pair when
     * the host field is locked.
     */
    @Override
    public final void itemStateChanged(final ItemEvent itemEvent) {
        final Object source;
        if ((source = itemEvent.getSource()) == this.owner.useProxyCheckbox) {
            final LoginDialog owner;
            // No prompt is shown while the main frame has a prompt flagged, so the stored host is
            // left as it is.
            if (!(owner = this.owner).mainFrame.promptShown) {
                if (owner.useProxyCheckbox.getState()) {
                    final NumberInputDialog numberInputDialog;
                    (numberInputDialog = new NumberInputDialog(owner.mainFrame, "ProxyServer Name or IP", true)).messageLabel.setText(Resources.httpProxyPrompt);
                    numberInputDialog.inputField.setText(owner.mainFrame.displayModel.proxyHost);
                    numberInputDialog.setSize(250, numberInputDialog.getSize().height);
                    numberInputDialog.inputField.setBounds(20, 24, 210, 24);
                    numberInputDialog.messageLabel.setSize(210, 24);
                    // The dialog is modal, so the entered text is read only after it closes; an
                    // unchanged or empty entry is still stored and applied.
                    numberInputDialog.setVisible(true);
                    final String text = numberInputDialog.inputField.getText();
                    owner.mainFrame.displayModel.proxyHost = text;
                    TL50.applyProxyHost(text);
                }
            }
        }
        else if (source != this.owner.noProxyCheckbox) {
            if (source == this.owner.primaryCheckbox) {
                // Selecting the primary box while it is already enabled switches to the secondary
                // one.
                if (!this.owner.hostField.isEditable() && this.owner.primaryEnabled) {
                    this.owner.resetChoices();
                    this.owner.secondaryCheckbox.setState(true);
                }
            }
            else if (source == this.owner.secondaryCheckbox && !this.owner.primaryEnabled && !this.owner.hostField.isEditable()) {
                this.owner.resetChoices();
                this.owner.primaryCheckbox.setState(true);
            }
        }
    }
}
