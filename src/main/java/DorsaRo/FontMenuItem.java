/*
 * Menu item that uses the plain menu font, 12 points plus the configured increment.
 */
package DorsaRo;

import java.awt.Font;
import java.awt.MenuItem;

final class FontMenuItem extends MenuItem {
    public FontMenuItem() {
        this.setFont(new Font(Resources.menuItemFontName, 0, 12 + Resources.fontIncrement));
    }
}
