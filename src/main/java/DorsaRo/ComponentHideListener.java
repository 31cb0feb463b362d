/*
 * When the I/O table is hidden, this first removes the editor's ioTableHideListener from the
 * table. Only if the table's selecting flag is set does it show and focus the function frame and
 * pass the table's result to showInfo.
 */
package DorsaRo;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class ComponentHideListener extends ComponentAdapter
{
    private final FunctionEditorPanel owner;

    ComponentHideListener(FunctionEditorPanel editorPanel)
    {
        super();
        owner = editorPanel;
    }

    public final void componentHidden(ComponentEvent event)
    {
        owner.ioTable.removeComponentListener(owner.ioTableHideListener);
        if (!owner.ioTable.selecting) return;
        owner.owner.functionFrame.setVisible(true);
        owner.owner.functionFrame.requestFocus();
        owner.showInfo(owner.ioTable.result);
    }
}
