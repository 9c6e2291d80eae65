/*
 * Draws up to 27 symbol previews in a 6-by-5 grid sized to the client area, and reports hover and
 * click on a cell to the registered ScrollItemChangedListener objects by the cell's symbol index.
 * Each paint rebuilds m_gridRectangles, and the mouse handlers hit-test that list, so no cell can
 * be hovered or clicked before the first paint. Moving over a cell draws a red outline straight
 * onto the control and fires itemReceivedFocus. A press and release on the same cell fires
 * itemSelected. Both events carry an empty item name.
 */
package com.cyroro.idldt.graphics.actions;

import com.cyroro.idldt.graphics.internal.ui.ScrollItemChangedListener;

import java.util.ArrayList;

import org.eclipse.jface.util.Util;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class SymbolGridCanvas extends Canvas {
	int ROWS = 6;
	int COLS = 5;

	/**
	 * Highest symbol index drawn: the loop test itemIndex <= nSyms covers 0 through 26 inclusive,
	 * so rows 0 to 4 hold indices 0 to 24 and the last row holds only 25 and 26.
	 */
	private int nSyms = 26;
	protected ArrayList<ScrollItemChangedListener> m_symbolChangeListeners = new ArrayList<ScrollItemChangedListener>();
	
	Display m_disp = getDisplay();

	static Color[][] m_colors = null;

	// gc of the most recent paint event, used by getColor
	GC m_gc;
	
	/**
	 * Constructor for SymbolGridCanvas.
	 * 
	 * @param parent
	 * @param style
	 */
	public SymbolGridCanvas(Composite parent, int style) {
		super(parent, style);
		
		setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		yellow = parent.getDisplay().getSystemColor(SWT.COLOR_YELLOW); 

		this.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				m_gc = e.gc;
				paintSymbolGrid(e.gc);
			}
		});

		this.addMouseMoveListener(new MouseMoveListener() {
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
	 * A click counts only when press and release land on the same cell object; a release outside
	 * the grid or on another cell clears the pending press without notifying. Cells are compared
	 * by reference and each paint recreates them, so a repaint between press and release also
	 * drops the click.
	 */
	protected void handleMouseSelect(Event event) {
		if (event.type == SWT.MouseDown) {
			m_mouseDownCell = getMouseCell(event.x, event.y);
		} else if (event.type == SWT.MouseUp) {
			if (m_mouseDownCell != null) {
				SymCell mouseUpCell = getMouseCell(event.x, event.y);
				if (mouseUpCell == m_mouseDownCell) {
					handleSymbolChange(mouseUpCell.symIndex);
				}
				m_mouseDownCell = null;
			}
		}
	}

	protected void handleMouseMove(MouseEvent e) {
		SymCell cell = getMouseCell(e.x, e.y);
		// A pointer over a gap or outside the grid leaves the last outline in place and sends
		// nothing.
		if (cell == null){
			return;
		}
		// A temporary GC draws outside the paint cycle; the previous focus outline is overdrawn in
		// white first, and focus is reported on every move inside a cell, not only when the cell
		// changes.
		GC gc = new GC (this);
		if (m_lastFocusCell != null){
			gc.setForeground(m_disp.getSystemColor(SWT.COLOR_WHITE));
			gc.drawRectangle(m_lastFocusCell.rect);
		}
		gc.setForeground(m_disp.getSystemColor(SWT.COLOR_RED));
		gc.drawRectangle(cell.rect);
		m_lastFocusCell = cell;
		handleTempSymbolChange(cell.symIndex);
		gc.dispose();
	}
	
	private void handleTempSymbolChange(int itemIndex){
		for (ScrollItemChangedListener sicl : m_symbolChangeListeners){
			sicl.itemReceivedFocus("", itemIndex);
		}
	}
	
	private void handleSymbolChange(int itemIndex){
		for (ScrollItemChangedListener sicl : m_symbolChangeListeners){
			sicl.itemSelected("", itemIndex);
		}
	}
	
	/**
	 * Linear search; the first cell whose rectangle contains the point wins, and the result is
	 * null while the list is still empty.
	 */
	private SymCell getMouseCell(int x, int y) {
		Point p = new Point(x, y);
		for (SymCell c : m_gridRectangles){
			if (c.rect.contains(p)){
				return c;
			}
		}
		return null;
	}

	private ArrayList<SymCell> m_gridRectangles = new ArrayList<SymCell>();
	private SymCell m_lastFocusCell;

	private SymCell m_mouseDownCell;
	
	/**
	 * Only usable after a paint, since m_gc is null until then; each call creates a new Color.
	 */
	protected Color getColor(int r, int g, int b) {
		return new Color(m_gc.getDevice(), r, g, b);
	}

	public void dispose() {
		super.dispose();
	}

	public static Color yellow;
	
	protected void paintSymbolGrid(GC gc) {
		Rectangle rect = getClientArea();

		// Example at the 125 by 125 size from computeSize on Windows: width 125/5-1 = 24 and
		// height (125-1)/6-1 = 19. On Mac or Linux the height is (125-3)/6-1 = 19.
		int width = (rect.width / COLS) - 1;

		if (Util.isMac() || Util.isLinux()) {
			rect.height -= 3;
		} else {
			rect.height -= 1;
		}

		int height = (rect.height / ROWS) - 1;

		m_gridRectangles.clear();
		// A 2-pixel margin from the top-left of the client area; x restarts at the margin on each
		// row.
		int y = rect.y + 2;
		int itemIndex = 0;

		// save the graphics context's original matrix
		Transform origTransform = new Transform(gc.getDevice());
		// The transform is captured before any cell is drawn so it can be put back after each one.
		gc.getTransform(origTransform);

		for (int row = 0; row < ROWS; row++) {
			int x = rect.x + 2;
			for (int col = 0; col < COLS; col++) {
				// Once itemIndex passes nSyms, the remaining slots get no cell and no outline, and
				// x stops advancing.
				if (itemIndex <= nSyms) {
					gc.setForeground(m_disp.getSystemColor (SWT.COLOR_DARK_GRAY));
					// The gray frame is inset one pixel inside the cell rectangle, so the red or
					// white hover outline drawn on the full rectangle does not overwrite it.
					gc.drawRectangle(x + 1, y + 1, width - 2, height - 2);
					SymCell symCell = new SymCell(new Rectangle(x, y, width, height), itemIndex++);
					m_gridRectangles.add(symCell);
					symCell.paintSymbolExample(gc);
					
					//reset the original transform to the context before drawing an item in the grid, so that the next item is drawn
					//using the original matrix, in a new location designated by changing x.
					//if the original transform isn't reset, then the next cell will draw an item whose location is impacted by the item being translated in the previous cell
					gc.setTransform(origTransform);

					x += width;
				}
			}
			y += height;
		}

		// Transform holds a native resource, so it is disposed once the grid is done.
		origTransform.dispose();
	}

	/**
	 * @see Control#computeSize(int, int)
	 */
	public Point computeSize(int wHint, int hHint) {
		return computeSize(wHint, hHint, true);
	}

	/**
	 * @see Control#computeSize(int, int, boolean)
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// Always 125 by 125, ignoring both hints and the changed flag.
		return new Point(125, 125);
	}

	public void addScrollItemChangedListener(
			ScrollItemChangedListener scrollItemChangedListener) {
		// No duplicate check and no removal method; a listener added twice is notified twice.
		m_symbolChangeListeners.add(scrollItemChangedListener);
	}
}
