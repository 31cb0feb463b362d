/*
 * Reacts to item changes in a QuickTagsDialog; only a change coming from its tagChoice makes the
 * dialog show the selected tag.
 */
package DorsaRo;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final
class OptionItemListener
    implements ItemListener {
  @Override
  public final void itemStateChanged(ItemEvent e) {
    if (e.getSource() == owner.tagChoice)
      owner.showSelectedTag();
 }

  private final QuickTagsDialog owner;

  OptionItemListener(QuickTagsDialog dialog) {
    owner = dialog;
  }
}
