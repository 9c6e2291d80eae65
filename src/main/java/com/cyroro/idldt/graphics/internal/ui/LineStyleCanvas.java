package com.cyroro.idldt.graphics.internal.ui;

import org.eclipse.jface.util.Util;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This class implements the line style chooser canvas.  It
 * specifies the canvas and sets the preferred dimensions.  
 * 
 *
 */
class LineStyleCanvas extends Canvas {
	/**
	 * IDL line style index, 0 to 5, choosing the sample pattern. Any other value paints nothing.
	 */
	protected int	m_idlLineStyle;
	
	/**
	 * Gap in pixels left before each segment of the dotted and dashed patterns.
	 */
	protected int	m_space = 6;
	
	/**
	 * Constructor flow
	 * 
	 * 1.  Construct a Canvas Widget with
	 * the three parameters.
	 * 
	 * 2.  Store away the line style used for
	 * the drawing algorithm.
	 * 
	 * 3.  Add a listener to do the drawing
	 *     on the canvas.
	 * @param parent
	 * @param style
	 * @param idlLineStyle
	 */
	 public LineStyleCanvas(Composite parent, int style, int idlLineStyle) {
		 super(parent, style);
		 m_idlLineStyle = idlLineStyle;
		 addPaintListener(new PaintListener() {
			 public void paintControl(PaintEvent e) {
				 Control control = (Control) e.getSource();
				 // This size comes from computeSize below, which ignores hints, so patterns are
				 // laid out across a fixed 84 pixel width and the font height, not the control's
				 // real bounds.
				 Point size = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				 // Thicker lines on Windows, otherwise the style is too small to see
				 if(Util.isWindows()) {
					 e.gc.setLineWidth(3);
				 } else {
					 e.gc.setLineWidth(1);
				 }
				 drawExampleLine(m_idlLineStyle, e.gc, size);
			 }
		});
	}

	/*
	 * Check the style and draw it.
	 * 
	 * Any other enumerate that the
	 * canvas isn't equipped to handle
	 * just gets ignored.
	 */
	 protected void drawExampleLine(int idlLineStyle, GC gc, Point size) {
			// Round caps apply to every pattern. Each drawer only sets the line style, and all of
			// them draw solid pieces themselves.
			gc.setLineCap(SWT.CAP_ROUND);
		 switch(idlLineStyle) {
		 case 0:
			 drawSolid(gc, size);
			 break;
		 case 1:
			 drawDotted(gc, size);
			 break;
		 case 2:
			 drawDashed(gc, size);
			 break;
		 case 3:
			 drawDashDot(gc, size);
			 break;
		 case 4:
			 drawDashDotDotDot(gc, size);
			 break;
		 case 5:
			 drawLongDash(gc, size);
			 break;
		 }
	 }

	 /*
	  * Solid Style.
	  * Compute the middle of the canvas.
	  * Draw a line a the middle y coordinate on the canvas.
	  */
		 protected void drawSolid(GC gc, Point size) {
			 gc.setLineStyle(SWT.LINE_SOLID);
			 int y = (size.y/2);
			 gc.drawLine(2, y, (size.x-2), y);
		 }

		 /*
		  * DashDot Style.
		  * Compute the middle of the canvas.
		  * Draw a line a the middle y coordinate on the canvas.
		  * Start at a negative value in order to get line right against the
		  * left side.
		  */
		 protected void drawDashDot(GC gc, Point size) {
			 gc.setLineStyle(SWT.LINE_SOLID);
			 int y = (size.y/2);
			 // Starting x2 at -m_space makes the first segment begin at x = 0. The period is 8 + 6
			 // + 2 + 6 = 22, so at width 84 the pieces are 0-8, 14-16, 22-30, ... 80-82.
			 int x1, x2 = -m_space, xlim = size.x;
			 while(true) {

				 x1 = x2+m_space;
				 x2 = x1+8;
				 // A piece that would pass the right edge stops the loop. Partial pieces are never
				 // drawn, so the right end may be left blank.
				 if(x1 > xlim) break;
				 if(x2 > xlim) break;
				 gc.drawLine(x1, y, x2, y);

				 x1 = x2+m_space;
				 x2 = x1+2;
				 if(x1 > xlim) break;
				 if(x2 > xlim) break;
				 gc.drawLine(x1, y, x2, y);
			 }
		 }

		 /*
		  * DashDotDotDot Style
		  * Compute the middle of the canvas.
		  * Draw a line a the middle y coordinate on the canvas.
		  * Start at a negative value in order to get line right against the
		  * left side.
		  */
		 protected void drawDashDotDotDot(GC gc, Point size) {
			 gc.setLineStyle(SWT.LINE_SOLID);
			 int y = (size.y /2);
			 // Pattern is one 8 pixel dash and three 2 pixel dots, each after a 6 pixel gap: a 38
			 // pixel period.
			 int x1, x2 = -m_space, xlim = size.x;
			 while(true) {
				 x1 = x2+m_space;
				 x2 = x1+8;
				 if(x1 > xlim) break;
				 if(x2 > xlim) break;
				 gc.drawLine(x1, y, x2, y);

				 x1 = x2+m_space;
				 x2 = x1+2;
				 if(x1 > xlim) break;
				 if(x2 > xlim) break;
				 gc.drawLine(x1, y, x2, y);

				 x1 = x2+m_space;
				 x2 = x1+2;
				 if(x1 > xlim) break;
				 if(x2 > xlim) break;
				 gc.drawLine(x1, y, x2, y);

				 x1 = x2+m_space;
				 x2 = x1+2;
				 if(x1 > xlim) break;
				 if(x2 > xlim) break;
				 gc.drawLine(x1, y, x2, y);
			 }
		 }

		 /*
		  * Dotted Style.
		  * Compute the middle of the canvas.
		  * Draw a line a the middle y coordinate on the canvas.
		  * Start at a negative value in order to get line right against the
		  * left side.
		  */
		 protected void drawDotted(GC gc, Point size) {
			 gc.setLineStyle(SWT.LINE_SOLID);
			 int y = (size.y/2);
			 // 3 pixel dots every 9 pixels: 0-3, 9-12, 18-21 and so on.
			 int x1, x2 = -m_space, xlim = size.x;;
			 while(true) {
				 x1 = x2+m_space;
				 x2 = x1+3;
				 if(x1 > xlim) break;
				 if(x2 > xlim) break;
				 gc.drawLine(x1, y, x2, y);
			 }
		 }

		 /*
		  * Dashed Style.
		  * Compute the middle of the canvas.
		  * Draw a line a the middle y coordinate on the canvas.
		  * Start at a negative value in order to get line right against the
		  * left side.
		  */
		 protected void drawDashed(GC gc, Point size) {
			 gc.setLineStyle(SWT.LINE_SOLID);
			 int y = (size.y/2);
			 int x1, x2 = -m_space, xlim = size.x;
			 while(true) {
				 x1 = x2+m_space;
				 x2 = x1+8;
				 if(x1 > xlim) break;
				 if(x2 > xlim) break;
				 gc.drawLine(x1, y, x2, y);
			 }
		 }

		 /*
		  * LongDash Style.
		  * Compute the middle of the canvas.
		  * Draw a line a the middle y coordinate on the canvas.
		  * Start at a negative value in order to get line right against the
		  * left side.
		  */
		 protected void drawLongDash(GC gc, Point size) {
			 gc.setLineStyle(SWT.LINE_SOLID);
			 int y = (size.y/2);
			 int x1, x2 = -m_space, xlim = size.x;
			 while(true) {
				 x1 = x2+m_space;
				 // 16 pixel dashes every 22 pixels. At width 84 that gives 0-16, 22-38, 44-60 and
				 // 66-82, then x1 = 88 stops the loop.
				 x2 = x1+16;
				 if(x1 > xlim) break;
				 if(x2 > xlim) break;
				 gc.drawLine(x1, y, x2, y);
			 }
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
			GC gc = new GC(this);

			// Height is one line of the current font, so the canvas never lays out with zero
			// height. The temporary GC is disposed right after measuring.
			int new_hHint = gc.stringExtent("").y;
			
			gc.dispose();

			// Fixed width whatever the hint.
			int new_wHint = 84;

			return super.computeSize(new_wHint, new_hHint, changed);
		}
}
