package com.cyroro.idldt.ui;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Small replacement for the IDL workbench UI plug-in: the running workbench's active window.
 */
public class UIPlugin {

	/** Null off the display thread or when no workbench window is active. */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow();
	}

	public static Shell getShell() {
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		return (window == null) ? null : window.getShell();
	}
}
