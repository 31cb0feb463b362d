/*
 * Repaints the component given to its constructor each time a component this listener is
 * registered on is resized.
 */
package DorsaRo;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

public final class ResizeRepainter extends ComponentAdapter
{
    private Component component;

		ResizeRepainter( Component control){
            component = control;
        }
	
    public final void componentResized(ComponentEvent e) {
        component.repaint();
    }
}
