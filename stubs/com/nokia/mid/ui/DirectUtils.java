// Stands in for the Nokia UI API (com.nokia.mid.ui), which no registry serves.
// Written from the game's calls only: getDirectGraphics(g) wraps a MIDP Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
