package com.cyroro.idldt.ui;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Small replacement for the IDL workbench UI plug-in's preferences: the instance-scope store of
 * its node, com.cyroro.idldt.ui.
 */
public class UIPreferenceManager {

	/** Keep graphics windows above the workbench. */
	public static final String IDL_GR_ONTOP = "IDL_GR_ONTOP"; //$NON-NLS-1$

	private static IPreferenceStore m_store;

	public static synchronized IPreferenceStore getPreferenceStore() {
		if (m_store == null) {
			m_store = new ScopedPreferenceStore(InstanceScope.INSTANCE, "com.cyroro.idldt.ui"); //$NON-NLS-1$
		}
		return m_store;
	}
}
