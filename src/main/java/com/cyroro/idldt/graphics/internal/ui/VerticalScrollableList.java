/*
 * Shows a vertically scrolling column of LabelButton items and reports item focus, selection and
 * mouse exit to registered ScrollItemChangedListener objects. addItems builds the items and
 * records the list length that the resize handler uses to size the scroll steps. Hovering an item
 * highlights it through setItemIndex, and a repeating display timer sends exit notices. Every
 * lookup goes from a child of m_c to its Label data and then to that Label's LabelButton data, so
 * every child must follow that chain.
 */
package com.cyroro.idldt.graphics.internal.ui;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ScrollBar;

public class	VerticalScrollableList extends ScrolledComposite {
	Composite m_c;
	ScrolledComposite m_sc;
	protected MouseTrackListener	m_mtl;
	protected ArrayList<ScrollItemChangedListener> m_siChangedListeners = new ArrayList<ScrollItemChangedListener>();
	protected Runnable				m_timer;
	protected int m_focusedItem;
	protected int m_listLength = 1;
	VerticalScrollableList(Composite parent) {
		super(parent, SWT.V_SCROLL);
		m_sc = this;

		m_c = new Composite(this, SWT.NONE);
		GridLayout gl =  new GridLayout(1,false);
		gl.verticalSpacing = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		m_c.setLayout(gl);
		setContent(m_c);

		setExpandHorizontal(true);
		setExpandVertical(true);

		addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				// The minimum size is the content's natural size, so the scrollbar appears once
				// the items are taller than the client area.
				m_sc.setMinSize(m_c.computeSize(SWT.DEFAULT, SWT.DEFAULT));
				Rectangle rect = m_sc.getClientArea();

				GC gc = new GC(m_c);
				int charHeight = gc.stringExtent("").y;
				int page = Math.max(1, rect.height - 40);

				// Scale the scroll steps to the text height of the list
				ScrollBar vbar = getVerticalBar();
				// For a 200-pixel client area, 16-pixel text and 10 items, page is 160 and thumb
				// is min(160, 160) = 160. The increment and thumb then become 40, and the page
				// increment becomes 39.
				int thumb = Math.min(page, m_listLength * charHeight);
				vbar.setIncrement(thumb/4);
				vbar.setThumb(thumb/4);
				// The thumb is read back from the bar, so the page step follows the value the bar
				// actually kept.
				vbar.setPageIncrement(vbar.getThumb()-1);
				gc.dispose();
			}
		});

		m_mtl = new MouseTrackListener() {

			public void mouseEnter(MouseEvent e) {
				// Take focus to get hotkeys
				m_c.getParent().forceFocus();
				Object source = e.getSource();
				Label l;
				// The source is either the item Label or a Composite whose data is that Label, and
				// both lead to the same LabelButton.
				if( source instanceof Label ) {
					l = (Label)source;
				} else {
					l = (Label)((Composite)source).getData();
				}
				LabelButton lb = (LabelButton)l.getData();
				notifyListItemFocusChangeListeners(lb.getLabelText(),lb.getListIndex());
			}

			public void mouseExit(MouseEvent e) {
				// Cancels any pending timer run and then schedules one 3000 ms out, so each exit
				// restarts the countdown to the exit notice.
				m_c.getDisplay().timerExec(-1, m_timer);
				m_c.getDisplay().timerExec(3000, m_timer);
			}

			public void mouseHover(MouseEvent e) {
			}
		};

		m_timer = new Runnable() {
			public void run() {
				Display d = m_c.getDisplay();
				// While the content is visible the timer reschedules itself every 2000 ms, and
				// once it is hidden the timer is cancelled. The exit notice below is still sent on
				// every run.
				if (d != null && !d.isDisposed()) {
					if (m_c.isVisible()) {
						d.timerExec(2000, this);
					} else {
						d.timerExec(-1, this);
					}
				}
				notifyListExitListeners();
			}
		};
		getDisplay().timerExec(1000, m_timer);

		addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				m_c.getDisplay().timerExec(-1, m_timer);
			}

		});

	}

	protected void handleMouseScrolled(MouseEvent e) {
		// Each wheel count moves the view by 4 pixels, so a count of 3 lowers origin.y by 12.
		Point origin = m_sc.getOrigin();
		origin.y -= (e.count * 4);
		System.out.println(origin);
		m_sc.setOrigin(origin);
	}

	protected void addItems(String[] listItems, int horizontalPosition, boolean bFontMenu, 
			boolean bLineWeightMenu, boolean bLineStyleMenu, boolean bArrowStyleMenu) {
		m_listLength = listItems.length;
		int index = 0;
		for (String listItemName : listItems) {

			// Indices start at 0 in creation order, which matches the child order of m_c that
			// setItemIndex and setItemValue rely on.
			LabelButton lb = new LabelButton(index++, m_c, listItemName, m_mtl, horizontalPosition,
					bFontMenu, false, bLineWeightMenu,bLineStyleMenu, bArrowStyleMenu);
			lb.addSelectionListener(new SelectionListener() {
				public void widgetDefaultSelected(SelectionEvent e) {
				}

				public void widgetSelected(SelectionEvent e) {
					handleItemSelected(e);
				}

			});
		}
		// For line style, line weight and arrow menus, every item's first column is widened to
		// match the widest, so the columns line up before the content is laid out again.
		if( bLineStyleMenu || bLineWeightMenu || bArrowStyleMenu ) {
			int maxWidth = 0;
			Control[] kids = m_c.getChildren();
			for(Control kid : kids) {
				Label l = (Label)kid.getData();
				LabelButton lb = (LabelButton)l.getData();
				int w = lb.getColumnOneWidth();
				if( w>maxWidth ) {
					maxWidth = w;
				}
			}
			for(Control kid : kids) {
				Label l = (Label)kid.getData();
				LabelButton lb = (LabelButton)l.getData();
				lb.setColumnOneWidthHint(maxWidth);
			}
			m_c.layout();
		}
	}

	protected void handleItemSelected(SelectionEvent event) {
		LabelButton lb = (LabelButton) event.data;
		notifyListItemSelectedListeners(lb.getLabelText(), lb.getListIndex());

	}

	public void addScrollItemChangedListener(ScrollItemChangedListener scrollItemChangedListener) {
		m_siChangedListeners.add(scrollItemChangedListener);
	}

	public ArrayList<ScrollItemChangedListener> getItemChangedListeners() {
		return m_siChangedListeners;
	}

	protected void notifyListItemFocusChangeListeners(String itemName, int itemIndex)
	{
		// The highlight moves before the listeners hear of the focus change.
		setItemIndex(itemIndex);
		for( ScrollItemChangedListener sicl : m_siChangedListeners ) {
			sicl.itemReceivedFocus(itemName,itemIndex);
			m_focusedItem = itemIndex;
		}
	}

	protected void notifyListItemSelectedListeners(String itemName, int itemIndex)
	{
		for( ScrollItemChangedListener sicl : m_siChangedListeners ) {
			sicl.itemSelected(itemName,itemIndex);
		}
	}

	protected void notifyListExitListeners()
	{
		for( ScrollItemChangedListener sicl : m_siChangedListeners ) {
			sicl.mouseExitedItem();
		}
	}

	public void setFontStyle(int idlStyleValue) {
		Control[] kidControls = m_c.getChildren();
		for(Control kid : kidControls) {
			Label l = (Label)kid.getData();
			LabelButton lb = (LabelButton)l.getData();
			lb.setFontStyle(idlStyleValue);
		}

	}

	public void setItemIndex(int itemIndex) {
		// Any exception is swallowed. An out-of-range itemIndex fails after the old item has
		// already been deselected.
		try {
			// Unhighlights the old item, highlights the new one, then records its index. With
			// m_focusedItem 2 and itemIndex 5, child 2 is cleared and child 5 is selected.
			Control[] kids = m_c.getChildren();
			Control item = kids[m_focusedItem];
			Label l = (Label)item.getData();
			LabelButton lb = (LabelButton)l.getData();
			lb.setSelected(false);
			item = kids[itemIndex];
			l = (Label)item.getData();
			lb = (LabelButton)l.getData();
			lb.setSelected(true);
			m_focusedItem = itemIndex;
		} catch(Exception e ) {

		}
	}

	public void setItemValue(String value) {
		Control[] kids = m_c.getChildren();
		int index = 0;
		for( Control kid : kids ) {
			Label l = (Label)kid.getData();
			LabelButton lb = (LabelButton)l.getData();
			String labelValue = lb.getLabelText();
			// Matches item text without regard to case. The first match is selected, and no match
			// leaves the selection as it was.
			if( labelValue.equalsIgnoreCase(value) ) {
				setItemIndex(index);
				break;
			}
			index ++;
		}

	}

}
