package DorsaRo;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class FocusOnKeyListener extends KeyAdapter
{
    private final ConfigWindow panel;

    FocusOnKeyListener(ConfigWindow window)
    {
        panel = window;
    }

    /**
     * Any key at all moves the focus on to pathField.
     */
    public final void keyPressed(KeyEvent event)
    {
        panel.pathField.requestFocus();
    }
}
