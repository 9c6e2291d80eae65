/*
 * Provides a toolbar drop-down action that pops up an on-top shell holding a color grid, a "more
 * colors" button and, when a subclass adds it, a transparency slider, and applies the chosen
 * values to each selected PropertySource. Running the action builds the shell on first use,
 * snapshots the current color and alpha values, then shows the shell under its toolbar item.
 * Hovering colors or moving the slider previews values with setPropertyValue, while committing
 * calls setPropertyValue2 with the snapshot as the original value and then re-snapshots. A display
 * timer and a UI job hide the shell once the pointer leaves it and its cascades, and hiding
 * restores the latest snapshot, which undoes any uncommitted preview.
 */
package com.cyroro.idldt.graphics.actions;

import com.cyroro.idldt.graphics.internal.ui.IColorChangeListener;
import com.cyroro.idldt.graphics.internal.ui.LabelButton;
import com.cyroro.idldt.graphics.internal.ui.LabelCascade;
import com.cyroro.idldt.graphics.internal.ui.LabelSlider;
import com.cyroro.idldt.graphics.messages.Messages;
import com.cyroro.idldt.graphics.properties.Property;
import com.cyroro.idldt.graphics.properties.PropertyCollector;
import com.cyroro.idldt.graphics.properties.PropertySource;
import com.cyroro.idldt.graphics.viseditor.EGDetachedWindow;

import java.util.ArrayList;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.internal.ui.viewers.AsynchronousSchedulingRuleFactory;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.Util;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.progress.UIJob;

abstract public class BasePropertyAction extends Action implements IColorChangeListener {
    /**
     * Milliseconds between the display-timer ticks that check whether the pop-up should close.
     */
    public static final int CHECK_MOUSE_INTERVAL = 1000;
    protected PropertyCollector m_propCollector;
    protected ToolBar m_toolBar;
    protected PossibleHideMenuJob m_possHideJob = new PossibleHideMenuJob();
    /**
     * Created lazily by the first run() and reused for every later showing, so null means the
     * pop-up was never built.
     */
    Shell m_shell;
    /**
     * Cascade labels owned by the pop-up; cleared just before contents are built so subclasses can
     * register theirs while creating contents.
     */
    protected ArrayList<LabelCascade> m_cascadeLabels = new ArrayList<LabelCascade>();
    /**
     * Snapshot of one color value per selected source, taken when the menu is shown and again
     * after each permanent color change; restoring it undoes previews.
     */
    protected ArrayList<SavedProp> m_savedColors = new ArrayList<SavedProp>();
    protected ArrayList<SavedProp> m_savedAlphas = new ArrayList<SavedProp>();
    protected String m_alphaPropName;
    protected MouseTrackListener m_mouseTrackForCloseListener;
    protected LabelSlider m_alphaSlider;
    protected Vector<IPropMenuAboutToShowListener> m_propMenuAboutToShowListeners = new Vector<IPropMenuAboutToShowListener>();
    protected String[] m_colorPropertyNames;
    /**
     * The recurring check scheduled on the display; replaced with a new runnable each time the
     * menu is shown.
     */
    protected Runnable m_timer;
    protected String m_colorGridTitlePrefix;

    public BasePropertyAction() {
        super("", IAction.AS_DROP_DOWN_MENU);
    }

    public BasePropertyAction(ToolBar toolBar, PropertyCollector propCollector, String[] colorPropertyNames,
            String colorGridTitlePrefix) {
        this();
        m_toolBar = toolBar;
        m_propCollector = propCollector;
        m_colorPropertyNames = colorPropertyNames;
        m_colorGridTitlePrefix = colorGridTitlePrefix;

        // On macOS the action is always enabled; elsewhere enablement follows the current
        // selection and is recomputed on every selection change below.
        if (Util.isMac())
            setEnabled(true);
        else
            updateActionEnablement();

        m_propCollector.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                updateActionEnablement();
            }
        });

        // The hide-check job is a system job with interactive priority and a serial scheduling
        // rule, so its runs do not overlap.
        m_possHideJob.setSystem(true);
        m_possHideJob.setPriority(Job.INTERACTIVE);
        m_possHideJob.setRule(AsynchronousSchedulingRuleFactory.getDefault().newSerialRule());
    };

    /**
     * Set color property names
     *
     * @param colorPropertyNames - array of color property names
     */
    protected void setColorPropertyNames(String[] colorPropertyNames) {
        m_colorPropertyNames = colorPropertyNames;
    }

    /**
     * Enable the action if any selected object has the given property.
     */
    protected void updateActionEnablement(String propertyName) {
        // Starts disabled, so an empty selection or one where no source has the property leaves
        // the action disabled; the first source with a non-null property enables it.
        boolean bEnabled = false;
        StructuredSelection selection = (StructuredSelection) m_propCollector.getSelection();
        if (!selection.isEmpty()) {
            Object[] arr = selection.toArray();
            for (Object source : arr) {
                PropertySource propSource = (PropertySource) source;
                Property prop = propSource.getProperty(propertyName);
                if (prop != null) {
                    bEnabled = true;
                    break;
                }
            }
        }
        setEnabled(bEnabled);
    }

    @Override
    public void run() {
        // The shell and its contents are built only once; later runs reuse them.
        if (m_shell == null) {
            m_cascadeLabels.clear();
            createShell();
            createContents();
        }
        // A second run while the pop-up is open does nothing, so the snapshot taken at show time
        // is not overwritten by preview values.
        if (m_shell.isVisible())
            return;
        // The snapshot is taken before listeners are told and before the shell appears, so later
        // previews can be rolled back to these values.
        addMenuExitListener();
        saveProperties();
        firePropertyMenuAboutToShow();
        m_shell.setBounds(computeShellBounds());
        m_shell.setVisible(true);
    }

    private void firePropertyMenuAboutToShow() {
        for (IPropMenuAboutToShowListener l : m_propMenuAboutToShowListeners) {
            l.propMenuAboutToShow(this);
        }
    }

    public void addMenuAboutToShowListener(IPropMenuAboutToShowListener l) {
        m_propMenuAboutToShowListeners.add(l);
    }

    protected abstract void updateActionEnablement();

    protected abstract Rectangle getActionBounds();

    /**
     * Places the shell directly below the action's toolbar item in display coordinates, sized to
     * its preferred size. Example: on a monitor with y=0 and height 1080, a shell at y=1000 with
     * height 200 ends at 1200, so it moves up by 120 and then 10 more, to y=870.
     */
    protected Rectangle computeShellBounds() {
        // Compute location and size of the shell
        Rectangle shellBounds = m_shell.getBounds();
        Rectangle actionBounds = getActionBounds();
        Point displayPt = m_toolBar.getDisplay().map(m_toolBar, null, actionBounds.x, actionBounds.y);
        shellBounds.x = displayPt.x;
        shellBounds.y = displayPt.y + actionBounds.height;
        Point size = m_shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        shellBounds.width = size.x;
        shellBounds.height = size.y;

        // is part of the shell off the bottom of the screen?
        Rectangle monitorBounds = getMonitorBounds(shellBounds.x, shellBounds.y);
        int monitorBottom = monitorBounds.y + monitorBounds.height;
        if (shellBounds.y + shellBounds.height > monitorBottom) {
            shellBounds.y -= (shellBounds.y + shellBounds.height) - monitorBottom;
            shellBounds.y -= 10; // avoid really tight fit with task bar
        }

        return shellBounds;
    }

    /**
     * Returns the bounds of the first monitor containing the point, or the whole display bounds
     * when no monitor contains it.
     */
    protected Rectangle getMonitorBounds(int current_X, int current_Y) {
        Monitor[] monitors = m_shell.getDisplay().getMonitors();

        for (int i = 0; i < monitors.length; i++) {
            Rectangle r = monitors[i].getBounds();
            if (current_X >= r.x && current_X < r.x + r.width && current_Y >= r.y
                    && current_Y < r.y + r.height)
                return r;
        }
        return m_shell.getDisplay().getBounds();
    }

    /**
     * Determine if the mouse is within the shell
     */
    protected boolean isMouseInMenu() {
        // False whenever the shell was never created or is hidden.
        boolean bResult = false;
        if (m_shell != null && m_shell.isVisible()) {
            Point pt = m_shell.getDisplay().getCursorLocation();
            Rectangle b = m_shell.getBounds();
            if (b.contains(pt)) {
                bResult = true;
            }
            else {
                // Besides the shell itself, accepts a 50 by 100 pixel strip at the shell's left
                // edge that starts 50 pixels above its top, covering the area between the toolbar
                // item and the shell placed below it.
                int fudge = 50;
                b.y -= fudge;
                b.height = fudge * 2;
                b.width = fudge;
                if (b.contains(pt)) {
                    bResult = true;
                }
            }
        }
        return bResult;
    }

    /**
     * Determine if the mouse is within any cascade menu
     */
    boolean isMouseInACascadeMenu() {
        // True as soon as any cascade label reports the pointer inside its own menu.
        for (LabelCascade label : m_cascadeLabels) {
            if (label.isMouseInCascadeMenu())
                return true;
        }
        return false;
    }

    @Override
    public void setTempColor(Color color, boolean bCommit) {
        // Does nothing with an empty selection. The last selected object gets the final flag of
        // setPropertyValue2, so a committed change is marked as ending with that object.
        StructuredSelection selection = (StructuredSelection) m_propCollector.getSelection();
        if (selection.isEmpty())
            return;
        Object[] selectionArray = selection.toArray();
        Object lastObject = selectionArray[selectionArray.length - 1];

        for (Object source : selectionArray) {
            PropertySource propSource = (PropertySource) source;
            // Every color property name is written for each source. A preview uses
            // setPropertyValue; a commit passes the saved original looked up by object ID, which
            // is "" when no snapshot matches.
            for (String propName : m_colorPropertyNames) {
                if (bCommit) {
                    String origValue = getOrigValue(propSource, m_savedColors);
                    propSource.setPropertyValue2(propName, color.getRGB(), origValue,
                            source == lastObject);
                }
                else
                    propSource.setPropertyValue(propName, color.getRGB());
            }
        }
    }

    @Override
    public void setPermColor(Color color) {
        // Commit first, then re-snapshot, so the restore done by hideMenu writes back the
        // committed color rather than the previous one.
        setTempColor(color, true);
        saveColors();
        hideMenu();
    }

    protected void createShell() {
        // The shell is a child of the toolbar's shell. INHERIT_FORCE makes every child control
        // draw on the white background, and the one-column grid with 2 pixel margins and no
        // vertical spacing stacks the menu rows tightly.
        int style = SWT.ON_TOP;
        m_shell = new Shell(m_toolBar.getShell(), style);
        m_shell.addMouseTrackListener(getMouseTrackListenerForShellClose());
        m_shell.setBackground(m_shell.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        m_shell.setBackgroundMode(SWT.INHERIT_FORCE);
        GridLayout gl = new GridLayout(1, false);
        gl.marginHeight = 2;
        gl.marginWidth = 2;
        gl.verticalSpacing = 0;
        m_shell.setLayout(gl);

        // The shell is registered with EGDetachedWindow while it exists and unregistered when it
        // is disposed.
        EGDetachedWindow.registerShell(m_shell);
        m_shell.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent e) {
                EGDetachedWindow.unregisterShell(m_shell);
            }
        });
    }

    private void addMenuExitListener() {

        // Create a timer that runs every CHECK_MOUSE_INTERVAL ms and checks whether the menu
        // should be hidden.
        boolean bFirst = (m_timer == null);
        m_timer = new Runnable() {
            @Override
            public void run() {
                if (m_shell.isDisposed())
                    return;

                m_possHideJob.schedule(500);

                Display d = m_shell.getDisplay();
                if (d != null && !d.isDisposed()) {
                    if (m_shell.isVisible())
                        d.timerExec(CHECK_MOUSE_INTERVAL, this);
                    else
                        d.timerExec(-1, this);
                }
            }
        };

        m_shell.getDisplay().timerExec(CHECK_MOUSE_INTERVAL, m_timer);
        // Cancels the tick on disposal so it does not fire against a disposed shell. Added once:
        // it reads the field, so it cancels the latest timer.
        if (bFirst)
            m_shell.addDisposeListener(new DisposeListener() {
                @Override
                public void widgetDisposed(DisposeEvent e) {
                    m_shell.getDisplay().timerExec(-1, m_timer);
                }
            });
    }

    /**
     * Create and return a label that stretches horizontally
     */
    protected Label createLabel(Shell shell, String labelText) {
        // Text is indented 10 pixels and the label fills the row horizontally.
        Label l = new Label(shell, SWT.BEGINNING);
        l.setText(labelText);
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, true);
        gd.horizontalIndent = 10;
        l.setLayoutData(gd);
        return l;
    }

    /**
     * Set the font for the passed-in widget to bold.
     */
    protected void setBoldFont(Control c) {
        Font fontDefault = c.getFont();
        // The bold font copies the name and height of the first FontData entry. Because the font
        // is created here, it is disposed together with the control.
        FontData[] fontdata = fontDefault.getFontData();
        String fontname = fontdata[0].getName();
        int fontheight = fontdata[0].getHeight();
        final Font fontBold = new Font(c.getDisplay(), fontname, fontheight, SWT.BOLD);
        c.setFont(fontBold);
        c.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
                fontBold.dispose();
            }
        });
    }

    protected void createAlphaSlider(String alphaPropName) {
        m_alphaPropName = alphaPropName;
        // The slider covers 0 to 100, matching the transparency range used by setTempAlpha, and it
        // shares the close-tracking mouse listener.
        m_alphaSlider = new LabelSlider(m_shell, Messages.Graphics_Transparency,
                getMouseTrackListenerForShellClose(), 0, 100, 10, 20);
        m_alphaSlider.addSelectionListener(new Listener() {
            @Override
            public void handleEvent(Event event) {
                // Every slider movement is only a preview; hideMenu commits the final position.
                int position = m_alphaSlider.getPosition();
                setTempAlpha(position, false);
            }
        });
    }

    protected void createColorGrid() {
        // The title is the caller's prefix, a space, and a localized suffix, shown in bold.
        Label l = createLabel(m_shell, m_colorGridTitlePrefix + " " //$NON-NLS-1$
                + Messages.TextOptionsAction_1);
        setBoldFont(l);
        l.addMouseTrackListener(getMouseTrackListenerForShellClose());
        // The canvas reports hovered and chosen colors back through this object's
        // IColorChangeListener methods.
        final ColorGridCanvas canvas = new ColorGridCanvas(m_shell, SWT.NONE);
        canvas.addMouseTrackListener(getMouseTrackListenerForShellClose());
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        canvas.setLayoutData(gd);
        canvas.addColorChangeListener(this);
        canvas.addMouseTrackListener(new MouseTrackListener() {
            @Override
            public void mouseEnter(MouseEvent e) {
                canvas.setFocus();
            }

            @Override
            public void mouseExit(MouseEvent e) {
                // Restore saved properties
                restoreSavedProperties();
            }

            @Override
            public void mouseHover(MouseEvent e) {
            }
        });
    }

    protected void createMoreColorsLabel() {
        LabelButton lb = new LabelButton(SWT.NONE, m_shell, Messages.TextOptionsAction_2 + "...", //$NON-NLS-1$
                getMouseTrackListenerForShellClose(), 1, false, false, false, false, false);
        lb.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The pop-up is hidden before the modal dialog opens. A null result means the
                // dialog was cancelled, and nothing changes.
                ColorDialog dlg = new ColorDialog(m_shell);
                hideMenu();
                RGB rgb = dlg.open();
                if (rgb != null) {
                    // setPermColor reads only the RGB of this color, so it is disposed right after
                    // the call.
                    Color color = new Color(m_shell.getDisplay(), rgb);
                    setPermColor(color);
                    color.dispose();
                }
            }

        });
    }

    protected void createContents() {
        createColorGrid();
        createMoreColorsLabel();
    }

    /**
     * Maps a saved source to the object with the same ID, compared case-insensitively, in the
     * current selection, and falls back to the saved object when none matches.
     */
    protected PropertySource findPropertySource(PropertySource ps) {
        StructuredSelection selection = (StructuredSelection) m_propCollector.getSelection();
        Object[] sources = selection.toArray();
        for (Object source : sources) {
            PropertySource propSource = (PropertySource) source;
            if (propSource.getIDLObjectID().equalsIgnoreCase(ps.getIDLObjectID()))
                return propSource;
        }
        return ps;
    }

    /**
     * Matches by object ID only, not by property name, and returns the first match or "" when
     * there is none.
     */
    protected String getOrigValue(PropertySource ps, ArrayList<SavedProp> savedProps) {
        for (SavedProp savedProp : savedProps) {
            if (ps.getIDLObjectID().equalsIgnoreCase(savedProp.getIDLObjectID()))
                return savedProp.getValueAsString();
        }
        return ""; //$NON-NLS-1$
    }

    protected void saveColors() {
        m_savedColors.clear();
        StructuredSelection selection = (StructuredSelection) m_propCollector.getSelection();
        if (selection.isEmpty())
            return;
        Object[] selectedObjs = selection.toArray();
        // Only the first color property with a non-null value is saved per source, so a source
        // contributes at most one entry.
        for (Object source : selectedObjs) {
            PropertySource propSource = (PropertySource) source;
            for (String propName : this.m_colorPropertyNames) {
                Object value = propSource.getPropertyValue(propName);
                if (value != null) {
                    m_savedColors.add(new SavedProp(propSource, propName, value));
                    break;
                }
            }
        }
    }

    /**
     * Save the current properties so that they can be restored if the action is cancelled.
     */
    protected void saveProperties() {
        saveAlphas();
        saveColors();
    }

    /**
     * Restore the properties saved when the pop-up menu was shown
     */
    protected void restoreSavedProperties() {
        // Colors are restored before alphas. Entries whose saved value is null are skipped.
        restoreSavedPropValues(m_savedColors);
        restoreSavedPropValues(m_savedAlphas);
    }

    protected void restoreSavedPropValues(ArrayList<SavedProp> savedProps) {
        for (SavedProp savedProp : savedProps) {
            PropertySource ps = findPropertySource(savedProp.propertySource);
            if (savedProp.value != null) {
                ps.setPropertyValue(savedProp.propName, savedProp.value);
            }
        }
    }

    /**
     * An Integer is returned as is and a String is parsed, which throws NumberFormatException on
     * non-numeric text. Any other value, including null, gives 0; for example "42" gives 42 and a
     * Double gives 0.
     */
    protected Integer getIntegerValue(Object value) {
        if (value instanceof Integer) {
            return (Integer) value;
        }
        else if (value instanceof String) {
            int i = Integer.parseInt((String) value);
            return new Integer(i);
        }
        return new Integer(0);
    }

    /**
     * Return the location, in m_toolBar space, of the specified action on the m_toolBar
     *
     * @param obj the action in question
     * @return the location of item holding the action within the m_toolBar (in toolBar coordinates)
     */
    protected Rectangle getActionBounds(Object obj) {

        // Figure out where to put the pop-up menu
        ToolItem[] items = m_toolBar.getItems();
        // Finds the tool item whose ActionContributionItem wraps the given action; if none does,
        // the whole toolbar's bounds are returned.
        for (ToolItem item : items) {
            Object data = item.getData();
            if (data instanceof ActionContributionItem) {
                ActionContributionItem aci = (ActionContributionItem) data;
                if (aci.getAction().equals(obj)) {
                    return item.getBounds();
                }
            }
        }
        return m_toolBar.getBounds();
    }

    /**
     * UI-thread job that hides the pop-up when it is still showing and the pointer is in neither
     * the shell nor any cascade menu.
     */
    class PossibleHideMenuJob extends UIJob {
        private boolean m_bShouldSchedule = true;

        public PossibleHideMenuJob() {
            super(""); //$NON-NLS-1$
        }

        /**
         * Job.schedule consults this method, so schedule requests made while a check is running
         * are dropped.
         */
        public boolean shouldSchedule() {
            return m_bShouldSchedule;
        }

        @Override
        public IStatus runInUIThread(IProgressMonitor monitor) {
            // The flag is cleared for the duration of the check and set again afterwards.
            m_bShouldSchedule = false;
            if (m_shell != null && !m_shell.isDisposed() && m_shell.isVisible()
                    && !isMouseInACascadeMenu() && !isMouseInMenu()) {
                hideMenu();
            }
            m_bShouldSchedule = true;

            return Status.OK_STATUS;
        }
    }

    /**
     * Does nothing if the shell was never built or is already hidden. Cascades are hidden
     * immediately, then the slider position is committed, which re-snapshots alphas, and finally
     * the snapshots are restored. This order means committed values survive and uncommitted color
     * previews are undone.
     */
    public void hideMenu() {
        if (m_shell == null)
            return;
        if (!m_shell.isVisible())
            return;
        hideCascades(true);
        m_shell.setVisible(false);
        if (m_alphaSlider != null)
            setPermAlpha(m_alphaSlider.getPosition());
        restoreSavedProperties();
    }

    /**
     * Hides any cascaded menus
     *
     * @param bImmediate - true if should hide the menus immediately
     */
    protected void hideCascades(boolean bImmediate) {
        for (LabelCascade lc : m_cascadeLabels) {
            lc.possibleHideCascadeMenu(bImmediate);
        }
    }

    /**
     * Return the shared MouseTrackListener that activates the shell and hides cascade menus when
     * the mouse enters a control.
     */
    protected MouseTrackListener getMouseTrackListenerForShellClose() {
        // A single listener instance is created lazily and shared by all pop-up controls. Entering
        // any control activates the shell and asks the cascades to hide without forcing them.
        if (m_mouseTrackForCloseListener != null)
            return m_mouseTrackForCloseListener;
        m_mouseTrackForCloseListener = new MouseTrackListener() {
            @Override
            public void mouseEnter(MouseEvent e) {
                m_shell.forceActive();
                hideCascades(false);
            }

            @Override
            public void mouseExit(MouseEvent e) {
            }

            @Override
            public void mouseHover(MouseEvent e) {
            }
        };
        return m_mouseTrackForCloseListener;
    }

    //
    // ----------TRANSPARENCY----------
    //

    /**
     * Sets the transparency of the selected objects.
     *
     * @param alphaVal the transparency, from 0 to 100
     * @param bCommit true to commit the change, false for a temporary change
     */
    protected void setTempAlpha(int alphaVal, boolean bCommit) {
        // Does nothing with an empty selection. The value is written as a decimal string, and the
        // last selected object gets the final flag when committing, as for colors.
        StructuredSelection selection = (StructuredSelection) m_propCollector.getSelection();
        if (selection.isEmpty())
            return;
        Object[] selectionArray = selection.toArray();
        Object lastObject = selectionArray[selectionArray.length - 1];
        String strAlphaVal = Integer.toString(alphaVal);

        for (Object source : selectionArray) {
            PropertySource propSource = (PropertySource) source;
            if (bCommit) {
                String strOrigValue = getOrigValue(propSource, m_savedAlphas);
                propSource.setPropertyValue2(m_alphaPropName, strAlphaVal, strOrigValue,
                        source == lastObject);
            }
            else
                propSource.setPropertyValue(m_alphaPropName, strAlphaVal);
        }
    }

    public void setPermAlpha(int alphaVal) {
        // Commit, then re-snapshot, so a later restore keeps this alpha.
        setTempAlpha(alphaVal, true);
        saveAlphas();
    }

    protected void saveAlphas() {
        m_savedAlphas.clear();
        StructuredSelection selection = (StructuredSelection) m_propCollector.getSelection();
        if (selection.isEmpty())
            return;
        // Only the first source with a non-null alpha sets the slider position. Saved alpha values
        // are cast to String and parsed as integers.
        boolean bNotSet = true;
        Object[] selectedObjs = selection.toArray();
        for (Object source : selectedObjs) {
            PropertySource propSource = (PropertySource) source;
            Object value = propSource.getPropertyValue(m_alphaPropName);
            if (value != null) {
                String alphaValue = (String) value;
                m_savedAlphas.add(new SavedProp(propSource, m_alphaPropName, alphaValue));
                if (bNotSet) {
                    int sv = Integer.parseInt(alphaValue);
                    m_alphaSlider.setSliderValue(sv);
                    bNotSet = false;
                }
            }
        }
    }

}
