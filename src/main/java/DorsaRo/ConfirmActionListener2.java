/*
 * Re-checks a password entered in the model's password dialog. The check runs only when the event
 * comes from that dialog's input field. The field's committed text is compared with the model's
 * stored password, and on a mismatch an error message is set and the dialog is shown again.
 */
package DorsaRo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//--------------------------------------------------------------------------------
//-- Password Change Listener
//--------------------------------------------------------------------------------
final class ConfirmActionListener2 implements ActionListener
{
    // Creator.
    private final DisplayModel model;
    

    //--------------------------------------------------------------------------------
    //-- Constructor
    //--------------------------------------------------------------------------------
    ConfirmActionListener2(DisplayModel model)
    {
        this.model = model;
    }



    //--------------------------------------------------------------------------------
    //-- User Action
    //--------------------------------------------------------------------------------
    public final void actionPerformed(ActionEvent e)
    {
        // Get source of action.
        Object src = e.getSource();

        // Reopen the dialog if the entered password does not match.
        if ((src == model.passwordDialog.inputField) && (!model.password.equals(model.passwordDialog.text)))
        {
            // When the text matches, or the event came from another source, nothing happens and
            // the dialog stays as it is.
            model.passwordDialog.messageLabel.setText(Resources.passwordErrorMessage);
            model.passwordDialog.setVisible(true);
        }
    }
}
