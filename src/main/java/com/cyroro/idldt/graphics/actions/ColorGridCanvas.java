/*
 * Paints a fixed 150-by-100 canvas as a grid of color swatches and reports the pointer to
 * registered IColorChangeListeners. Each paint stores the paint GC, builds the static palette
 * once, then recomputes the cell rectangles that the mouse handlers search. Moving over a cell
 * outlines it in red, clears the previous outline and sends setTempColor; pressing and releasing
 * on the same cell sends setPermColor. The palette is shared by every instance and freed when the
 * workbench window shell it is tied to is disposed.
 */
package com.cyroro.idldt.graphics.actions;

import com.cyroro.idldt.graphics.internal.ui.IColorChangeListener;

import java.util.ArrayList;

import org.eclipse.jface.util.Util;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ColorGridCanvas extends Canvas {

	/**
	 * makeColors fills exactly six rows of ten literal entries, so these counts must match it;
	 * makeColorGrid indexes m_colors with them.
	 */
	int ROWS = 6;
	int COLS = 10;
	
	protected ArrayList<IColorChangeListener> m_colorChangeListeners = new ArrayList<IColorChangeListener>();

	Display m_disp = getDisplay();	
	// shared palette, created on first paint and disposed with the workbench shell
	static Color[][] m_colors = null;
	
	private class Cell {
		public Rectangle rect;
		public Color color;
		
		public Cell(Rectangle r, Color c) {
			rect = r;
			color = c;
		}
	}
	
	/**
	 * Rebuilt on every paint in row-major order and scanned by getMouseCell, so it is empty until
	 * the first paint, and hovers or clicks before then do nothing.
	 */
	private ArrayList<Cell> m_gridRectangles = new ArrayList<Cell>();
	
	/**
	 * Cell outlined in red by the last hover, kept so the next hover can paint that outline back
	 * to white.
	 */
	private Cell m_lastFocusCell;
	/**
	 * Cell under the last press; null when the press missed every cell, and reset after each
	 * release.
	 */
	private Cell m_mouseDownCell;
	
	GC m_gc;
	
	public ColorGridCanvas(Composite parent, int style) {
		super(parent, style);

		setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		addPaintListener(new PaintListener() {
			public void paintControl (PaintEvent e) {
				// m_gc must be set before makeColors runs, because getColor takes its device from
				// it.
				m_gc = e.gc;
				makeColors();
				makeColorGrid(e.gc);
			}
		});
		
		addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent e) {
				handleMouseMove(e);
			}
		});
		
		Listener selectListener = new Listener() {
            @Override
            public void handleEvent(Event event) {
            	handleMouseSelect(event);				
            }
        };
    	
    	this.addListener(SWT.MouseDown, selectListener);
    	this.addListener(SWT.MouseUp, selectListener);

	}
	
	/**
	 * A click counts only when press and release hit the same Cell; releasing on another cell or
	 * outside the grid selects nothing, and the pending press is cleared either way.
	 */
	protected void handleMouseSelect(Event event) {
		if (event.type == SWT.MouseDown) {
			m_mouseDownCell = getMouseCell(event.x, event.y);

		} else if (event.type == SWT.MouseUp) {
			if ( m_mouseDownCell == null)
				return;
			
			Cell mouseUpCell = getMouseCell(event.x, event.y);
			
			if (mouseUpCell == m_mouseDownCell) 
				handleColorChange(mouseUpCell.color);
			
			m_mouseDownCell = null;
		}
	}

	protected void handleMouseMove(MouseEvent e) {
		Cell cell = getMouseCell(e.x, e.y);
		if (cell == null)
			return;
		
		// A separate GC draws outside the paint cycle and is disposed at the end of the method.
		GC gc = new GC(this);
		// Redrawing the previous cell's outline in white erases the red highlight against the
		// white background.
		if (m_lastFocusCell  != null) {
			gc.setForeground(m_disp.getSystemColor(SWT.COLOR_WHITE));
			gc.drawRectangle(m_lastFocusCell .rect);
		}
		gc.setForeground(m_disp.getSystemColor(SWT.COLOR_RED));
		gc.drawRectangle(cell.rect);
		
		m_lastFocusCell  = cell;
		
		// Sent on every move event inside a cell, not only when the pointer enters a new cell.
		handleTempColorChange(cell.color);

		gc.dispose();
	}
	
	private void handleTempColorChange(Color color) {
		for (IColorChangeListener ccl : m_colorChangeListeners)
			ccl.setTempColor(color, false);
	}

	private void handleColorChange(Color color) {
		for (IColorChangeListener ccl : m_colorChangeListeners)
			ccl.setPermColor(color);
	}

	private Cell getMouseCell(int x, int y) {
		Point p = new Point(x, y);
		for (Cell c : m_gridRectangles) {
			if (c.rect.contains(p))
				return c;	
		}

		return null;
		
	}	

	/**
	 * Static palette: built by whichever instance paints first; later paints return here until the
	 * shell dispose listener frees the colors and resets the array to null, after which the next
	 * paint builds it again.
	 */
	protected void makeColors() {
		if (m_colors != null)
			return;
		
		m_colors = new Color[ROWS][COLS];
	
		m_colors[0][0] = getColor(213, 253, 218);
		m_colors[0][1] = getColor(159, 249, 170);
		m_colors[0][2] = getColor(118, 248, 133);
		m_colors[0][3] = getColor(65, 243,  86);
		m_colors[0][4] = getColor(33, 241, 57);
		m_colors[0][5] = getColor(15, 221, 39);
		m_colors[0][6] = getColor(13, 189, 34);
		m_colors[0][7] = getColor(12, 156, 29);
		m_colors[0][8] = getColor(9, 125, 23);
		m_colors[0][9] = getColor(5, 77, 13);
		
		m_colors[1][0] = getColor(253, 245, 213);
		m_colors[1][1] = getColor(250, 232, 204);
		m_colors[1][2] = getColor(249, 223, 117);
		m_colors[1][3] = getColor(247, 215, 85);
		m_colors[1][4] = getColor(244, 202, 36);
		m_colors[1][5] = getColor(215, 174, 11);
		m_colors[1][6] = getColor(187, 152, 11);
		m_colors[1][7] = getColor(159, 129, 9);
		m_colors[1][8] = getColor(127, 103, 7);
		m_colors[1][9] = getColor(91, 74, 5);

		m_colors[2][0] = getColor(255, 221, 217);
		m_colors[2][1] = getColor(254, 182, 174);
		m_colors[2][2] = getColor(254, 156, 146);
		m_colors[2][3] = getColor(253, 104, 89);
		m_colors[2][4] = getColor(253, 61, 41);
		m_colors[2][5] = getColor(246, 27, 4);
		m_colors[2][6] = getColor(209, 22, 3);
		m_colors[2][7] = getColor(177, 21, 5);
		m_colors[2][8] = getColor(130, 16, 4);
		m_colors[2][9] = getColor(89, 11, 3);
		
		m_colors[3][0] = getColor(247, 221, 255);
		m_colors[3][1] = getColor(236, 179, 255);
		m_colors[3][2] = getColor(223, 130, 254);
		m_colors[3][3] = getColor(210, 84, 252);
		m_colors[3][4] = getColor(196,29, 251);
		m_colors[3][5] = getColor(171, 4, 226);
		m_colors[3][6] = getColor(140, 3, 185);
		m_colors[3][7] = getColor(118, 2, 156);
		m_colors[3][8] = getColor(97, 2, 128);
		m_colors[3][9] = getColor(69, 1, 91);
				
		m_colors[4][0] = getColor(221, 223, 255);
		m_colors[4][1] = getColor(179, 183, 255);
		m_colors[4][2] = getColor(153, 158, 255);
		m_colors[4][3] = getColor(112, 119, 254);
		m_colors[4][4] = getColor(70, 79, 252);
		m_colors[4][5] = getColor(18, 29, 252);
		m_colors[4][6] = getColor(4, 14, 222);
		m_colors[4][7] = getColor(3, 12, 189);
		m_colors[4][8] = getColor(2, 9, 142);
		m_colors[4][9] = getColor(0, 0, 90);
		
		m_colors[5][0] = getColor(255, 255, 255);
		m_colors[5][1] = getColor(200, 200, 200);
		m_colors[5][2] = getColor(175, 175, 175);
		m_colors[5][3] = getColor(150, 150, 150);
		m_colors[5][4] = getColor(125, 125, 125);
		m_colors[5][5] = getColor(100, 100, 100);
		m_colors[5][6] = getColor(75, 75, 75);
		m_colors[5][7] = getColor(50, 50, 50);
		m_colors[5][8] = getColor(25, 25, 25);	
		m_colors[5][9] = getColor(0, 0, 0);		
		
		// The dispose listener is registered only when the palette is built, on the active
		// workbench window, or on the first one when none is active (a dialog or pop-up shell).
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow wbw = workbench.getActiveWorkbenchWindow();		
		if (wbw == null) wbw = workbench.getWorkbenchWindows()[0];
		wbw.getShell().addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				for (Color[] c : m_colors)
					for (Color cc : c)
						cc.dispose();	
				m_colors= null;
			}
		});
		
	}
	
	/**
	 * Allocates a new Color on the device of the last paint GC; colors made here are freed only by
	 * the dispose listener in makeColors.
	 */
	protected Color getColor(int r, int g, int b) {
		return new Color(m_gc.getDevice(), r, g, b);
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}

	/**
	 * Cell size example for a 150 by 100 client area on Windows: width (150-1)/10 = 14, height
	 * (100-1)/6 = 16; on Mac or Linux height is (100-3)/6 = 16. Cells start at (2,2), so column 9
	 * starts at x = 2+9*14 = 128.
	 */
	protected void makeColorGrid(GC gc) {
	
		Rectangle rect = getClientArea();
		
		int width = (rect.width - 1)/ COLS;
		int height;
		if (Util.isMac() || Util.isLinux() )
			height = (rect.height-3) / ROWS;
		else
			height = (rect.height-1) / ROWS;
		
		m_gridRectangles.clear();
		
		rect.y = rect.y+2;
		int y = rect.y;
		
		for (int row = 0; row < ROWS; row++) {
			int x = rect.x+2;
			for (int col = 0; col < COLS; col++) {
				Color c = m_colors[row][col];
				gc.setBackground(m_colors[row][col]);
				// The swatch is inset one pixel inside the cell rectangle, leaving the outer pixel
				// of the cell for the hover outline.
				gc.fillRectangle(x+1, y+1, width-2, height-2);
				gc.setForeground(m_disp.getSystemColor(SWT.COLOR_DARK_GRAY));
				gc.drawRectangle( x+1, y+1, width-2, height-2);
				
				// The stored rectangle is the full cell, so hit-testing also covers the border
				// pixel around the swatch.
				m_gridRectangles.add(new Cell(new Rectangle(x, y, width, height), c));
				
				x += width;
			}
			y += height;
		}
		
	}

	@Override
	public Point computeSize(int wHint, int hHint) {
		return computeSize(wHint, hHint, true);
	}
	
	/**
	 * Returns 150 by 100 whatever the hints; the two-argument overload delegates here.
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return new Point(150,100);
	}

	/**
	 * Listeners are called in registration order and duplicates are not filtered, so one added
	 * twice is notified twice.
	 */
	public void addColorChangeListener(IColorChangeListener colorChangeListener) {
		m_colorChangeListeners.add(colorChangeListener);
	}
	
}
