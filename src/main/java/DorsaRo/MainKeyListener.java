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
                HelpDialog dbg1 = new HelpDialog(TL50.controlPanel, false, app);
                dbg1.showText
                                (
                                        Resources.systemHelpFullMon +
                                        Resources.systemHelpFullMonButtons
                                        ,
                                        TL50.deviceState.mode == 2 ? "fullmon" : "simulator"
                                );
            }
            break;

            case 27: 	// Esc

                TL50.controlPanel.cancel();
                break;

            // R and F9 share a branch, and either needs modifiers equal to 2, which is the Ctrl
            // mask.
            case 82:                  // Ctrl-R

            case 120:                  // Ctrl-F9

                if ((modifiers == 2)) {
                    // When monitoring a PLC that is running, the key stops the remote PLC instead
                    // of running locally.
                    if ((TL50.deviceState.mode == 2) && (app.runState > 2)) {
                        TL50.controlPanel.stopRemote();
                    } else {
                        TL50.controlPanel.run();
                    }
                }
                break;

            case 119:                  // Ctrl-F8 reset


                if (modifiers == 2) {
                    // Reset from 2 keeps the input bank and clears all the other banks.
                    TL50.deviceState.reset(2);
                    TL50.controlPanel.initialize();
                }
                break;


            // P works without Ctrl and pauses, or stops the remote PLC while one is running.
            case 80:  		// P

                if ((TL50.deviceState.mode == 2) && (app.runState > 2)) {
                    TL50.controlPanel.stopRemote();
                } else TL50.controlPanel.pause();
                break;


            case 73:		// Ctrl-I

                // Ctrl-I and Ctrl-S both toggle the display.
                if ((modifiers == 2)) TL50.controlPanel.toggleDisplay();
                break;

            case 83:		 // Ctrl-S
                if ((modifiers == 2)) TL50.controlPanel.toggleDisplay();
                break;

            case 86:		// V

                if (TL50.controlPanel.viewButton.isEnabled()) TL50.viewWindow.setVisible(true);
                break;

        }
    }
}
