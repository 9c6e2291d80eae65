package com.cyroro.idldt.actions;

/**
 * Small replacement for the IDL workbench's open-file action: where file dialogs start.
 */
public class OpenLocalFileAction {

	/** The user's home folder. */
	public static String getFilterPath() {
		return System.getProperty("user.home"); //$NON-NLS-1$
	}
}
