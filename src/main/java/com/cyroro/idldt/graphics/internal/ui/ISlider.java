package com.cyroro.idldt.graphics.internal.ui;

import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Listener;

/**
 * Interface for the Custom Slider and native Slider widgets.
 */
public interface ISlider {

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Widget#setLayoutData(java.lang.Object)
	 */
	public void setLayoutData(Object layoutData);

	/**
	 * setMinimum.
	 * @param min int
	 * 
	 * @see org.eclipse.swt.widgets.Slider#setMinimum(int)
	 */
	public void setMinimum(int min);

	/**
	 * setMaximum.
	 * @param max int
	 * 
	 * @see org.eclipse.swt.widgets.Slider#setMaximum(int)
	 */
	public void setMaximum(int max);

	/**
	 * setIncrement.
	 * @param inc int
	 * @see org.eclipse.swt.widgets.Slider#setIncrement(int)
	 */
	public void setIncrement(int inc);

	/**
	 * @param pageInc int
	 * 
	 * @see org.eclipse.swt.widgets.Slider#setPageIncrement(int)
	 */
	public void setPageIncrement(int pageInc);
	
	/**
	 * @param listener MouseTrackListener
	 *
	 * @see org.eclipse.swt.widgets.Control#addMouseTrackListener(org.eclipse.swt.events.MouseTrackListener)
	 */
	public void addMouseTrackListener(MouseTrackListener listener);

	/**
	 * @param listener PaintListener
	 *
	 * @see org.eclipse.swt.widgets.Control#addPaintListener(org.eclipse.swt.events.PaintListener)
	 */
	public void addPaintListener(PaintListener listener);
	
	/**
	 * @return boolean
	 *
	 * @see org.eclipse.swt.widgets.Control#forceFocus()
	 */
	public boolean forceFocus();

	/**
	 * getSelection.
	 * @return int
	 * 
	 * @see org.eclipse.swt.widgets.Slider#getSelection()
	 */
	public int getSelection();

	/**
	 * setSelection.
	 * @param sliderValue int initial value of the slider.
	 * 
	 * @see org.eclipse.swt.widgets.Slider#setSelection(int)
	 */
	public void setSelection(int sliderValue);

	/**
	 * @param eventType int
	 * @param listener Listener
	 * 
	 * @see org.eclipse.swt.widgets.Widget#addListener(int, org.eclipse.swt.widgets.Listener)
	 */
	public void addListener(int eventType, Listener listener);
	
}
