package DorsaRo;

import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class MainKeyListener extends KeyAdapter
{
    private TL50 app;

    public MainKeyListener(TL50 owner)
    {
        app = owner;
    }

    // ------------------------------------- keypress ---------------------------------------------------------

    public final void keyPressed(KeyEvent event)
    {

        int modifiers = event.getModifiers();

        int keyCode = event.getKeyCode();

        // The upper-cased character is discarded, so matching uses key codes only.
        Character.toUpperCase(event.getKeyChar());

        switch (keyCode)
        {
            case KeyEvent.VK_F1:   // F1 help
            {
                HelpDialog helpDialog = new HelpDialog(TL50.simulatorWindow, false, app);
                helpDialog.showText
                                (
                                        Resources.systemHelpFullMon +
                                        Resources.systemHelpFullMonButtons
                                        ,
                                        TL50.plcState.mode == 2 ? "fullmon" : "simulator"
                                );
            }
            break;

            case KeyEvent.VK_ESCAPE: 	// Esc

                TL50.simulatorWindow.shutDown();
                break;

            // R and F9 share a branch, and either needs the modifiers to be Ctrl alone (CTRL_MASK).
            case KeyEvent.VK_R:                  // Ctrl-R

            case KeyEvent.VK_F9:                  // Ctrl-F9

                if ((modifiers == InputEvent.CTRL_MASK)) {
                    // When monitoring with an access level above 2, the key shows the access notice instead
                    // of resetting all I/Os.
                    if ((TL50.plcState.mode == 2) && (app.accessLevel > 2)) {
                        TL50.simulatorWindow.showAccessViolation();
                    } else {
                        TL50.simulatorWindow.resetProgram();
                    }
                }
                break;

            case KeyEvent.VK_F8:                  // Ctrl-F8 reset


                if (modifiers == InputEvent.CTRL_MASK) {
                    // Reset from 2 keeps the input bank and clears all the other banks.
                    TL50.plcState.reset(2);
                    TL50.simulatorWindow.syncDisplay();
                }
                break;


            // P works without Ctrl and pauses or resumes, unless the access level forbids it.
            case KeyEvent.VK_P:  		// P

                if ((TL50.plcState.mode == 2) && (app.accessLevel > 2)) {
                    TL50.simulatorWindow.showAccessViolation();
                } else TL50.simulatorWindow.togglePause();
                break;


            case KeyEvent.VK_I:		// Ctrl-I

                // Ctrl-I and Ctrl-S both select the PLC by ID.
                if ((modifiers == InputEvent.CTRL_MASK)) TL50.simulatorWindow.goOnline();
                break;

            case KeyEvent.VK_S:		 // Ctrl-S
                if ((modifiers == InputEvent.CTRL_MASK)) TL50.simulatorWindow.goOnline();
                break;

            case KeyEvent.VK_V:		// V

                if (TL50.simulatorWindow.viewButton.isEnabled()) TL50.monitorFrame.setVisible(true);
                break;

        }
    }
}
