package com.cyroro.idldt.ui;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

/**
 * Small replacement for the IDL workbench UI plug-in's view helper.
 */
public class IDLViewUtilities {

	/**
	 * Shows the view in the active page; a view that cannot be shown is logged.
	 *
	 * @param mode one of IWorkbenchPage's VIEW_ modes
	 */
	public static void showView(String viewId, int mode) {
		IWorkbenchWindow window = UIPlugin.getActiveWorkbenchWindow();
		if (window == null || window.getActivePage() == null) {
			return;
		}
		try {
			window.getActivePage().showView(viewId, null, mode);
		} catch (PartInitException e) {
			Platform.getLog(IDLViewUtilities.class).log(e.getStatus());
		}
	}
}
