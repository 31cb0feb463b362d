package DorsaRo;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * The applet start without a browser: this class does the applet host's part and no more. It gives
 * TLlauncher an applet stub (the parameter user.language, a document base and a code base) and an
 * applet context, then calls init(), which opens the main window in applet mode.
 *
 * Run against the stand-in server (stubs/PlcServer.java) on a loopback port, after the build:
 *   java stubs/PlcServer.java 9080 /tmp/plcfiles &
 *   java -cp target/classes:target/test-classes DorsaRo.AppletHostExample 9080 [language]
 * The document and code base are then http://127.0.0.1:9080/.
 */
public final class AppletHostExample implements AppletStub, AppletContext {
    private final URL base;
    private final String language;
    private Applet applet;
    /** The pages the applet asked the host to show, in order. */
    final List<URL> shown = Collections.synchronizedList(new ArrayList<>());

    AppletHostExample(URL base, String language) {
        this.base = base;
        this.language = language;
    }

    /** Starts TLlauncher as a browser would: stub first, then init(). */
    TLlauncher start() {
        TLlauncher launcher = new TLlauncher();
        applet = launcher;
        // The stub must be set before init, which reads the parameter and the bases through it.
        launcher.setStub(this);
        launcher.init();
        return launcher;
    }

    public static void main(String[] args) throws Exception {
        // args[0], the port, is required.
        URL base = new URL("http://127.0.0.1:" + args[0] + "/");
        new AppletHostExample(base, args.length > 1 ? args[1] : "en").start();
    }

    // AppletStub
    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return base;
    }

    public URL getCodeBase() {
        return base;
    }

    public String getParameter(String name) {
        // Only user.language is answered. Any other name gets null, as for an absent parameter.
        return name.equals("user.language") ? language : null;
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
    }

    // AppletContext
    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        // Loads through the toolkit, so the icon comes from the code base over HTTP.
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration<Applet> getApplets() {
        // Lists only this host's applet, which is null before start.
        return Collections.enumeration(Collections.singletonList(applet));
    }

    public void showDocument(URL url) {
        // Uses "_self", the target a browser uses by default.
        showDocument(url, "_self");
    }

    /** A browser would open the page; the example prints it. */
    public void showDocument(URL url, String target) {
        // Recorded so that tests can check which pages were asked for.
        shown.add(url);
        System.out.println("showDocument " + url + " " + target);
    }

    public void showStatus(String status) {
        System.out.println(status);
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return Collections.emptyIterator();
    }
}
