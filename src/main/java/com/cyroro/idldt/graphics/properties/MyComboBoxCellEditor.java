/*
 * Passes the labels and style straight to ComboBoxCellEditor and adds no behaviour, so only its
 * type sets it apart.
 */
package com.cyroro.idldt.graphics.properties;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * The cell editor of MyComboBoxPropertyDescriptor: its value is the index of the chosen label.
 */
public class MyComboBoxCellEditor extends ComboBoxCellEditor {

	public MyComboBoxCellEditor(Composite parent, String[] labels, int style) {
		super(parent, labels, style);
	}
}
