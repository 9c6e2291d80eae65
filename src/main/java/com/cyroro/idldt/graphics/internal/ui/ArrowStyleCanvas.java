/*
 * Canvas that paints a sample horizontal line with arrowheads for one of six numbered arrow
 * styles. The paint listener measures the preferred size, sets a line width of 2 and passes the
 * width and height to paintArrowStyleExample. computeSize fixes the width at 84 and measures the
 * height with a GC on the canvas.
 */
package com.cyroro.idldt.graphics.internal.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

class ArrowStyleCanvas extends Canvas {
	protected int m_idlArrowStyle;
	protected int headSize = 5;

	public ArrowStyleCanvas(Composite parent, int style, int idlArrowStyle) {
		super(parent, style);
		m_idlArrowStyle = idlArrowStyle;
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
		        Control c = (Control) e.getSource();
		        Point p = c.computeSize(-1, -1);
		        e.gc.setLineWidth(2); 
				paintArrowStyleExample(m_idlArrowStyle, e.gc, p.x, p.y);
			}
		});			
	}

	/**
	 * Width 84 gives x1 = 7 and x2 = 75. With headSize 5, styles 0 to 3 draw from 2 to 80 at y =
	 * height / 2. Styles 4 and 5 start or end the line at an inner arrow tip instead. A style
	 * outside 0 to 5 matches no case and draws nothing.
	 */
	protected void paintArrowStyleExample(int idlArrowStyle, GC gc, int width, int height) {
		gc.setAntialias(1);
		gc.setLineCap(SWT.CAP_ROUND);
		// draw arrow example
		int y = height / 2;
		int x1 = 7;
		int x2 = width - 9;
		switch (idlArrowStyle) {
		// No Arrows
		case 0:
			gc.drawLine(x1 - headSize, y, x2 + headSize, y);
			break;
			// Right Arrowhead Only
		case 1:
			gc.drawLine(x1 - headSize, y, x2 + headSize, y);
			drawRightArrow(gc, x2 + headSize, y);
			break;
			// Left Arrowhead Only
		case 2:
			gc.drawLine(x1 - headSize, y, x2 + headSize, y);
			drawLeftArrow(gc, x1 - headSize, y);
			break;
			// Both Arrowheads (Anti-Parallel)
		case 3:
			gc.drawLine(x1 - headSize, y, x2 + headSize, y);
			drawLeftArrow(gc, x1 - headSize, y);
			drawRightArrow(gc, x2 + headSize, y);
			break;
			// Both Arrowheads (Parallel, pointing right)
		case 4:
			gc.drawLine(x1, y, x2 + headSize, y);
			// The second right-pointing head sits at x1, so its strokes reach back to x1 -
			// headSize on the left.
			drawRightArrow(gc, x1, y);
			drawRightArrow(gc, x2 + headSize, y);
			break;
			// Both Arrowheads (Parallel, pointing left)
		case 5:
			gc.drawLine(x1 - headSize, y, x2, y);
			drawLeftArrow(gc, x1 - headSize, y);
			drawLeftArrow(gc, x2, y);
			break;
		}
	}

	/**
	 * Each head is two strokes from the tip, headSize pixels across and 4 pixels up or down. A
	 * left tip at 2 draws to (7, y-4) and (7, y+4).
	 */
	private void drawLeftArrow(GC gc, int x, int y) {
		// draw an arrowhead (left pointing)
		gc.drawLine(x, y, x + headSize, y - 4);
		gc.drawLine(x, y, x + headSize, y + 4);
	}

	private void drawRightArrow(GC gc, int x, int y) {
		// draw an arrowhead (right pointing)
		gc.drawLine(x, y, x - headSize, y - 4);
		gc.drawLine(x, y, x - headSize, y + 4);
	}

	/**
	 * Both hints are ignored; the fixed width and measured height are always passed to the
	 * superclass.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		GC gc = new GC(this);
		int new_hHint = gc.stringExtent("").y;
		gc.dispose();
		int new_wHint = 84;
		return super.computeSize(new_wHint, new_hHint, changed);
	}
}
