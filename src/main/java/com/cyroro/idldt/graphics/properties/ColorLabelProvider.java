package com.cyroro.idldt.graphics.properties;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class ColorLabelProvider	implements ILabelProvider, DisposeListener
{
	private int m_size = 12;
	private int m_margin = 2;
	private RGB m_color;
	/**
	 * This provider's own swatch: reset() repaints it and dispose() frees it.
	 */
	private Image m_image = null;

	/**
	 * Creates a new {@link ColorLabelProvider} with the given RGB value
	 *
	 * @param color the RGB value the label provider is set to
	 */
	public ColorLabelProvider(RGB color)
	{
		m_color = color;
	}

	/**
	 * Sets a new RGB value and updates the image if it was created
	 *
	 * @param color the new RGB color value
	 */
	public void reset(RGB color)
	{
		m_color = color;

		if(m_image != null)
		{
			updateImageColor();
		}
	}

	/**
	 * Updates the image color with the current RGB value
	 */
	protected void updateImageColor()
	{
		// Display.getCurrent() is null off the UI thread, so this must run on the UI thread.
		Color bg = new Color(Display.getCurrent(), m_color);

		GC gc = new GC(m_image);
		gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
		gc.setBackground(bg);

		// With size 12 and margin 2, x is 9. The square starts at pixel 2, and its outline ends at
		// pixel 11, the last pixel of the image.
		int x = m_size-1-m_margin;

		gc.fillRectangle(m_margin, m_margin, x, x);
		gc.drawRectangle(m_margin, m_margin, x, x);

		// Color and GC hold native resources, so both are freed here rather than left to garbage
		// collection.
		bg.dispose();
		gc.dispose();
	}

	@Override
	/**
	 * {@inheritDoc}
	 */
	public Image getImage(Object element)
	{
		// Created lazily on first request. After dispose() the next call makes a new one.
		if (m_image == null)
		{
			m_image = new Image(Display.getCurrent(), m_size, m_size);
			updateImageColor();
		}

		return m_image;
	}

	@Override
	/**
	 * {@inheritDoc}
	 */
	public String getText(Object element)
	{
		// Shows the RGB's own text form of the three channels.
		return m_color.toString();
	}

	@Override
	/**
	 * {@inheritDoc}
	 */
	public void addListener(ILabelProviderListener listener)
	{
		// do nothing
	}

	@Override
	/**
	 * Disposes of the Label provider
	 */
	public void dispose()
	{
		if(m_image != null)
		{
			m_image.dispose();
			m_image = null;
		}
	}

	@Override
	/**
	 * {@inheritDoc}
	 */
	public boolean isLabelProperty(Object element, String property)
	{
		// Any property change is treated as affecting the label, so the viewer always refreshes
		// it.
		return true;
	}

	@Override
	/**
	 * {@inheritDoc}
	 */
	public void removeListener(ILabelProviderListener listener)
	{
		// do nothing
	}

	/**
	 * Lets the provider be added as a dispose listener on a widget, so the image is freed with
	 * that widget.
	 */
	@Override
	public void widgetDisposed(DisposeEvent e)
	{
		dispose();
	}
}
