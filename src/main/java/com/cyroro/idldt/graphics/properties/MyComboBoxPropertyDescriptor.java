/*
 * Property descriptor whose cell editor is a read-only combo box over the given labels, keeping
 * those labels so callers can read them back through getLabels.
 */
package com.cyroro.idldt.graphics.properties;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;

public class MyComboBoxPropertyDescriptor	extends ComboBoxPropertyDescriptor
{
	protected String[] m_labels;

	public MyComboBoxPropertyDescriptor(Object id, String displayName, String[] labelsArray)
	{
		super(id, displayName, labelsArray);
		// The array reference is kept as given and passed to each editor.
		m_labels = labelsArray;
	}

	public String[] getLabels()
	{
		return m_labels;
	}

	public CellEditor createPropertyEditor(Composite parent)
	{
		CellEditor editor = new MyComboBoxCellEditor(parent, m_labels, SWT.READ_ONLY);

		// A validator set on the descriptor is carried over to every editor it creates.
		if (getValidator() != null)
			editor.setValidator(getValidator());
		return editor;
	}
}
