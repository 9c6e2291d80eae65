/*
 * Publishes a list of property sources as a selection to registered listeners, such as
 * CustomPropertySheetPage, which uses the event source to tell which collector it is showing.
 * setSelection replaces the list and then notifies every listener. Notification is queued on the
 * workbench display thread, so listeners run later, not inside the caller's call.
 */
package com.cyroro.idldt.graphics.properties;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;

public class PropertyCollector	implements ISelectionProvider
{
	/**
	 * The current selection; getSelection wraps this list.
	 */
	protected List<PropertySource> m_propSources = 
		new ArrayList<PropertySource>();

	/**
	 * ListenerList ignores a listener that is already registered, so adding one twice still
	 * notifies it once.
	 */
	protected ListenerList m_selectionChangedListeners = new ListenerList();
	
	protected String[] m_selectedIDs;
	
	/**
	 * Announces a caller-supplied selection without changing the stored sources.
	 */
	protected void updateSelection(ISelection selection)
	{

		SelectionChangedEvent event =
			new SelectionChangedEvent(this, selection);

		fireSelectionChanged(event);
	}

	/**
	 * Each listener gets its own asyncExec runnable, and the event is final so every runnable sees
	 * the same event object. Because delivery is deferred, listeners can run after later changes
	 * to the sources.
	 */
	protected void fireSelectionChanged(final SelectionChangedEvent event)
	{
		Object[] listeners = m_selectionChangedListeners.getListeners();

		for(int i = 0; i < listeners.length; ++i)
		{
			final ISelectionChangedListener l =
				(ISelectionChangedListener) listeners[i];

			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()
			{
				public void run()
				{
					l.selectionChanged(event);
				}
			});
		}
	}
	
	public ISelection getSelection()
	{
		// With no sources, listeners get the shared empty selection instead of an empty wrapped
		// list.
		if(m_propSources.size() == 0)
		{
			return StructuredSelection.EMPTY;
		}
		else
		{
			return new StructuredSelection(m_propSources, null);
		}
	}

	public void setSelection(ISelection selection)
	{
		System.out.println("shouldn't be here"); //$NON-NLS-1$
	}
	
	/**
	 * Sets the new selection.  This will call selectionChanged() on all
	 * listeners.
	 */
	public void setSelection(ArrayList<PropertySource> sources)
	{
		// The caller's list is stored itself, so later changes to it show up in getSelection.
		m_propSources = sources;

		// The event is built from getSelection, so an empty list fires StructuredSelection.EMPTY.
		SelectionChangedEvent event = new SelectionChangedEvent(this,
			getSelection());

		fireSelectionChanged(event);
	}

	@Override
	/**
	 * {@inheritDoc}
	 */
	public void removeSelectionChangedListener( 
		ISelectionChangedListener listener)
	{
		// Removing a listener that was never added has no effect.
		m_selectionChangedListeners.remove(listener);
	}

	@Override
	/**
	 * {@inheritDoc}
	 */
	public void addSelectionChangedListener( 
		ISelectionChangedListener listener)
	{
		m_selectionChangedListeners.add(listener);
	}
}
