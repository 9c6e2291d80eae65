/*
 * Declares two callbacks that hand an SWT Color to an implementer; setTempColor also passes a
 * commit flag.
 */
package com.cyroro.idldt.graphics.internal.ui;

import org.eclipse.swt.graphics.Color;

public interface IColorChangeListener {
	public void setTempColor(Color c, boolean bCommit);
	public void setPermColor(Color c);
}
