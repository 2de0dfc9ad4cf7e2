// Stand-in for the Nokia UI API's FullCanvas, which the phone supplies and no registry serves:
// a Canvas that takes the whole screen. Compiled with the game so MicroEmulator can run it.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
   protected FullCanvas() {
      setFullScreenMode(true);
   }
}
