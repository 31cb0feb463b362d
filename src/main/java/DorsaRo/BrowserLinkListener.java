/*
 * Opens hyperlinks activated in the function editor's view. The URL is printed to standard output,
 * then opened through SystemBrowser when no browser path is set, or launched as a separate process
 * with the configured browser program. Other hyperlink event types are ignored.
 */
package DorsaRo;

import java.net.URL;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

final class BrowserLinkListener implements HyperlinkListener {
    private final FunctionEditorPanel owner;

    BrowserLinkListener(FunctionEditorPanel owner) {
        this.owner = owner;
    }

    public final void hyperlinkUpdate(HyperlinkEvent event) {
        URL url = event.getURL();
        if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            System.out.println(new StringBuffer().append("URL=").append(url).toString());
            if (this.owner.owner.browserPath.equals("")) {
                SystemBrowser.openUrl(url.toString());
                return;
            }

            try {
                // The browser path and the URL are passed as separate arguments.
                Runtime.getRuntime().exec(new String[] {this.owner.owner.browserPath, url.toString()});
                return;
            } catch (Exception e) {
                // Any exception from exec, such as a missing program, is reported in a dialog that
                // points the user at the stored browser path.
                ExceptionDialogs.showException(this.owner.owner, "Browser \"" + this.owner.owner.browserPath + "\" not found!", "Please verify browser path settings stored in \"config.tl6\"");
            }
        }

    }
}
