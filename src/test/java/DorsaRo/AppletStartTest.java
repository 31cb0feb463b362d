package DorsaRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.MediaTracker;
import java.awt.Window;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The applet start through AppletHostExample, the host's part. The code base is a folder served
 * on a loopback port by the JDK's own HTTP server, as the applet's web server would serve it: a
 * language file, the icon and a help page.
 */
public class AppletStartTest {
    private Path base;
    private HttpServer server;
    private final List<String> requested = new CopyOnWriteArrayList<>();
    /**
     * Saved so that close() can restore the static title that the language file replaces.
     */
    private final String helpTitle = Resources.internetHelpTitle;

    @Before
    public void codeBase() throws Exception {
        base = Files.createTempDirectory("codebase");
        // Key and text are separated by a tab, written in UTF-16.
        try (PrintWriter w = new PrintWriter(base.resolve("en_language.txt").toFile(), "UTF-16")) {
            w.println("HelpWinTitle\tApplet Help");
        }
        Files.copy(Paths.get(getClass().getResource("/TL6small.gif").toURI()), base.resolve("TL6small.gif"));
        // Port 0 picks a free port, and the server listens only on loopback.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", x -> {
            requested.add(x.getRequestURI().getPath());
            Path file = base.resolve(x.getRequestURI().getPath().substring(1));
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
            // A missing or empty file answers 404, and -1 sends no body.
            x.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = x.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void close() {
        server.stop(0);
        // Restores the static title so that later tests see the default strings.
        Resources.internetHelpTitle = helpTitle;
        // Disposes every window so that the next test starts with none open.
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    @Test
    public void initOpensTheMainWindowInAppletModeWithStringsAndIconFromTheCodeBase() throws Exception {
        URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        AppletHostExample host = new AppletHostExample(url, "en");
        host.start();
        // Waits for the frame to be created in applet mode.
        TL50 f = (TL50) Ui.await(w -> w instanceof TL50 && ((TL50) w).runningAsApplet);
        assertNotNull(f);
        assertFalse(f.openLocalItem.isEnabled());
        assertFalse(f.saveAsLocalItem.isEnabled());
        assertEquals("Applet Help", f.helpDialog.getTitle());
        // laid out in the shown frame, below the menu bar, as the desktop start does
        Ui.pause(500);
        assertEquals(f.getInsets().top + 1, TL50.statusPanel.getY());
        MediaTracker icon = new MediaTracker(f);
        icon.addImage(f.getIconImage(), 0);
        icon.waitForAll(5000);
        assertFalse(icon.isErrorAny());
        // Proves the icon came through the server and not from a local file.
        assertTrue(requested.contains("/TL6small.gif"));

        // help pages are shown by the host, from the code base
        Ui.fire(f.contentsItem);
        // The help page is resolved against the code base.
        assertEquals(new URL(url, "Help/content.htm"), host.shown.get(0));
    }
}
