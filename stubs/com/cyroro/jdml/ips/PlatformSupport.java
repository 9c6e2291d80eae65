package com.cyroro.jdml.ips;

import org.eclipse.swt.SWT;

/**
 * Replacement for the IDL session library's platform queries, answered from SWT's platform.
 */
public class PlatformSupport {

	public static boolean isGTKWindowSystem() {
		return "gtk".equals(SWT.getPlatform()); //$NON-NLS-1$
	}

	public static boolean isMac() {
		return "cocoa".equals(SWT.getPlatform()); //$NON-NLS-1$
	}
}
