/*
 * Static helpers that set Swing component sizes and place windows near the screen center, caching
 * the center point after first use.
 */
package com.adventnet.protocol.snmp.mibtoxmlconvertor;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JComponent;

public class Utils {
	static Applet applet;

	public static synchronized void init(Applet app) {
		applet = app;
	}

	/**
	 * Setting all four sizes to the same value stops layout managers from stretching or shrinking
	 * the component.
	 */
	static void fixSize(JComponent c, int w, int h) {
		c.setSize(new Dimension(w, h));
		c.setMinimumSize(new Dimension(w, h));
		c.setPreferredSize(new Dimension(w, h));
		c.setMaximumSize(new Dimension(w, h));
	}

	/**
	 * Returns the component so the call can be nested inside an add or constructor argument.
	 */
	static JComponent minSize(JComponent c, int w, int h) {
		c.setMinimumSize(new Dimension(w, h));
		return (c);
	}

	static JComponent prefSize(JComponent c, int w, int h) {
		c.setPreferredSize(new Dimension(w, h));
		return (c);
	}

	public static boolean debug = true;
	static Point screenCenter;

	public static void setScreenSize(Dimension screenSize) {
		screenCenter = new Point(screenSize.width / 2, screenSize.height / 2);
	}

	public static void centerWindow(Component win) {
		// The screen size is computed lazily on first use unless setScreenSize was called earlier.
		if (screenCenter == null) {
			setScreenSize(Toolkit.getDefaultToolkit().getScreenSize());
		}
		int x = screenCenter.x - win.getSize().width / 2;
		// For example, a 1920x1080 screen and a 400x300 window give x = 960 - 200 = 760 and y =
		// 540 - 150 - 50 = 340, so the window sits 50 pixels above true center.
		int y = screenCenter.y - win.getSize().height / 2 - 50;
		// A window larger than the screen would get a negative offset, so it is pinned to the
		// top-left edge.
		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}
		win.setLocation(x, y);
	}
}
