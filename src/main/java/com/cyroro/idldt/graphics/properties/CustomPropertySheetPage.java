package com.cyroro.idldt.graphics.properties;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.views.properties.PropertySheetPage;

/**
 * Subclass of PropertySheetPage so that we can create a custom sorter
 */
public class CustomPropertySheetPage	extends PropertySheetPage
										implements ISelectionChangedListener
{
	private PropertyCollector m_showPropsForCollector;

	/**
	 * Override of createControl to make setSorter call in the proper order.
	 */
	public void createControl(Composite parent)
	{
		setSorter(new MySorter());
		super.createControl(parent);
	}

	/**
	 * Compares by identity with the collector whose selection arrived last.
	 */
	public boolean isShowingPropsForCollector(PropertyCollector collector)
	{
		if(collector == m_showPropsForCollector)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event)
	{
		// The event source is recorded even when the selection is null. It must be a
		// PropertyCollector, or the cast throws.
		m_showPropsForCollector = (PropertyCollector)event.getSource();

		ISelection selection = event.getSelection();

		if(selection == null)
		{
			return;
		}

		// No workbench part is passed, because the selection comes from a collector rather than a
		// part.
		selectionChanged(null, selection);
	}
}
