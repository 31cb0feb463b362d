/*
 * Item listener for LoginDialog's checkboxes. Ticking proxyCheckbox outside the applet opens a
 * prompt prefilled with the connection's httpProxy and stores the entered text there and through
 * TL50.setProxy; unticking changes nothing. serverCheckbox and localhostCheckbox act only while
 * hostField is not editable: depending on primaryEnabled they reset the choices and tick localhost
 * or server. rememberCheckbox events are ignored.
 */
package DorsaRo;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ProxyOptionListener implements ItemListener
{
    private final LoginDialog owner;
    
    ProxyOptionListener(final LoginDialog owner) {
        this.owner = owner;
    }
    
    @Override
    public final void itemStateChanged(final ItemEvent itemEvent) {
        final Object source;
        if ((source = itemEvent.getSource()) == this.owner.proxyCheckbox) {
            // No prompt is shown in the applet (its browser sets the proxy), so the stored proxy is
            // left as it is.
            if (!owner.mainWindow.runningAsApplet) {
                if (owner.proxyCheckbox.getState()) {
                    final NumberInputDialog numberInputDialog;
                    (numberInputDialog = new NumberInputDialog(owner.mainWindow, "ProxyServer Name or IP", true)).messageLabel.setText(Resources.httpProxyPrompt);
                    numberInputDialog.inputField.setText(owner.mainWindow.connection.httpProxy);
                    // The dialog is widened to 250 and the field and label resized to 210 so that
                    // the prompt fits.
                    numberInputDialog.setSize(250, numberInputDialog.getSize().height);
                    numberInputDialog.inputField.setBounds(20, 24, 210, 24);
                    numberInputDialog.messageLabel.setSize(210, 24);
                    numberInputDialog.setVisible(true);
                    final String text = numberInputDialog.inputField.getText();
                    // Whatever text the field holds is stored, including an empty string.
                    owner.mainWindow.connection.httpProxy = text;
                    TL50.setProxy(text);
                }
            }
        }
        else if (source != this.owner.rememberCheckbox) {
            if (source == this.owner.serverCheckbox) {
                // A server event ticks localhost only when primaryEnabled is true.
                if (!this.owner.hostField.isEditable() && this.owner.primaryEnabled) {
                    this.owner.resetChoices();
                    this.owner.localhostCheckbox.setState(true);
                }
            }
            else if (source == this.owner.localhostCheckbox && !this.owner.primaryEnabled && !this.owner.hostField.isEditable()) {
                this.owner.resetChoices();
                this.owner.serverCheckbox.setState(true);
            }
        }
    }
}
