package com.cyroro.idldt.graphics.internal.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This class implements the line weight chooser canvas.  It
 * specifies the canvas and sets the preferred dimensions.  
 * 
 */
class	LineWeightCanvas extends Canvas {
	/**
	 * Pen width in pixels for the sample line.
	 */
	protected int m_lineWidth;
	
	/*
	 * Construct the canvas and store the line width
	 * used to draw the sample line.
	 */
	public LineWeightCanvas(Composite parent, int style, int lineWidth) {
		super(parent, style);
		m_lineWidth = lineWidth;
		// Draw a horizontal sample line through the middle of the canvas
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				Control control = (Control) e.getSource();
				// computeSize ignores hints, so the line always spans x = 2 to 62 of the fixed 64
				// pixel width, at half the font height.
				Point size = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				e.gc.setLineWidth(m_lineWidth);
				e.gc.drawLine(2, (size.y/2), (size.x-2), (size.y/2));
			}
		});
	}
	
	/**
	 * Sometimes the combinations of computed
	 * sizes can make there be no height to the drawing canvas.
	 * 
	 * computeSize call should fix that.
	 * 
	 * @param wHint The width hint (ignored). 
	 * @param hHint The height hint (ignored).
	 * @param changed Has anything changed.
	 * 
	 * @return The size of the canvas, from a fixed width and
	 * the font default height.
	 * 
	 */
	public Point computeSize(int wHint,
							      int hHint,
							      boolean changed) {
		// Temporary GC only used to measure one font line height, which stops the canvas
		// collapsing to zero height. It is disposed before returning.
		GC gc = new GC(this);
	
		int new_hHint = gc.stringExtent("").y;
		
		gc.dispose();
	
		int new_wHint = 64;
	
		return super.computeSize(new_wHint, new_hHint, changed);
	}
}
