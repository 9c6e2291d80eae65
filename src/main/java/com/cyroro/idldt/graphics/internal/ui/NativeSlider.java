/*
 * Wraps an SWT Scale in a composite whose one-column GridLayout has no margins or spacing, so the
 * Scale fills the whole area and can be driven through the ISlider methods. Value, range and step
 * calls pass straight through to the Scale.
 */
package com.cyroro.idldt.graphics.internal.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Scale;

public class NativeSlider extends Composite implements ISlider {
	Scale m_slider;
	
	public NativeSlider(Composite parent, int style) {
		super(parent,SWT.NONE);
		GridLayout gl = new GridLayout(1,false);
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		setLayout(gl);
		// The caller's style goes to the Scale, while the outer composite is always created with
		// SWT.NONE.
		m_slider = new Scale(this, style);
		
		
		m_slider.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
	}
	
	public int getSelection() {
		return m_slider.getSelection();
	}

	public void setIncrement(int increment) {
		m_slider.setIncrement(increment);
	}
	public void setMaximum(int maxValue) {
		m_slider.setMaximum(maxValue);
	}
	public void setMinimum(int minValue) {
		m_slider.setMinimum(minValue);
	}
	public void setPageIncrement(int pageIncrement) {
		m_slider.setPageIncrement(pageIncrement);
	}
	public void setSelection(int sliderValue) {
		m_slider.setSelection(sliderValue);
	}
	
	/**
	 * Each listener is registered on both the composite and the Scale, so a single listener
	 * receives events from either widget.
	 */
	public void addMouseTrackListener(MouseTrackListener mtl) {
		super.addMouseTrackListener(mtl);
		m_slider.addMouseTrackListener(mtl);
	}
	public void addPaintListener(PaintListener pl) {
		super.addPaintListener(pl);
		m_slider.addPaintListener(pl);
	}
	public void addListener(int eventType, Listener listener) {
		super.addListener(eventType, listener);
		m_slider.addListener(eventType, listener);
	}
}
