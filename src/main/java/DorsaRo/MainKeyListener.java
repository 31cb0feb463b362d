package DorsaRo;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class MainKeyListener extends KeyAdapter
{
    private TL50 app;

    public MainKeyListener(TL50 appr)
    {
        app = appr;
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
            case 112:   // F1 help
            {
                HelpDialog dbg1 = new HelpDialog(TL50.simulatorWindow, false, app);
                dbg1.showText
                                (
                                        Resources.systemHelpFullMon +
                                        Resources.systemHelpFullMonButtons
                                        ,
                                        TL50.plcState.mode == 2 ? "fullmon" : "simulator"
                                );
            }
            break;

            case 27: 	// Esc

                TL50.simulatorWindow.shutDown();
                break;

            // R and F9 share a branch, and either needs modifiers equal to 2, which is the Ctrl
            // mask.
            case 82:                  // Ctrl-R

            case 120:                  // Ctrl-F9

                if ((modifiers == 2)) {
                    // When monitoring with an access level above 2, the key shows the access notice instead
                    // of resetting all I/Os.
                    if ((TL50.plcState.mode == 2) && (app.accessLevel > 2)) {
                        TL50.simulatorWindow.showHelp();
                    } else {
                        TL50.simulatorWindow.startRun();
                    }
                }
                break;

            case 119:                  // Ctrl-F8 reset


                if (modifiers == 2) {
                    // Reset from 2 keeps the input bank and clears all the other banks.
                    TL50.plcState.reset(2);
                    TL50.simulatorWindow.syncDisplay();
                }
                break;


            // P works without Ctrl and pauses or resumes, unless the access level forbids it.
            case 80:  		// P

                if ((TL50.plcState.mode == 2) && (app.accessLevel > 2)) {
                    TL50.simulatorWindow.showHelp();
                } else TL50.simulatorWindow.toggleForce();
                break;


            case 73:		// Ctrl-I

                // Ctrl-I and Ctrl-S both select the PLC by ID.
                if ((modifiers == 2)) TL50.simulatorWindow.goOnline();
                break;

            case 83:		 // Ctrl-S
                if ((modifiers == 2)) TL50.simulatorWindow.goOnline();
                break;

            case 86:		// V

                if (TL50.simulatorWindow.runButton.isEnabled()) TL50.monitorFrame.setVisible(true);
                break;

        }
    }
}
