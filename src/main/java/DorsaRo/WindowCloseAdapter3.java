/*
 * Hides the owning MainWindow when the user tries to close it, rather than disposing it. The
 * window and its contents stay in memory and can be shown again.
 */
package DorsaRo;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//--------------------------------------------------------------------------------
//-- Hide Window on Close
//--------------------------------------------------------------------------------
final class WindowCloseAdapter3 extends WindowAdapter
{
    // Creator.
    private final MainWindow owner;
    
    //--------------------------------------------------------------------------------
    //-- Constructor
    //--------------------------------------------------------------------------------
    WindowCloseAdapter3(MainWindow owner)
    {
        super();
        this.owner = owner;
    }


    //--------------------------------------------------------------------------------
    //-- Handle Action
    //--------------------------------------------------------------------------------
    public final void windowClosing(WindowEvent e)
    {
        // Only hiding happens here, so closing through the title bar never ends the program by
        // itself.
        owner.setVisible(false);
    }
}
