package DorsaRo;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens a help page or link in the system's browser when no browser path is configured.
 */
final class SystemBrowser {
    static void openUrl(String url) {
        try {
            // Any failure, such as missing desktop support, is printed rather than thrown.
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception e) {
            System.out.println("Browser not available: " + url + " (" + e + ")");
        }
    }
}
