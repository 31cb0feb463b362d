/*
 * Holds the shared palette as static fields filled once when the class loads, so any code can read
 * a colour without creating an instance.
 */
package DorsaRo;

import java.awt.Color;

final class Colors {
    static Color blue;
    static Color red;
    static Color white;
    static Color lightGray;
    static Color paleGreen;
    static Color green;
    static Color black;
    static Color accentBlue;
    static Color yellow;
    static Color brightYellow;
    static Color ink;
    static Color silver;
    static Color navy;
    static Color brown;
    static Color darkNavy;
    static Color darkGreen;
    static Color lightBlue;
    static Color lightGreen;
    static Color paleBlue;
    static Color paleYellow;
    static Color mediumBlue;
    static Color greyBeige;
    static Color softBlue;
    static Color paleMint;
    static Color ivory;
    static Color cornflower;

    static {
        blue = Color.blue;
        red = Color.red;
        white = Color.white;
        lightGray = Color.lightGray;
        // Colours built from RGB components use 0 to 255 per channel; the rest take the standard
        // AWT constants.
        paleGreen = new Color(230, 250, 240);
        green = new Color(0, 128, 0);
        black = Color.black;
        // accentBlue, brightYellow and ink reuse the standard blue, yellow and black constants, so
        // they match blue, yellow and black exactly.
        accentBlue = Color.blue;
        yellow = Color.yellow;
        brightYellow = Color.yellow;
        ink = Color.black;
        silver = new Color(200, 200, 200);
        navy = new Color(0, 0, 128);
        brown = new Color(155, 74, 11);
        // darkNavy has the same value as navy, and lightBlue, paleBlue, softBlue and cornflower
        // all share 182, 203, 254. Each is a separate field, so assigning one does not change the
        // others.
        darkNavy = new Color(0, 0, 128);
        darkGreen = new Color(0, 100, 51);
        lightBlue = new Color(182, 203, 254);
        lightGreen = new Color(182, 250, 182);
        paleBlue = new Color(182, 203, 254);
        paleYellow = new Color(246, 250, 178);
        mediumBlue = new Color(143, 168, 250);
        greyBeige = new Color(213, 213, 199);
        softBlue = new Color(182, 203, 254);
        paleMint = new Color(200, 250, 200);
        ivory = new Color(255, 255, 200);
        cornflower = new Color(182, 203, 254);
    }
}
