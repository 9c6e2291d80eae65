package com.cyroro.idldt.graphics.internal.ui;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Custom Slider widget.
 */
public class CustomSlider extends Canvas implements PaintListener, ISlider {

	protected int m_sliderPos = 100;
	protected int m_sliderMin = 0;
	protected int m_sliderMax = 100;
	protected int m_pageIncrement = 1;

	protected Color m_darkGreen;
	protected Color m_yellow;

	protected CustomSlider m_thisSlider;
	protected int halfSymWidth = 4;
	protected int halfSymHeight = 6;
	protected int margin = halfSymWidth + 1;

	protected boolean m_bHover = false;
	protected boolean m_bDragging = false; 
	protected Vector<Listener> m_selectionListeners = new Vector<Listener>();

	/**
	 * Constructor for Custom Slider.
	 * @param parent Composite that will contain this widget.
	 * @param style int style for this widget.
	 */
	public CustomSlider(Composite parent, int style) {
		// Every mouse event calls redraw, so double buffering keeps the repaint from flickering.
		super(parent, style | SWT.DOUBLE_BUFFERED);
		addPaintListener(this);
		// These colors belong to this widget and are released when it is disposed. A parent's
		// dispose does not call dispose() on its children, so a Dispose listener releases them.
		m_darkGreen = new Color(parent.getDisplay(), 33, 184, 31);
		m_yellow = new Color(parent.getDisplay(), 249, 180, 53);
		m_thisSlider = this;
		addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				m_darkGreen.dispose();
				m_yellow.dispose();
			}
		});
		SliderMouseListener listener = new SliderMouseListener();
		addListener(SWT.MouseDown, listener);
		addListener(SWT.MouseUp, listener);
		addListener(SWT.MouseMove, listener);
		addListener(SWT.MouseExit, listener);
	}

	/**
	 * 
	 * @see org.eclipse.swt.widgets.Widget#dispose()
	 */
	public void dispose() {
		super.dispose();
		m_darkGreen.dispose();
		m_yellow.dispose();
	}
	
	public boolean isEventOnLine(int x, int y) {
		Rectangle r = getClientArea();
		int h = r.height;
		// Accepts points within 9 px of the vertical center. Example: height 20 gives ymid 10, so
		// y from 1 to 19 hits.
		int ymid = h/2;
		/* some wiggle room */
		if (margin <= x && x <= r.width - margin && Math.abs(y - ymid) < 10) {
			return true;
		}
		return false;
	}
	
	/**
	 * 
	 * @see org.eclipse.swt.events.PaintListener#paintControl(PaintEvent)
	 */
	public void paintControl(PaintEvent e) {
		Rectangle r = getClientArea();
		int y = r.height/2;
		// draw the the background line
		GC gc = e.gc;
		gc.setAntialias(SWT.ON);
		gc.setLineCap(SWT.CAP_ROUND);
		gc.setLineWidth(1);
		gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
		gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		// A dark line at the center with three lighter lines below it forms the groove.
		gc.drawLine(margin, y, r.width - margin, y);
		gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		y++;
		gc.drawLine(margin, y, r.width - margin, y);
		y++;
		gc.drawLine(margin, y, r.width - margin, y);
		y++;
		gc.drawLine(margin, y, r.width - margin, y);
		// draw the knob
		paintKnob(gc, r.width, r.height);
	}
	
	protected void paintKnob(GC gc, int width, int height) {
		// Example: pos 50, max 100, min 0 gives 0.5. With width 110 and margin 5, cx = 5 + 100 *
		// 0.5 = 55.
		float sliderPct = (m_sliderPos - m_sliderMin) / (float)(m_sliderMax - m_sliderMin);
		int cx = (int) (margin + (width - 2*margin) * sliderPct);
		int cy = height/2;

		gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
		gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		// Pentagon pointing down: a rectangle with a tip 4 px below its bottom. The Path is a
		// native resource, disposed at the end.
		Path path = new Path(gc.getDevice());
		path.moveTo(cx - halfSymWidth, cy - halfSymHeight);
		path.lineTo(cx + halfSymWidth, cy - halfSymHeight);
		path.lineTo(cx + halfSymWidth, cy + halfSymHeight);
		path.lineTo(cx, cy + halfSymHeight + 4);
		path.lineTo(cx - halfSymWidth, cy + halfSymHeight);
		path.lineTo(cx - halfSymWidth, cy - halfSymHeight);
		gc.fillPath(path);
 
		Color c = getKnobColor();
		gc.setBackground(c);
		Rectangle rect = new Rectangle(cx - halfSymWidth + 1, cy - halfSymHeight + 1,
				halfSymWidth * 2 - 1, 3);
		gc.fillRectangle(rect);

		gc.setForeground(c);
		gc.setLineWidth(1);
		int bot = cy + halfSymHeight + 4;
		// Three pairs of lines, each starting 1 px higher, fill the tip in the knob color.
		gc.drawLine(cx, bot, cx - halfSymWidth + 1, cy + halfSymHeight);
		gc.drawLine(cx, bot, cx + halfSymWidth - 1, cy + halfSymHeight);
		bot--;
		gc.drawLine(cx, bot, cx - halfSymWidth + 1, cy + halfSymHeight);
		gc.drawLine(cx, bot, cx + halfSymWidth - 1, cy + halfSymHeight);
		bot--;
		gc.drawLine(cx, bot, cx - halfSymWidth + 1, cy + halfSymHeight);
		gc.drawLine(cx, bot, cx + halfSymWidth - 1, cy + halfSymHeight);

		// draw the outline of the knob
		gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
		// The outline is drawn last so it sits over the colored fill.
		gc.drawPath(path);
		path.dispose();
	}

	private Color getKnobColor() {
		if (m_bHover) {
			return m_yellow;
		}
		return m_darkGreen;
	}

	public void setHover(boolean b) {
		m_bHover = b;
	}
	
	public void setDragging(boolean b) {
		m_bDragging = b;
	}

	/**
	 * Moves one page increment toward the click, clamped to min and max. It always returns true,
	 * even when clamping leaves the value unchanged.
	 */
	protected boolean page(int xPix) {
		// assert: xPix is not over knob
		// we do page based on where the event occurs, not where the knob currently is
		Rectangle r = getClientArea();
		int minPix = margin;
		int maxPix = r.width - margin;
		float sliderPct = (xPix - minPix) / (float) (maxPix - minPix);
		int pos = m_sliderMin + (int) (sliderPct * (m_sliderMax - m_sliderMin) );
		if (pos > m_sliderPos) {
			m_sliderPos = Math.min(m_sliderMax, m_sliderPos + m_pageIncrement);
		} else {
			m_sliderPos = Math.max(m_sliderMin, m_sliderPos - m_pageIncrement);
		}
		return true;
	}

	/**
	 * Returns false when the clamped value is unchanged, so no selection event fires for moves
	 * within one step.
	 */
	protected boolean setDragPosition(int dragPix) {
		Rectangle r = getClientArea();
		int minPix = margin;
		int maxPix = r.width - margin;
		float sliderPct = (dragPix - minPix) / (float) (maxPix - minPix);
		int oldSlidePosition = m_sliderPos;
		int newSlidePosition = m_sliderMin + (int) (sliderPct * (m_sliderMax - m_sliderMin));
		newSlidePosition = Math.max(newSlidePosition, m_sliderMin);
		newSlidePosition = Math.min(newSlidePosition, m_sliderMax);
		if (oldSlidePosition == newSlidePosition) {
			return false;
		}
		m_sliderPos = newSlidePosition;
		return true;
	}

	void notifySelectionListeners() {
		// asyncExec runs after this event returns, and the widget may be disposed by then, hence
		// the check. The events carry x and y of 0. A copy of the list is walked, so a listener
		// may remove itself.
		getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (m_thisSlider.isDisposed()) return;
				for (Listener l: new Vector<Listener>(m_selectionListeners)) {
					Event event = new Event();
					event.type = SWT.Selection;
					event.x = 0;
					event.y = 0;
					l.handleEvent(event);
				}
			}
		});
	}
	
	public boolean isDragging() {
		return m_bDragging;
	}

	public Rectangle getKnobBounds() {
		Rectangle r = getClientArea();
		float sliderPct = (m_sliderPos - m_sliderMin) / (float)(m_sliderMax - m_sliderMin);
		int cx = (int) (margin + (r.width - 2*margin) * sliderPct);
		int cy = r.height/2;
		// Covers only the rectangular body. The 4 px tip below it does not count as a hit on the
		// knob.
		return new Rectangle(cx - halfSymWidth, cy - halfSymHeight, halfSymWidth * 2, halfSymHeight * 2);
	}

	public int getPosition() {
		return m_sliderPos;
	}

	/**
	 * Neither clamps to min and max nor notifies selection listeners.
	 */
	public void setPosition(int pos) {
		m_sliderPos = pos;
		redraw(); //TODO: should be smarter about this area
	}

	/**
	 * Set the min value for this widget.
	 * @param min int minimum value.
	 * 
	 * @see org.eclipse.swt.widgets.Slider#setMinimum(int)  
	 */
	public void setMinimum(int min) {
		m_sliderMin = min;
	}

	/**
	 * Set the max value for this widget.
	 * @param max int maximum value.
	 * 
	 * @see org.eclipse.swt.widgets.Slider#setMaximum(int) 
	 */
	public void setMaximum(int max) {
		m_sliderMax = max;
	}

	/**
	 * @param inc int slider increment.
	 * 
	 * @see org.eclipse.swt.widgets.Slider#setIncrement(int)
	 */
	public void setIncrement(int inc) {
	}

	/**
	 * @param pageInc int page increment
	 * 
	 * @see org.eclipse.swt.widgets.Slider#setPageIncrement(int)
	 */
	public void setPageIncrement(int pageInc) {
		m_pageIncrement = pageInc;
	}

	/**
	 * A Canvas never sends Selection itself, so Selection listeners are also kept here for
	 * notifySelectionListeners.
	 */
	public void addListener(int eventType, Listener listener) {
		super.addListener(eventType, listener);
		if (eventType == SWT.Selection) {
			m_selectionListeners.add(listener);
		}
	}

	public void removeListener(int eventType, Listener listener) {
		super.removeListener(eventType, listener);
		if (eventType == SWT.Selection) {
			m_selectionListeners.remove(listener);
		}
	}
	
	/**
	 * @return int slider value.
	 * 
	 * @see org.eclipse.swt.widgets.Slider#getSelection()
	 */
	public int getSelection() {
		return getPosition();
	}

	/**
	 * @param sliderValue value to set for this slider.
	 * 
	 * @see org.eclipse.swt.widgets.Slider#setSelection(int)
	 */
	public void setSelection(int sliderValue) {
		setPosition(sliderValue);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Control#computeSize(int, int, boolean)
	 */
	public Point computeSize(int wHint, int hHintIn, boolean changed) {
		int hHint;
		if (hHintIn == SWT.DEFAULT) {
			// Default height: 6 * 2 + 8 = 20 px, room for the knob and its tip.
			hHint = halfSymHeight*2 + 8;
		} else {
			hHint = hHintIn;
		}
		return super.computeSize(wHint, hHint, changed);
	}

	
	/**
	 * A press on the knob starts a drag. A press and a release both on the line, off the knob,
	 * page instead. Leaving the widget cancels a pending page.
	 */
	class SliderMouseListener implements Listener
	{
	    protected boolean m_bDownOnLine = false;
		@Override
		public void handleEvent(Event event) {
			boolean bValueChanged = false;
			// Bounds are taken before a drag moves the knob, so hover reflects the old position.
			Rectangle knobBounds = m_thisSlider.getKnobBounds();
			boolean bInKnob = knobBounds.contains(event.x, event.y);
			boolean bEventOnLine = m_thisSlider.isEventOnLine(event.x, event.y);
			switch (event.type) {
			case SWT.MouseDown:
				if (bInKnob) {
					m_thisSlider.setDragging(true);
				} else if (bEventOnLine) {
					m_bDownOnLine = true;
				}
				break;
			case SWT.MouseUp:
				m_thisSlider.setDragging(false);
				if (bEventOnLine && m_bDownOnLine) {
					bValueChanged = m_thisSlider.page(event.x);
				}
				m_bDownOnLine = false;
				break;
			case SWT.MouseMove:
				if (m_thisSlider.isDisposed() ||
						! m_thisSlider.isVisible()) {
					// stop dragging once the slider is gone or hidden
					m_thisSlider.setDragging(false);
				}
				if (m_thisSlider.isDragging()) {
					bValueChanged = m_thisSlider.setDragPosition(event.x);
				}
				break;
			case SWT.MouseExit:
				m_bDownOnLine = false;
				break;
			default:
				break;
			}
			// Hover stays on during a drag even when the pointer leaves the knob.
			if (bInKnob || 
					m_thisSlider.isDragging()) {
				m_thisSlider.setHover(true);
			} else {
				m_thisSlider.setHover(false);
			}
			m_thisSlider.redraw();
			if (bValueChanged) {
				notifySelectionListeners();
			}
		}
	}
}
