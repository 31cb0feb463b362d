/*
 * Forwards each resize of the component it is attached to into ConfigDialog.layoutControls, so the
 * dialog recomputes where its controls go. Move, show and hide events keep ComponentAdapter's
 * empty handlers and do nothing.
 */
package DorsaRo;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

//--------------------------------------------------------------------------------
//-- Resize Event Listener
//--------------------------------------------------------------------------------
final class ResizeAdapter extends ComponentAdapter
{
    // Creator class.
    private final ConfigDialog owner;


    //--------------------------------------------------------------------------------
    //-- Constructor
    //--------------------------------------------------------------------------------
    ResizeAdapter(ConfigDialog owner)
    {
        super();
        
        // Parents.
        this.owner = owner;
    }


    //--------------------------------------------------------------------------------
    //-- Handle Action
    //--------------------------------------------------------------------------------
    public final void componentResized(ComponentEvent e)
    {
        // Perform the layout.
        owner.layoutControls();
    }
}
