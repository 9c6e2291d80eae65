/*
 * CLabel that paints a close icon and swaps to a hover image while the pointer is over it,
 * notifying registered SelectionAdapters on a completed click. A press sets m_bSelected and a
 * release fires only if it is still set. Entering or leaving clears it, so pressing, moving out
 * and releasing does not fire. Both images are static, created by the first instance and shared by
 * all later ones.
 */
package com.cyroro.idldt.graphics.internal.ui;

import com.cyroro.idldt.graphics.GraphicsPlugin;

import java.util.ArrayList;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class CircleButton extends CLabel {

	/**
	 * Null until the first CircleButton is constructed; later instances reuse the same Image
	 * objects.
	 */
	static Image m_closeImage = null;
	static Image m_closeImageHover = null;

	boolean m_bSelected = false;
	boolean m_bHover = false;
	Rectangle mBounds;

	ArrayList<SelectionAdapter> m_selectionListeners = new ArrayList<SelectionAdapter>();

	public CircleButton (Composite parent, int style) {	
		super (parent, style);
		init ();
		if (m_closeImage==null) {
			ImageDescriptor id = GraphicsPlugin.getImageDescriptor("icons/close.gif");
			m_closeImage = id.createImage();
			id = GraphicsPlugin.getImageDescriptor("icons/closeHover.gif");
			m_closeImageHover = id.createImage();
		}
	}

	private void init() {
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent pe) {
				repaint(pe);
			}});
		addListener(SWT.Resize, new Listener(){
			public void handleEvent(Event e) {
				redraw();
			}
		});
		// MouseMove goes through this listener too, but it matches no case and only causes a
		// redraw.
		Listener l =
			new Listener() {				
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.MouseDown:
					m_bSelected = true;
					break;
				case SWT.MouseUp:
					// Fires only when the press happened on this button and was not cleared by an
					// enter or exit in between.
					if (m_bSelected)
						fireActivated();
					m_bSelected = false;
					break;
				}		
				// A listener fired above may dispose this widget, and redraw on a disposed widget
				// throws.
				if (!e.widget.isDisposed())
					redraw();
			}
		};
		addListener(SWT.MouseDown, l);
		addListener(SWT.MouseUp, l);
		addListener(SWT.MouseMove, l);
		Listener hoverListener =
			new Listener() {				
			public void handleEvent(Event e) {
				switch (e.type) {
				case SWT.MouseEnter:
					m_bHover = true;
					m_bSelected = false;
					redraw ();
					break;
				case SWT.MouseExit:
					m_bHover = false;
					m_bSelected = false;
					redraw ();
					break;
				}
			}
		};
		addListener(SWT.MouseEnter, hoverListener);
		addListener(SWT.MouseExit, hoverListener);
	}	
	
	void fireActivated() {
		// Iterating over a copy lets an adapter add or remove listeners during notification
		// without a ConcurrentModificationException. The event argument is null, so adapters must
		// not read it.
		for (SelectionAdapter adapter : new ArrayList<SelectionAdapter>(m_selectionListeners))
			adapter.widgetSelected(null);
	}
	
	public void removeSelectionListener(SelectionAdapter adapter) {
		m_selectionListeners.remove(adapter);
	}

	public void addSelectionListener(SelectionAdapter adapter) {
		m_selectionListeners.add(adapter);
	}

	void repaint (PaintEvent pe) {
		// The image is drawn unscaled at the top-left corner whatever the label's size.
		if (m_bHover)
			pe.gc.drawImage(m_closeImageHover, 0, 0);
		else
			pe.gc.drawImage(m_closeImage, 0, 0);
	}

	public Point computeSize (int wHint, int hHint, boolean changed) {
		checkWidget ();
		// Defaults to 18 by 18, and a border is added on both sides. With a border of 1 and no
		// hints the result is 20 by 20.
		int width = 18, height = 18;
		if (wHint != SWT.DEFAULT) width = wHint;
		if (hHint != SWT.DEFAULT) height = hHint;
		int border = getBorderWidth();
		width += border * 2;
		height += border * 2;
		return new Point (width, height);
	}

}
