/*
 * Stand-in for Nokia UI API's com.nokia.mid.ui.FullCanvas (no registry serves it):
 * a Canvas that switches to full-screen mode, nothing more.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
	protected FullCanvas()
	{
		setFullScreenMode(true);
	}
}
