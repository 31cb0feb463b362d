/*
 * Shows a Java exception as a modal MessageDialog2 titled "Java Exception" with the given message
 * and details.
 */
package DorsaRo;

import java.awt.Frame;

public class ExceptionDialogs {
    int srcPos;
    int codeOffset;

    ExceptionDialogs(CodeEmitter emitter) {
    }

    public ExceptionDialogs() {
    }

    public static void showException(Frame frame, String message, String details) {
        new MessageDialog2(frame, true, "Java Exception", message, details, "").setVisible(true);
    }
}
