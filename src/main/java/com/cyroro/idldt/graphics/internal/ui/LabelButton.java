/*
 * Builds one selectable row: a white composite holding either a check box or a label, optionally
 * followed by a canvas previewing a line weight, line style or arrow style. The constructor
 * creates the children and then addListeners attaches shared paint, hover and click listeners to
 * them and to the composite. Hover sets m_bSelected, and handlePaint turns that flag into the
 * row's background colour. A press followed by a release inside the row calls every registered
 * SelectionListener with a SelectionEvent whose data is this row. setFontStyle, setSelected and
 * setEnabled change the row after it has been built.
 */
package com.cyroro.idldt.graphics.internal.ui;

import com.cyroro.idldt.graphics.actions.OutlineOptionsAction;

import java.util.ArrayList;

import org.eclipse.jface.util.Util;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

public class LabelButton {

    protected Label                     m_label;
    protected Button                    m_checkBox;
    protected LineWeightCanvas          m_lineWeightCanvas;
    protected LineStyleCanvas           m_lineStyleCanvas;
    protected ArrowStyleCanvas          m_arrowStyleCanvas;
    /**
     * Highlight flag read by handlePaint; for label rows it is also the value getSelected reports,
     * while check-box rows keep their checked state in the button.
     */
    protected boolean                   m_bSelected        = false;
    protected Composite                 m_top;
    /**
     * Passed to the style canvases as the entry they draw, and returned by getListIndex.
     */
    protected int                       m_listIndex;
    protected ArrayList<SelectionListener> m_selectionListeners = new ArrayList<SelectionListener>();
    /**
     * Set by a press on any widget carrying the mouse adapter and cleared on every release, so a
     * release only notifies when a press reached this row first.
     */
    protected boolean                   m_bMouseDown       = false;
    /**
     * Font created and owned by this row; it is disposed when the label is disposed or when
     * setFontStyle replaces it.
     */
    protected Font                      m_customFont       = null;

    public LabelButton(int listIndex,
                       Composite parent,
                       String labelText,
                       MouseTrackListener mtl,
                       int horizontalPosition,
                       boolean bFontMenu,
                       boolean bCheckBox,
                       boolean bLineWeightMenu,
                       boolean bLineStyleMenu,
                       boolean bArrowStyleMenu)
    {
        m_top = new Composite(parent, SWT.NONE);
        m_top.setBackground(m_top.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        // INHERIT_FORCE makes every child draw with the composite's background, so the highlight
        // colour fills the whole row.
        m_top.setBackgroundMode(SWT.INHERIT_FORCE);
        m_listIndex = listIndex;

        int numCols = 1;
        // A second column is needed only when a preview canvas sits beside the label.
        if (bLineWeightMenu || bLineStyleMenu || bArrowStyleMenu) {
            numCols = 2;
        }

        m_top.setLayout(getTopGridLayout(numCols));
        m_top.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true));

        if (bCheckBox) {
            createCheckBox(labelText, horizontalPosition);    
        }
        else {
            createLabel(labelText, horizontalPosition, bFontMenu, bLineWeightMenu, bLineStyleMenu, bArrowStyleMenu);
        }
        // Must run after the children are created, because addListeners wires only the fields that
        // are non-null.
        addListeners(mtl);
    }

    protected void setColumnOneWidthHint(int wHint) {
        Control[] kids = m_top.getChildren();
        // Only rows with a second column are changed; the first child is the label, whose GridData
        // is set in createLabel, and the hint applies at the next layout.
        if (kids.length > 1) {
            GridData gld = (GridData)kids[0].getLayoutData();
            gld.widthHint = wHint;
        }
    }
    
    protected int getColumnOneWidth() {
        Control[] kids = m_top.getChildren();
        // Returns the first child's preferred width plus 2 pixels; for example, a label preferring
        // 48 pixels reports 50.
        return kids[0].computeSize(SWT.DEFAULT, SWT.DEFAULT).x + 2;
    }
    
    protected GridLayout getTopGridLayout(int numCols) {
        GridLayout layout = new GridLayout(numCols, false);
        // Only the vertical margin differs from the GridLayout defaults.
        layout.marginHeight = 4;
        return layout;
    }

    protected void createCheckBox(String labelText, int horizontalPosition) {
        m_checkBox = new Button(m_top, SWT.CHECK);
        m_checkBox.setText(labelText);
        // Storing the row as widget data lets code holding only the widget reach this object.
        m_checkBox.setData(this);
        m_checkBox.setSelection(false);

        GridData gd = new GridData(horizontalPosition, SWT.BEGINNING, true, true);
        gd.horizontalIndent = 10;
        m_checkBox.setLayoutData(gd);

        m_top.setData(this);

        m_checkBox.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            public void widgetSelected(SelectionEvent e) {
                // A click on the box itself arrives here rather than through the mouse adapter,
                // which is not attached to the check box. The row is highlighted and notified with
                // null, so the button is reported as 1.
                m_bSelected = true;
                handlePaint();
                notifySelectionListeners(null);
            }
        });
    }

    protected void createLabel(String labelText, 
                               int horizontalPosition, 
                               boolean bFontMenu, 
                               boolean bLineWeightMenu, 
                               boolean bLineStyleMenu, 
                               boolean bArrowStyleMenu)
    {
        // horizontalPosition is used both as the Label style and as the GridData alignment, so it
        // must be a constant valid for both, such as SWT.LEFT.
        m_label = new Label(m_top, horizontalPosition);
        GridData gd = new GridData(horizontalPosition, SWT.BEGINNING, true, true);
        gd.horizontalIndent = 10;

        // Style and arrow rows show a blank label with a 1-pixel indent so that the canvas carries
        // the visual. Weight rows keep their text beside the canvas.
        if (!bLineStyleMenu && !bArrowStyleMenu) {
            m_label.setText(labelText);
        }
        else {
            m_label.setText("");
            gd.horizontalIndent = 1;
        }
        m_label.setLayoutData(gd);

        m_label.setData(this);

        if (bLineWeightMenu) {
            createLineWeightExample(labelText);
        }
        if (bLineStyleMenu) {
            createLineStyleExample();
        }
        if (bArrowStyleMenu) {
            createArrowStyleExample();
        }

        if (bFontMenu) {
            // Font rows render their text in the font named by labelText, renaming only the first
            // FontData entry. The dispose listener frees the font, since SWT fonts hold system
            // resources that must be disposed explicitly.
            Font font = m_label.getFont();
            FontData[] fontData = font.getFontData();
            fontData[0].setName(labelText);
            m_customFont = new Font(m_label.getDisplay(), fontData);
            m_label.setFont(m_customFont);
            m_label.setToolTipText(labelText);
            m_label.getParent().setToolTipText(labelText);
            m_label.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    m_customFont.dispose();
                }
            }); 
        }

        // For label rows the composite's data is the label, whereas for check-box rows it is the
        // row itself.
        m_top.setData(m_label);
    }

    private void createLineStyleExample() {
        m_lineStyleCanvas = new LineStyleCanvas(m_top, SWT.NONE, m_listIndex);
        m_lineStyleCanvas.setData(this);

        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        m_lineStyleCanvas.setLayoutData(gd);
    }

    private void createArrowStyleExample() {
        m_arrowStyleCanvas = new ArrowStyleCanvas(m_top, SWT.NONE, m_listIndex);
        m_arrowStyleCanvas.setData(this);

        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        m_arrowStyleCanvas.setLayoutData(gd);
    }

    private void createLineWeightExample(String labelText) {
        // labelText must reduce to an integer after removePtFromName, or parseInt throws
        // NumberFormatException.
        String strWeight = OutlineOptionsAction.removePtFromName(labelText);
        m_lineWeightCanvas = new LineWeightCanvas(m_top, SWT.NONE, Integer.parseInt(strWeight));
        m_lineWeightCanvas.setData(this);

        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        m_lineWeightCanvas.setLayoutData(gd);
    }

    protected PaintListener getPaintListener() {
        // One listener instance is shared by every child, and each paint reapplies the background
        // for the current m_bSelected.
        return new PaintListener() {
            public void paintControl(PaintEvent e) {
                handlePaint();
            }
        };
    }

    protected MouseTrackListener getMouseTrackListener() {
        return new MouseTrackListener() {
            // Entering or hovering highlights the row, and exiting clears the highlight. The
            // listener is also on the composite, so the margins react too.
            public void mouseEnter(MouseEvent e) {
                m_bSelected = true;
                handlePaint();
            }

            public void mouseExit(MouseEvent e) {
                m_bSelected = false;
                handlePaint();
            }

            public void mouseHover(MouseEvent e) {
                m_bSelected = true;
                handlePaint();
            }
        };
    }

    protected MouseAdapter getMouseAdapter() {
        return new MouseAdapter() {
            public void mouseDown(MouseEvent e) {
                m_bMouseDown = true;
            }

            public void mouseUp(MouseEvent e) {
                if (m_bMouseDown) {
                    // Construct the 'test' bounds, and then set the location to 0,0
                    // for verifying against the passed in mouse point
                    Rectangle b = m_top.getBounds();
                    // Event coordinates are relative to the widget that received the release. For
                    // example, bounds (0,40,200,24) become (0,0,200,24), and a release at (15,10)
                    // counts as inside.
                    b.x = 0;
                    b.y = 0;
                    Point pt = new Point(e.x, e.y);
                    if (b.contains(pt)) {
                        // Label rows pass the mouse event so its button is used. Check-box rows
                        // reached through the composite toggle the box themselves, then notify
                        // with null.
                        if (m_label != null) {
                            notifySelectionListeners(e);    
                        }
                        else  {
                            m_checkBox.setSelection(!m_checkBox.getSelection());
                            notifySelectionListeners(null);
                        }
                    }
                }
                // Cleared whether or not the release was inside, so a later release without a new
                // press does nothing.
                m_bMouseDown = false;
            }
        };
    }

    protected void addListeners(MouseTrackListener trackListener) {
        PaintListener pl = getPaintListener();
        if (m_label != null)            m_label.addPaintListener(pl);
        if (m_lineWeightCanvas != null) m_lineWeightCanvas.addPaintListener(pl);
        if (m_lineStyleCanvas != null)  m_lineStyleCanvas.addPaintListener(pl);
        if (m_arrowStyleCanvas != null) m_arrowStyleCanvas.addPaintListener(pl);
        if (m_checkBox != null)         m_checkBox.addPaintListener(pl);

        MouseTrackListener mtl = getMouseTrackListener();
        if (m_label != null)            m_label.addMouseTrackListener(mtl);
        if (m_checkBox != null)         m_checkBox.addMouseTrackListener(mtl);
        if (m_lineWeightCanvas != null) m_lineWeightCanvas.addMouseTrackListener(mtl);
        if (m_lineStyleCanvas != null)  m_lineStyleCanvas.addMouseTrackListener(mtl);
        if (m_arrowStyleCanvas != null) m_arrowStyleCanvas.addMouseTrackListener(mtl);
        // The composite gets the same listener so that hovering over the margins also highlights.
        m_top.addMouseTrackListener(mtl);

        MouseAdapter ma = getMouseAdapter();
        if (m_label != null)            m_label.addMouseListener(ma);
        if (m_lineWeightCanvas != null) m_lineWeightCanvas.addMouseListener(ma);
        if (m_lineStyleCanvas != null)  m_lineStyleCanvas.addMouseListener(ma);
        if (m_arrowStyleCanvas != null) m_arrowStyleCanvas.addMouseListener(ma);
        m_top.addMouseListener(ma);

        if (trackListener != null) {
            // The caller's listener is attached only to the composite, not to the children.
            m_top.addMouseTrackListener(trackListener);
        }
    }

    protected void handlePaint() {
        if (m_bSelected) {
            m_top.setBackground(m_top.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
        }
        else {
            m_top.setBackground(m_top.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        }
    }

    public Label getLabel() {
        return m_label;
    }

    public Composite getTop() {
        return m_top;
    }

    public String getLabelText() {
        return m_label.getText();
    }

    public int getListIndex() {
        return m_listIndex;
    }

    public void addSelectionListener(SelectionListener l) {
        m_selectionListeners.add(l);
    }

    protected void notifySelectionListeners(MouseEvent me) {
        for (SelectionListener l : m_selectionListeners) {
            // A fresh Event is built for each listener. Its widget is the label, or the check box
            // when there is no label, and its button comes from the mouse event or defaults to 1.
            // The data is this row, which the SelectionEvent constructor copies.
            Event e = new Event();
            if (m_label != null) {
                e.widget = m_label;
            }
            else {
                e.widget = m_checkBox;
            }
            if (me != null) {
                e.button = me.button;
            }
            else {
                e.button = 1;
            }
            e.data = this;
            SelectionEvent se = new SelectionEvent(e);
            l.widgetSelected(se);
        }
    }

    // Set the font style for this menu's text.
    public void setFontStyle(int idlStyleValue) {
        Font font = m_label.getFont();
        // Font data is read from the label's current font before the old custom font is disposed,
        // so a font-menu row keeps its font name and only changes style.
        FontData[] fontData = font.getFontData();
        fontData[0].setStyle(idlStyle2SwtStyle(idlStyleValue));
        if (m_customFont != null) {
            m_customFont.dispose();
        } else {
            // A row made without the font menu has no dispose listener for its custom font yet.
            m_label.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    m_customFont.dispose();
                }
            });
        }
        m_customFont = new Font(m_label.getDisplay(), fontData);
        m_label.setFont(m_customFont);
        // Relayout is needed because bold or italic text changes the label's preferred size.
        m_top.layout(true);
    }

    protected int idlStyle2SwtStyle(int ndx) {
        int style;
        // Values 1, 2 and 3 map to bold, italic and bold-italic; 0 and any other value, such as 5,
        // give SWT.NORMAL.
        switch (ndx) {
            case 1:
                style = SWT.BOLD;
                break;
            case 2:
                style = SWT.ITALIC;
                break;
            case 3:
                style = SWT.BOLD | SWT.ITALIC;
                break;
            case 0:
            default:
                style = SWT.NORMAL;
                break;
        }
        return style;
    }

    public void setSelected(boolean bSelected) {
        // For check-box rows the value goes to the button and the highlight is cleared. For label
        // rows the flag serves as both selection and highlight.
        if (m_checkBox != null) {
            m_checkBox.setSelection(bSelected);
            m_bSelected = false;
        }
        else {
            m_bSelected = bSelected;
        }
        handlePaint();
    }

    public boolean getSelected() {
        // Mirrors setSelected: a check-box row reports its checked state, and a label row reports
        // m_bSelected.
        if (m_checkBox != null) {
            return m_checkBox.getSelection();
        }
        else {
            return m_bSelected;
        }
    }

    public void setEnabled(boolean bEnabled) {
        // Set the parent to the appropriate enabled state.
        m_top.setEnabled(bEnabled);

        // Only the label or the check box is set explicitly; the preview canvases are not changed
        // here.
        if (m_label != null) {
            setLabelEnabled(m_label, bEnabled);
        }
        else {
            setCheckBoxEnabled(m_checkBox, bEnabled);
        }
    }

    protected void setLabelEnabled(Label label, boolean enabled) {
        // Set the label to the appropriate enabled state.
        label.setEnabled(enabled);

        // The text disable call does not change the color of the text for OSX, so set it manually.
        if (Util.isMac()) {
            if (enabled) {
                label.setForeground(label.getDisplay().getSystemColor(SWT.COLOR_BLACK));
            }
            else {
                label.setForeground(label.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));                
            }
        }
    }
    
    protected void setCheckBoxEnabled(Button checkBox, boolean enabled) {
        // Set the check box to the appropriate enabled state.
        checkBox.setEnabled(enabled);

        // Same Mac-specific colouring as setLabelEnabled, applied to the check box text.
        if (Util.isMac()) {
            if (enabled) {
                checkBox.setForeground(checkBox.getDisplay().getSystemColor(SWT.COLOR_BLACK));
            }
            else {
                checkBox.setForeground(checkBox.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));                
            }
        }
    }
}
