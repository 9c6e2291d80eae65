/*
 * Edits the outline properties (color, line thickness, line style, arrow style and transparency)
 * of every PropertySource in the current selection from a toolbar drop-down. Hovering a cascade
 * item previews a value through a setTemp method. Choosing it calls a setPerm method, which writes
 * through setPropertyValue2 using original values taken from the saved lists, re-snapshots those
 * lists and hides the menu. The m_saved lists hold a SavedProp for each source with a non-null
 * value, captured by the save methods. restoreSavedPropValues writes them back when a cascade
 * closes or when restoreSavedProperties runs, which undoes any preview that was never chosen. The
 * "No" button is tied to LINESTYLE: value 6 when selected and 0 otherwise, and setting a color,
 * thickness or arrow by hand clears it.
 */
package com.cyroro.idldt.graphics.actions;

import com.cyroro.idldt.graphics.GraphicsPlugin;
import com.cyroro.idldt.graphics.internal.ui.CascadeMenuCloseListener;
import com.cyroro.idldt.graphics.internal.ui.LabelButton;
import com.cyroro.idldt.graphics.internal.ui.LabelCascade;
import com.cyroro.idldt.graphics.internal.ui.ScrollItemChangedListener;
import com.cyroro.idldt.graphics.messages.Messages;
import com.cyroro.idldt.graphics.properties.PropertyCollector;
import com.cyroro.idldt.graphics.properties.PropertySource;

import java.util.ArrayList;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.ToolBar;

public class OutlineOptionsAction extends BasePropertyAction
{

    /**
     * Suffix on each thickness item label; removePtFromName strips it before the value is applied,
     * and saveLineThicks appends it to rebuild the label.
     */
    protected static final String PT = " pt"; //$NON-INLINE-STRING$

    protected static final String COLOR = "COLOR"; //$NON-INLINE-STRING$
    /**
     * Thickness key used for every source whose object ID does not end in the ARROWSTRING segment.
     */
    protected static final String THICKNESS = "THICK"; //$NON-INLINE-STRING$
    /**
     * Thickness key used instead of THICKNESS for sources whose object ID's last "/" segment
     * equals ARROWSTRING.
     */
    protected static final String LINETHICKNESS = "LINE_THICK"; //$NON-INLINE-STRING$
    /**
     * Holds both the line style index chosen in the cascade and the no-line value 6 set by the
     * "No" button.
     */
    protected static final String LINESTYLE = "LINESTYLE"; //$NON-INLINE-STRING$
    protected static final String ARROWSTYLE = "ARROW_STYLE"; //$NON-INLINE-STRING$
    public static final String TRANSPARENCY = "TRANSPARENCY"; //$NON-INLINE-STRING$
    protected static final String ARROWSTRING = "ARROW"; //$NON-INLINE-STRING$

    protected LabelButton m_NoLineButton;
    protected LabelCascade m_thicknessCascade; // thickness is in pt
    protected LabelCascade m_lineStyleCascade;
    protected LabelCascade m_arrowStyleCascade;

    /**
     * Each list is rebuilt by its save method after every commit, so a later cascade close
     * restores the committed values rather than older ones.
     */
    protected ArrayList<SavedProp> m_savedLineThicks = new ArrayList<SavedProp>();
    protected ArrayList<SavedProp> m_savedLineStyles = new ArrayList<SavedProp>();
    protected ArrayList<SavedProp> m_savedArrowStyles = new ArrayList<SavedProp>();

    public OutlineOptionsAction(ToolBar toolBar, PropertyCollector propCollector) {
        // The following call passes the names of the parameters that are applied to the object.
        super(toolBar, propCollector, new String[] { COLOR }, Messages.EmbeddedVis_Line);
        setImageDescriptor(GraphicsPlugin.getImageDescriptor("icons/lineProps24.png")); //$NON-INLINE-STRING$

        setToolTipText(Messages.OutlineOptionsAction_0);
    }

    @Override
    protected Rectangle getActionBounds()
    {
        return super.getActionBounds(this);
    }

    @Override
    protected void updateActionEnablement()
    {
        // Enablement is delegated to the inherited check, keyed on THICKNESS.
        updateActionEnablement(THICKNESS);
    }

    @Override
    protected void createContents()
    {
        // The base contents are created first, then the no-line button, the thickness cascade, the
        // line style cascade and the alpha slider, in that order; the arrow cascade is not built
        // here.
        super.createContents();

        // Create "No lines" option
        createNoLineOption();

        // Create thickness cascade menu with options for line thickness
        createThicknessCascade();

        // Create line style cascade menu with options for line styles
        createLineStyleCascade();

        // Create alpha slider
        createAlphaSlider(TRANSPARENCY);
    }

    protected void createNoLineOption()
    {
        // The label is SWT's localized "No" message joined to m_colorGridTitlePrefix by a space.
        m_NoLineButton = new LabelButton(SWT.NONE, m_shell, SWT.getMessage("SWT_No") + " "
                + m_colorGridTitlePrefix, getMouseTrackListenerForShellClose(), 1, false, true,
                false, false, false);
        m_NoLineButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e)
            {
            }

            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // The button's own selected state decides the value written, and false makes each
                // write commit at once.
                setPermNoLineOption(false);
            }
        });
    }

    /**
     * Builds the arrow cascade; saveArrowStyles and updateArrowStyleEnablement dereference
     * m_arrowStyleCascade, so they need this method to have run first.
     */
    protected void createArrowStyleCascade()
    {
        m_arrowStyleCascade = new LabelCascade(m_shell, Messages.OutlineOptionsAction_1,
                getMouseTrackListenerForShellClose());
        createArrowStyleMenu(m_arrowStyleCascade);
        m_cascadeLabels.add(m_arrowStyleCascade);

        m_arrowStyleCascade.addScrollItemChangedListener(new ScrollItemChangedListener() {
            // Focus previews the arrow without committing; selection commits it and closes the
            // menu.
            @Override
            public void itemReceivedFocus(String itemName, int itemIndex)
            {
                setTempArrow(itemName, itemIndex, false);
            }

            @Override
            public void itemSelected(String itemName, int itemIndex)
            {
                setPermArrow(itemName, itemIndex);
            }

            @Override
            public void mouseExitedItem()
            {
                // A negative delay cancels any pending run of m_timer, so it is rescheduled once
                // for CHECK_MOUSE_INTERVAL instead of being queued twice.
                m_shell.getDisplay().timerExec(-1, m_timer);
                m_shell.getDisplay().timerExec(CHECK_MOUSE_INTERVAL, m_timer);
            }
        });

        m_arrowStyleCascade.addCloseListener(new CascadeMenuCloseListener() {
            @Override
            public void menuClosed()
            {
                // Restores the arrow snapshot; after a commit, the snapshot was already refreshed
                // to the new value.
                restoreSavedPropValues(m_savedArrowStyles); //TODO remove, but this needs to be fixed in all props
            }
        });
    }

    protected void createLineStyleCascade()
    {
        m_lineStyleCascade = new LabelCascade(m_shell, Messages.OutlineOptionsAction_2,
                getMouseTrackListenerForShellClose());
        createLineStyleMenu(m_lineStyleCascade);
        m_cascadeLabels.add(m_lineStyleCascade);

        m_lineStyleCascade.addScrollItemChangedListener(new ScrollItemChangedListener() {
            @Override
            public void itemReceivedFocus(String itemName, int itemIndex)
            {
                setTempLineStyle(itemName, itemIndex, false);
            }

            @Override
            public void itemSelected(String itemName, int itemIndex)
            {
                setPermLineStyle(itemName, itemIndex);
            }

            @Override
            public void mouseExitedItem()
            {
                m_shell.getDisplay().timerExec(-1, m_timer);
                m_shell.getDisplay().timerExec(CHECK_MOUSE_INTERVAL, m_timer);
            }
        });

        m_lineStyleCascade.addCloseListener(new CascadeMenuCloseListener() {
            @Override
            public void menuClosed()
            {
                // Undoes any style previewed by hovering and never chosen.
                restoreSavedPropValues(m_savedLineStyles);
            }
        });
    }

    protected void createThicknessCascade()
    {
        m_thicknessCascade = new LabelCascade(m_shell, Messages.OutlineOptionsAction_3,
                getMouseTrackListenerForShellClose());
        createThicknessMenu(m_thicknessCascade);
        m_cascadeLabels.add(m_thicknessCascade);

        m_thicknessCascade.addScrollItemChangedListener(new ScrollItemChangedListener() {
            @Override
            public void itemReceivedFocus(String itemName, int itemIndex)
            {
                // Strips the suffix, so "3 pt" is applied as "3".
                setTempThick(removePtFromName(itemName), itemIndex, false);
            }

            @Override
            public void itemSelected(String itemName, int itemIndex)
            {
                setPermThick(removePtFromName(itemName), itemIndex);
            }

            @Override
            public void mouseExitedItem()
            {
                m_shell.getDisplay().timerExec(-1, m_timer);
                m_shell.getDisplay().timerExec(CHECK_MOUSE_INTERVAL, m_timer);
            }
        });

        m_thicknessCascade.addCloseListener(new CascadeMenuCloseListener() {
            @Override
            public void menuClosed()
            {
                restoreSavedPropValues(m_savedLineThicks);
                // Line styles are restored too, because setTempThick resets LINESTYLE to 0 during
                // a preview through setTempNoLineOff.
                restoreSavedPropValues(m_savedLineStyles);//TODO remove, but this needs to be fixed in all props
            }
        });
    }

    /**
     * Keeps the text before the first " pt": "10 pt" gives "10", and a name without the suffix is
     * returned unchanged; a null name throws NullPointerException.
     */
    public static String removePtFromName(String itemName)
    {
        int idx = itemName.indexOf(PT);
        if (idx > -1) {
            return itemName.substring(0, idx);
        }
        return itemName;
    }

    /**
     * When true, the write does not commit, because the caller commits its own change right after;
     * the snapshot is then rebuilt by saveLineStyles.
     */
    protected void setPermNoLineOption(boolean bPartOfAnotherPropSetting)
    {
        // Assumes the collector returns a StructuredSelection; an empty selection changes nothing
        // and leaves the snapshot as it was.
        StructuredSelection selection = (StructuredSelection) m_propCollector.getSelection();
        if (selection.isEmpty()) {
            return;
        }

        String value = "0"; //$NON-INLINE-STRING$
        if (m_NoLineButton.getSelected()) {
            value = "6"; //$NON-INLINE-STRING$
        }

        for (Object source : selection.toArray()) {
            PropertySource propSource = (PropertySource) source;

            // The saved value for this source is passed as the original so the change records what
            // it replaces.
            String origValue = getOrigValue(propSource, m_savedLineStyles);

            if (bPartOfAnotherPropSetting) {
                boolean bCommit = false;
                propSource.setPropertyValue2(LINESTYLE, value, origValue, bCommit);
            } else {
                boolean bCommit = true; //could think about this more
                propSource.setPropertyValue2(LINESTYLE, value, origValue, bCommit);
            }
        }

        saveLineStyles();
    }

    /**
     * Preview-only reset of LINESTYLE to 0 on every selected source, so a hand-picked value shows
     * on items that were set to 6; closing a cascade restores it from m_savedLineStyles.
     */
    protected void setTempNoLineOff()
    {
        StructuredSelection selection = (StructuredSelection) m_propCollector.getSelection();
        if (selection.isEmpty()) {
            return;
        }

        String value = "0"; //$NON-INLINE-STRING$

        for (Object source : selection.toArray()) {
            PropertySource propSource = (PropertySource) source;

            propSource.setPropertyValue(LINESTYLE, value);
        }
    }

    /**
     * Clears the button and writes LINESTYLE 0 without committing, then commits the thickness,
     * re-snapshots thicknesses and closes the menu.
     */
    protected void setPermThick(String itemName, int itemIndex)
    {
        m_NoLineButton.setSelected(false);
        setPermNoLineOption(true);

        setTempThick(itemName, itemIndex, true);

        saveLineThicks();

        hideMenu(); //Close the menu
    }

    protected void setPermArrow(String itemName, int itemIndex)
    {
        m_NoLineButton.setSelected(false);
        setPermNoLineOption(true);

        setTempArrow(itemName, itemIndex, true);

        saveArrowStyles();

        hideMenu(); //Close the menu
    }

    /**
     * When bCommit is true, only the last selected source passes true as the commit flag. With
     * three sources, the first two are written uncommitted and the third commits.
     */
    protected void setTempArrow(String itemName, int itemIndex, boolean bCommit)
    {
        StructuredSelection selection = (StructuredSelection) m_propCollector.getSelection();
        if (selection.isEmpty()) {
            return;
        }

        // if we are setting by hand, then we need to turn off the NoLine option
        setTempNoLineOff();

        Object[] selectionArray = selection.toArray();

        // The selection is known to be non-empty here, so the array has at least one element.
        Object lastObject = selectionArray[selectionArray.length - 1];

        for (Object source : selectionArray) {
            PropertySource propSource = (PropertySource) source;

            if (bCommit) {
                String origValue = getOrigValue(propSource, m_savedArrowStyles);

                // The last source is matched by reference, not by equals.
                propSource.setPropertyValue2(ARROWSTYLE, itemIndex, origValue, (source == lastObject));
            } else {
                propSource.setPropertyValue(ARROWSTYLE, itemIndex);
            }
        }
    }

    /**
     * The no-line button is not touched here; saveLineStyles sets it again from the value just
     * written.
     */
    protected void setPermLineStyle(String itemName, int itemIndex)
    {
        setTempLineStyle(itemName, itemIndex, true);

        saveLineStyles();

        hideMenu(); //Close the menu
    }

    protected void setTempLineStyle(String itemName, int itemIndex, boolean bCommit)
    {
        StructuredSelection selection = (StructuredSelection) m_propCollector.getSelection();
        if (selection.isEmpty()) {
            return;
        }

        Object[] selectionArray = selection.toArray();

        Object lastObject = selectionArray[selectionArray.length - 1];

        for (Object source : selectionArray) {
            PropertySource propSource = (PropertySource) source;

            if (bCommit) {
                String origValue = getOrigValue(propSource, m_savedLineStyles);

                propSource
                        .setPropertyValue2(LINESTYLE, itemIndex, origValue, (source == lastObject));
            } else {
                // The item's index, not its name, is written as the style value, so the order of
                // the names in createLineStyleMenu decides the stored value.
                propSource.setPropertyValue(LINESTYLE, itemIndex);
            }
        }
    }

    /**
     * With no collector, no menu is built. Item index i is labeled (i + 1) pt, and the applied
     * value is the stripped label, not the index.
     */
    protected void createThicknessMenu(LabelCascade cascadeLabel)
    {
        if (m_propCollector == null) {
            return;
        }

        // TODO how should these Strings be internationalized?
        String[] sizeNames = { "1 pt", "2 pt", "3 pt", "4 pt", "5 pt", "6 pt", "7 pt", "8 pt", "9 pt", "10 pt" }; //$NON-INLINE-STRING$

        // create cascade menu
        cascadeLabel.createCascadeMenu(m_shell, sizeNames, SWT.BEGINNING, false, true, false, false, false);
    }

    /**
     * Index 0 is "Solid Line" and index 5 is "Long Dash"; the index is stored as LINESTYLE, so
     * reordering these names changes what is saved.
     */
    protected void createLineStyleMenu(LabelCascade cascadeLabel)
    {
        if (m_propCollector == null) {
            return;
        }

        // TODO how should these Strings be internationalized?
        String[] lineStyleNames = { "Solid Line", "Dotted", "Dashed", "Dash Dot", //$NON-INLINE-STRING$
                "Dash Dot Dot Dot", "Long Dash" }; //$NON-INLINE-STRING$

        // create the cascade menu
        cascadeLabel.createCascadeMenu(m_shell, lineStyleNames, SWT.BEGINNING, false, false, true, false, false);
    }

    /**
     * The arrow index written by setTempArrow is the position in this array, from 0 for "No
     * Arrows" to 5.
     */
    protected void createArrowStyleMenu(LabelCascade cascadeLabel)
    {
        if (m_propCollector == null) {
            return;
        }

        // TODO how should these Strings be internationalized?
        String[] arrowStyleNames = { "No Arrows", "Right Arrow", "Left Arrow", "Left/Right Arrows", //$NON-INLINE-STRING$
                "Both Right Arrows", "Both Left Arrows" }; //$NON-INLINE-STRING$

        // create the cascade menu
        cascadeLabel.createCascadeMenu(m_shell, arrowStyleNames, SWT.BEGINNING, false, false, false, true, false);
    }

    /**
     * Enablement is refreshed before the empty check. Only the first source with a non-null style
     * drives the UI. For example, styles 2 then 6 give cascade index 2 and leave the button
     * cleared, while 6 first selects the button.
     */
    protected void saveLineStyles()
    {
        m_savedLineStyles.clear();

        updateLineStyleEnablement();
        updateNoLineBoxEnablement();

        StructuredSelection selection = (StructuredSelection) m_propCollector.getSelection();
        if (selection.isEmpty()) {
            return;
        }

        boolean bNotSet = true;

        for (Object source : selection.toArray()) {
            PropertySource propSource = (PropertySource) source;

            // A source without the property returns null and is neither saved nor later restored.
            Object value = propSource.getPropertyValue(LINESTYLE);

            if (value != null) {
                Integer intValue = getIntegerValue(value);
                m_savedLineStyles.add(new SavedProp(propSource, LINESTYLE, intValue));

                if (bNotSet) {

                    if (intValue.intValue() == 6) {
                        m_NoLineButton.setSelected(true);
                    } else {
                        m_NoLineButton.setSelected(false);
                        m_lineStyleCascade.setItemIndex(intValue);
                    }

                    // only set the image to the first property for now (other properties will be a mixed state)
                    bNotSet = false;
                }

            }
        }
    }

    /**
     * Only the first non-null arrow style sets the cascade index; each non-null value is still
     * saved for restore.
     */
    protected void saveArrowStyles()
    {
        m_savedArrowStyles.clear();

        updateArrowStyleEnablement();

        StructuredSelection selection = (StructuredSelection) m_propCollector.getSelection();
        if (selection.isEmpty()) {
            return;
        }

        boolean bNotSet = true;

        for (Object source : selection.toArray()) {
            PropertySource propSource = (PropertySource) source;

            Object value = propSource.getPropertyValue(ARROWSTYLE);

            if (value != null) {
                Integer intValue = getIntegerValue(value);
                m_savedArrowStyles.add(new SavedProp(propSource, ARROWSTYLE, intValue));

                if (bNotSet) {
                    m_arrowStyleCascade.setItemIndex(intValue);

                    // only set the image to the first property for now (other properties will be a mixed state)
                    bNotSet = false;
                }

            }
        }
    }

    /**
     * The cascade is disabled, then enabled as soon as any source has a non-null LINESTYLE; an
     * empty selection leaves the previous state.
     */
    private void updateLineStyleEnablement()
    {
        StructuredSelection selection = (StructuredSelection) m_propCollector.getSelection();
        if (selection.isEmpty()) {
            return;
        }

        m_lineStyleCascade.setEnabled(false);
        for (Object source : selection.toArray()) {
            PropertySource propSource = (PropertySource) source;

            Object value = propSource.getPropertyValue(LINESTYLE);

            if (value != null) {
                m_lineStyleCascade.setEnabled(true);
                break;
            }
        }
    }

    /**
     * Same rule as the style cascade: the button is enabled if any selected source has a LINESTYLE
     * value.
     */
    private void updateNoLineBoxEnablement()
    {
        StructuredSelection selection = (StructuredSelection) m_propCollector.getSelection();
        if (selection.isEmpty()) {
            return;
        }

        m_NoLineButton.setEnabled(false);
        for (Object source : selection.toArray()) {
            PropertySource propSource = (PropertySource) source;

            Object value = propSource.getPropertyValue(LINESTYLE);

            if (value != null) {
                m_NoLineButton.setEnabled(true);
                break;
            }
        }
    }

    private void updateArrowStyleEnablement()
    {
        StructuredSelection selection = (StructuredSelection) m_propCollector.getSelection();
        if (selection.isEmpty()) {
            return;
        }

        m_arrowStyleCascade.setEnabled(false);
        for (Object source : selection.toArray()) {
            PropertySource propSource = (PropertySource) source;

            Object value = propSource.getPropertyValue(ARROWSTYLE);

            if (value != null) {
                m_arrowStyleCascade.setEnabled(true);
                break;
            }
        }
    }

    /**
     * The key is chosen per source by splitting its ID on "/": "x/ARROW" reads LINE_THICK and
     * "x/LINE" reads THICK. The first value found sets the cascade label, for example 4 becomes "4
     * pt".
     */
    protected void saveLineThicks()
    {
        m_savedLineThicks.clear();

        StructuredSelection selection = (StructuredSelection) m_propCollector.getSelection();
        if (selection.isEmpty()) {
            return;
        }

        boolean bNotSet = true;
        for (Object source : selection.toArray()) {
            PropertySource propSource = (PropertySource) source;

            String idlObjID = propSource.getIDLObjectID();
            String[] idlObjIDParsed = idlObjID.split("/"); //$NON-INLINE-STRING$
            if (idlObjIDParsed[idlObjIDParsed.length - 1].equals(ARROWSTRING)) {
                Object value = propSource.getPropertyValue(LINETHICKNESS);

                if (value != null) {
                    Integer intValue = getIntegerValue(value);
                    m_savedLineThicks.add(new SavedProp(propSource, LINETHICKNESS, intValue));

                    if (bNotSet) {
                        m_thicknessCascade.setItemValue(intValue.toString() + PT);

                        // only set the image to the first property for now (other properties will be a mixed state)
                        bNotSet = false;
                    }
                }
            } else {
                Object value = propSource.getPropertyValue(THICKNESS);

                if (value != null) {
                    Integer intValue = getIntegerValue(value);
                    m_savedLineThicks.add(new SavedProp(propSource, THICKNESS, intValue));

                    if (bNotSet) {
                        m_thicknessCascade.setItemValue(intValue.toString() + PT);

                        // only set the image to the first property for now (other properties will be a mixed state)
                        bNotSet = false;
                    }
                }
            }
        }
    }

    /**
     * Adds thickness and line style snapshots to the inherited ones; arrow styles are snapshotted
     * only by saveArrowStyles.
     */
    @Override
    protected void saveProperties()
    {
        super.saveProperties();

        saveLineThicks();
        saveLineStyles();
    }

    @Override
    protected void restoreSavedProperties()
    {
        // The inherited restore runs first, then thickness and line style are written back from
        // their snapshots.
        super.restoreSavedProperties();

        restoreSavedPropValues(m_savedLineThicks);
        restoreSavedPropValues(m_savedLineStyles);
    }

    /**
     * itemName arrives already stripped of " pt". A source whose matching thickness key reads null
     * is skipped, so objects without that property are never given one.
     */
    protected void setTempThick(String itemName, int itemIndex, boolean bCommit)
    {
        //Need to differentiate between THICK and LINETHICK: arrows use LINE_THICK, everything else THICK

        StructuredSelection selection = (StructuredSelection) m_propCollector.getSelection();
        if (selection.isEmpty()) {
            return;
        }

        // Turn off the NoLine option
        setTempNoLineOff();

        Object[] selectionArray = selection.toArray();
        Object lastObject = selectionArray[selectionArray.length - 1];

        for (Object source : selectionArray) {
            PropertySource propSource = (PropertySource) source;

            String idlObjID = propSource.getIDLObjectID();
            String[] idlObjIDParsed = idlObjID.split("/"); //$NON-INLINE-STRING$
            if (bCommit) {
                // The original comes from m_savedLineThicks, which saveLineThicks filled under the
                // same key choice.
                String origValue = getOrigValue(propSource, m_savedLineThicks);
                if (idlObjIDParsed[idlObjIDParsed.length - 1].equals(ARROWSTRING)) {
                    Object value = propSource.getPropertyValue(LINETHICKNESS);
                    if (value != null) {
                        propSource.setPropertyValue2(LINETHICKNESS, itemName, origValue,
                                (source == lastObject));
                    }
                } else {
                    Object value = propSource.getPropertyValue(THICKNESS);
                    if (value != null) {
                        propSource.setPropertyValue2(THICKNESS, itemName, origValue,
                                (source == lastObject));
                    }
                }
            } else {
                if (idlObjIDParsed[idlObjIDParsed.length - 1].equals(ARROWSTRING)) {
                    Object value = propSource.getPropertyValue(LINETHICKNESS);
                    if (value != null) {
                        propSource.setPropertyValue(LINETHICKNESS, itemName);
                    }
                } else {
                    Object value = propSource.getPropertyValue(THICKNESS);
                    if (value != null) {
                        propSource.setPropertyValue(THICKNESS, itemName);
                    }
                }
            }
        }
    }

    /**
     * LINESTYLE is reset to 0 as a preview before the color preview, so the color is visible on
     * items set to no line.
     */
    @Override
    public void setTempColor(Color color, boolean bCommit)
    {
        // If we are setting by hand, then we need to turn off the NoLine option.
        setTempNoLineOff();

        super.setTempColor(color, bCommit);
    }

    @Override
    public void setPermColor(Color color)
    {
        // Clears the button and writes LINESTYLE 0 uncommitted before the inherited method commits
        // the color.
        m_NoLineButton.setSelected(false);
        setPermNoLineOption(true);

        super.setPermColor(color);
    }
}
