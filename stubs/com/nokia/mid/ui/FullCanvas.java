// Stands in for the Nokia UI API (com.nokia.mid.ui), which no registry serves.
// Written from the game's calls only: the game extends FullCanvas to draw over the whole screen.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
