package DorsaRo;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Test support: builds the main frame as TL50.main does (with a fresh install folder), fires menu
 * items and buttons as a click does, and answers the modal windows a job opens.
 */
final class Ui {
    private Ui() {
    }

    /** The steps of TL50.main, on a new install folder that holds only what the test puts there. */
    static TL50 start() throws Exception {
        File dir = Files.createTempDirectory("tl50").toFile();
        return start(dir.getAbsolutePath() + File.separator);
    }

    static TL50 start(String installDir) throws Exception {
        // Static state, shared by every frame started in this JVM, and set before the strings
        // load.
        Resources.fileBaseDirectory = installDir;
        Resources.languageFileName = "en_language.txt";
        Resources.loadLocalStrings();
        Constructor<TL50> make = TL50.class.getDeclaredConstructor(String.class);
        // getDeclaredConstructor also finds a constructor that is not public, and setAccessible
        // lets it be called here.
        make.setAccessible(true);
        TL50 frame = make.newInstance(installDir);
        frame.language = "en";
        frame.start(false);
        return frame;
    }

    /** A menu choice, as the menu bar delivers it. */
    static void fire(MenuItem item) {
        // dispatchEvent runs the listeners on the caller's thread before it returns, outside the
        // event queue.
        item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
    }

    static void press(Button button) {
        button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getActionCommand()));
    }

    /**
     * Clicks the window's first button as a user's click arrives, through the event queue, where a
     * modal window blocks the windows behind it; returns whether the window closed.
     */
    static boolean click(Window box) {
        // Posted, not dispatched, so the dialog's modality applies. The command is always "OK". A
        // window without a Button makes find give null, and the ActionEvent constructor then
        // throws IllegalArgumentException.
        java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
                new ActionEvent(find(box, Button.class, 0), ActionEvent.ACTION_PERFORMED, "OK"));
        for (int i = 0; i < 40 && box.isShowing(); i++) {
            pause(50);
        }
        boolean closed = !box.isShowing();
        // Hidden in every case, so a window that stayed open is not found again by a later await.
        box.setVisible(false);
        return closed;
    }

    /** Text typed into a field and then Enter, as the field's action listeners get it. */
    static void enter(java.awt.TextField field, String text) {
        field.setText(text);
        field.dispatchEvent(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, text));
    }

    /** Waits up to ten seconds for a showing window that matches, or returns null. */
    static Window await(Predicate<Window> match) {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && match.test(w)) {
                    return w;
                }
            }
            pause(50);
        }
        return null;
    }

    static Predicate<Window> titled(String part) {
        // A window that is neither Dialog nor Frame has the title "", which only titled("")
        // matches.
        return w -> title(w).contains(part);
    }

    static String title(Window w) {
        String t = w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle()
                : w instanceof java.awt.Frame ? ((java.awt.Frame) w).getTitle() : null;
        return t == null ? "" : t;
    }

    /** Answers, from another thread, the next window that matches; the job itself runs on the caller's thread. */
    static <W extends Window> Thread answer(Predicate<Window> match, Consumer<W> action) {
        Thread t = new Thread(() -> {
            @SuppressWarnings("unchecked")
            W w = (W) await(match);
            if (w != null) {
                pause(100);
                action.accept(w);
            }
        });
        // A daemon thread, so a window that never shows does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
        return t;
    }

    /**
     * Answers like answer, and again while the window shows once more within a second, at most
     * three times: the I/O table can show itself a second time (its first paint scrolls, and a
     * scroll shows the table).
     */
    static <W extends Window> Thread answerAgain(Predicate<Window> match, Consumer<W> action) {
        return answer(match, (W w) -> {
            // At most three answers. After each one, it waits up to one second (20 × 50 ms) for
            // the window to show again.
            for (int n = 0; n < 3 && w.isShowing(); n++) {
                action.accept(w);
                for (int i = 0; i < 20 && !w.isShowing(); i++) {
                    pause(50);
                }
            }
        });
    }

    /** The n-th component of a type inside a container, depth first. */
    static <T extends Component> T find(Container c, Class<T> type, int n) {
        int[] left = {n};
        // Gives null when fewer than n + 1 components match.
        return type.cast(find(c, type, left));
    }

    private static Component find(Container c, Class<?> type, int[] left) {
        for (Component k : c.getComponents()) {
            // The count goes down only on a match, and it is shared through the whole depth-first
            // walk. A matching container is still searched when it is not the n-th.
            if (type.isInstance(k) && left[0]-- == 0) {
                return k;
            }
            if (k instanceof Container) {
                Component f = find((Container) k, type, left);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Waits up to ten seconds for the condition; returns whether it came true. */
    static boolean waitFor(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            pause(50);
        }
        return condition.getAsBoolean();
    }

    /** Runs the job on the event thread, as a user's click runs, and waits for it. */
    static void onEdt(Runnable job) {
        try {
            // invokeAndWait throws when called on the event thread, so this must not be called
            // from there.
            java.awt.EventQueue.invokeAndWait(job);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Answers the next file dialog that matches by typing the file's path into its file name field
     * and pressing Enter (AWT's own dialog: the tests run with sun.awt.disableGtkFileDialogs).
     */
    static Thread answerFile(Predicate<Window> match, File file) {
        // The field is kept in an array so the lambda can store the one it finds. It is retried
        // for up to ten seconds (40 × 250 ms).
        java.awt.TextField[] name = new java.awt.TextField[1];
        return answer(match, (java.awt.FileDialog d) -> {
            // typed again until taken: the dialog may not listen yet when it first shows
            for (int i = 0; i < 40 && d.isShowing(); i++) {
                // the file name field is the dialog's last text field
                for (Component c : d.getComponents()) {
                    if (c instanceof java.awt.TextField) {
                        name[0] = (java.awt.TextField) c;
                    }
                }
                if (name[0] != null) {
                    enter(name[0], file.getPath());
                }
                pause(250);
            }
        });
    }

    /** A key pressed in the component, as its key listeners get it (whatever window has the focus). */
    static void key(Component c, int code, int modifiers) {
        // Escape gives 27 and Enter '\n'. A letter with exactly CTRL_MASK gives its control
        // character ('C', 67, gives 3); otherwise it gives the lower case ('A', 65, gives 'a').
        // Other keys get CHAR_UNDEFINED.
        char ch = code == java.awt.event.KeyEvent.VK_ESCAPE ? 27 : code == java.awt.event.KeyEvent.VK_ENTER ? '\n'
                : code >= 'A' && code <= 'Z' ? (char) (modifiers == java.awt.event.InputEvent.CTRL_MASK ? code - 64 : code + 32)
                : java.awt.event.KeyEvent.CHAR_UNDEFINED;
        java.awt.event.KeyEvent e = new java.awt.event.KeyEvent(c, java.awt.event.KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), modifiers, code, ch);
        // Only keyPressed is called, on the caller's thread. No KEY_TYPED or KEY_RELEASED follows.
        for (java.awt.event.KeyListener l : c.getKeyListeners()) {
            l.keyPressed(e);
        }
    }

    static boolean on(short[] bank, int bit) {
        // The byte is bit / 8 and the mask is 1 << bit % 8, least significant bit first. Bit 10
        // tests bank[1] & 4.
        return (bank[bit / 8] & 1 << bit % 8) != 0;
    }

    /** The labels of a window, a line each. */
    static String text(Window w) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; find(w, java.awt.Label.class, i) != null; i++) {
            b.append(find(w, java.awt.Label.class, i).getText()).append('\n');
        }
        return b.toString();
    }

    /**
     * Delivers an input event on the event thread, as AWT does (the ladder draws straight from
     * some key handlers, with the graphics of its last paint).
     */
    static void deliver(Component c, java.awt.AWTEvent e) {
        // On the event thread invokeAndWait would throw, so the event is dispatched directly.
        if (java.awt.EventQueue.isDispatchThread()) {
            c.dispatchEvent(e);
            return;
        }
        try {
            java.awt.EventQueue.invokeAndWait(() -> c.dispatchEvent(e));
        } catch (java.lang.reflect.InvocationTargetException x) {
            // The handler's own exception is rethrown, unwrapped from InvocationTargetException.
            throw new IllegalStateException(x.getCause());
        } catch (InterruptedException x) {
            throw new IllegalStateException(x);
        }
    }

    static void key(Component c, int code, char ch, int modifiers) {
        deliver(c, new java.awt.event.KeyEvent(c, java.awt.event.KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, ch));
    }

    /**
     * Lets a table page paint: its first paint scrolls, and a scroll shows the table again, which
     * must not come after the answer has closed it (a user is never that fast).
     */
    static void settle() {
        pause(300);
        CharClassifier io = TL50.ioTable;
        if (io != null && io.isShowing()) {
            // the page's first paint has scrolled once it no longer needs the focus
            RowNumberCanvas rows = io.pages[io.currentPage].rowCanvas;
            waitFor(() -> {
                try {
                    java.lang.reflect.Field needsFocus = RowNumberCanvas.class.getDeclaredField("needsFocus");
                    needsFocus.setAccessible(true);
                    // Read by reflection on each poll. The result of waitFor is ignored, so after
                    // ten seconds it goes on regardless.
                    return !needsFocus.getBoolean(rows);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
        // The empty job returns only after the events queued before it have run.
        onEdt(() -> { });
    }

    /**
     * Opens, through the program's own file reader, a program with the given I/O tables (label
     * lines, each table ended by "~") and rungs; the editor adds its trailing blank rung.
     */
    static void open(TL50 frame, String tables, String... rungs) throws Exception {
        // The tables text goes in unchanged, so it must end with its own newline. Each rung gets
        // one.
        StringBuilder body = new StringBuilder(tables);
        for (String rung : rungs) {
            body.append(rung).append('\n');
        }
        body.append("\n~END_CIRCUIT~\n~END_CUSTFN~\n~END_CUSTFNLABEL~\n~END_QUICKTAGS~\n");
        openProgram(frame, body.toString());
        pause(300);
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The flag stays set, so every later sleep on this thread returns at once. The wait
            // loops then end early.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Opens a program file holding the given .PC6 text (header added, UTF-16 as the program
     * writes it) the way TL50.main opens its first argument.
     */
    static void openProgram(TL50 frame, String pc6Body) throws Exception {
        // nanoTime keeps each test's file name distinct.
        File f = new File(frame.installDir, "test" + System.nanoTime() + ".PC6");
        // Java's "UTF-16" encoder writes big-endian bytes with a byte-order mark.
        Files.write(f.toPath(), ("\u00f8\u00f5DorsaRo Ver 5.0\n" + pc6Body).getBytes("UTF-16"));
        TL50.fileHandler.lastFilePath = f.getAbsolutePath();
        TL50.fileHandler.reloadLastFile();
        // The ladder view is put back at its left edge after the load.
        TL50.ladderEditor.getHAdjustable().setValue(0);
    }
}
