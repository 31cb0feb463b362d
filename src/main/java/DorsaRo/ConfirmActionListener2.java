package DorsaRo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

//--------------------------------------------------------------------------------
//-- Password Change Listener
//--------------------------------------------------------------------------------
final class ConfirmActionListener2 implements ActionListener
{
    // Creator.
    private final DisplayModel panel;
    

    //--------------------------------------------------------------------------------
    //-- Constructor
    //--------------------------------------------------------------------------------
    ConfirmActionListener2(DisplayModel panel)
    {
        this.panel = panel;
    }



    //--------------------------------------------------------------------------------
    //-- User Action
    //--------------------------------------------------------------------------------
    public final void actionPerformed(ActionEvent e)
    {
        // Get source of action.
        Object src = e.getSource();

        // Reopen the dialog if the entered password does not match.
        if ((src == panel.passwordDialog.inputField) && (!panel.password.equals(panel.passwordDialog.text)))
        {
            panel.passwordDialog.messageLabel.setText(Resources.passwordErrorMessage);
            panel.passwordDialog.setVisible(true);
        }
    }
}
