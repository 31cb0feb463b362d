/*
 * Keeps the ladder editor's horizontal scroll position in step with the frame's hScroll bar by
 * scaling the bar's value onto the editor's adjustable.
 */
package DorsaRo;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

final class ScrollAdjustmentListener implements AdjustmentListener {
    private FieldEditor editor;
    private final TL50 frame;

    ScrollAdjustmentListener(TL50 mainFrame) {
        this.frame = mainFrame;
        this.editor = TL50.ladderEditor;
    }

    public final void adjustmentValueChanged(AdjustmentEvent adjustmentEvent) {
        // each scrollbar step moves the ladder view by 80 pixels
        this.editor.getHAdjustable().setValue(this.frame.hScroll.getValue() * 80);
    }
}
