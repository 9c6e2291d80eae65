/*
 * Single-method callback added to a LabelCascade through addCloseListener.
 */
package com.cyroro.idldt.graphics.internal.ui;

public interface CascadeMenuCloseListener {
	public void menuClosed(); 
}
