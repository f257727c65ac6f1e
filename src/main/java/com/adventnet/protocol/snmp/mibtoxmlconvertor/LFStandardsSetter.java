/*
 * Walks Swing component trees and menu hierarchies to apply look-and-feel settings, through a
 * singleton that a system property can replace with another class. Callers get the instance from
 * getInstance and pass it a container, menu bar or popup menu. Containers are traversed
 * recursively, and menus are walked depth-first through their sub-elements carrying one shared
 * font.
 */
package com.adventnet.protocol.snmp.mibtoxmlconvertor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;

public class LFStandardsSetter {

	/**
	 * Shared fallback returned when no override class is named or loading it fails.
	 */
	private static final LFStandardsSetter defaultInstance = new LFStandardsSetter();

	private LFStandardsSetter() {

	}

	public static final LFStandardsSetter getInstance() {
		LFStandardsSetter instance = null;
		String lfName = null;
		// The property is read only when no security manager is installed, so under one the
		// default instance is always used.
		if (System.getSecurityManager() == null) {
			lfName = System.getProperty("LFSetter");
		}
		if (lfName != null) {
			try {
				Class cls = Class.forName(lfName);
				// Needs an accessible no-argument constructor and a type assignable to this class;
				// any failure, including a cast error, is printed and falls back to the default.
				instance = (LFStandardsSetter) cls.newInstance();
			} catch (Throwable ex) {
				ex.printStackTrace();
				instance = defaultInstance;
			}
		} else {
			instance = defaultInstance;
		}
		return (instance);
	}

	public void setLandFPropsForObject(Object ob) {
	}

	public void setLandFProps(Container container) {
		Component components[] = container.getComponents();
		for (int i = 0; i < components.length; i++) {
			// Nested containers get the per-component call and are then descended into.
			if (components[i] instanceof Container) {
				int count = container.getComponentCount();
				setStandardLookAndFeel(components[i]);
				if (count > 0) {
					setLandFProps((Container) components[i]);
				}
			} else {
				setStandardLookAndFeel(components[i]);
			}
		}
	}

	public void setLandFPropsForJMenu(JMenu menu) {
	}

	public void setLandFPropsForPopupMenu(JPopupMenu popupmenu) {
		MenuElement[] menus = popupmenu.getSubElements();
		if (menus.length != 0) {
			// A plain 11-point Dialog font, created only when the menu has sub-elements.
			Font f = new Font("Dialog", 0, 11);
			setMenuBarFont(f, menus);
		}
	}

	public void setLandFPropsForMenuBar(JMenuBar menubar) {
		MenuElement[] menus = menubar.getSubElements();
		if (menus.length != 0) {
			Font f = new Font("Dialog", 0, 11);
			setMenuBarFont(f, menus);
		}
	}

	private void setMenuBarFont(Font f, MenuElement[] menus) {
		for (int x = 0; x < menus.length; x++) {
			// Recurses depth-first, skipping elements with no sub-elements.
			MenuElement[] menuItems = menus[x].getSubElements();
			if (menuItems.length != 0) {
				setMenuBarFont(f, menuItems);
			}
		}
	}

	private void setStandardLookAndFeel(Component comp) {
	}
}
