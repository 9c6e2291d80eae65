package com.cyroro.idldt.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Small replacement for the IDL workbench UI plug-in's drop helper.
 */
public class TreeUtils {

	/**
	 * @param data what a drop carries: file names, text or a structured selection
	 * @return the comma-separated items: each file name as an IDL string literal 'path', text as it
	 *         is, a selection's elements by name; null for anything else
	 */
	public static String convertTransferDataToString(Object data) {
		List<String> items = new ArrayList<String>();
		if (data instanceof String[]) {
			for (String fileName : (String[]) data) {
				items.add("'" + fileName.replace("'", "''") + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
		} else if (data instanceof String) {
			return (String) data;
		} else if (data instanceof IStructuredSelection) {
			for (Object element : ((IStructuredSelection) data).toList()) {
				IResource resource = Adapters.adapt(element, IResource.class);
				items.add((resource != null) ? resource.getName() : String.valueOf(element));
			}
		} else {
			return null;
		}
		return String.join(",", items); //$NON-NLS-1$
	}
}
