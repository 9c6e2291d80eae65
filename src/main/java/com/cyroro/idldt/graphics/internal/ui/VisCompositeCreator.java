/*
 * Builds and drives the SWT contents of one IDL graphics window, hosted either by a VisEditor or
 * by an EGDetachedWindow: an IDLCanvas across the top, an optional toolbar of manipulator,
 * pulldown and property-option actions, and a status label. createPartControl has to run before
 * most other instance methods, since they reach the canvas, toolbar manager or status bar it
 * creates. A static table maps tool IDs to instances, so static entry points such as
 * OnIToolNotification, OnToolTitleChanged and handleIDLReset can route calls to the right window.
 * A second static table maps notification IDs to IiToolsListener objects. Selection strings are
 * stored per instance and parsed into PropertySource objects, which go to a PropertyCollector
 * registered with the shared DetachedPropertySheet, and most widget updates are posted with
 * asyncExec to the workbench display thread.
 */
package com.cyroro.idldt.graphics.internal.ui;

import com.cyroro.idldt.console.KeyBindingHelper;
import com.cyroro.idldt.graphics.GraphicsPlugin;
import com.cyroro.idldt.graphics.actions.ActionMenuManager;
import com.cyroro.idldt.graphics.actions.ActivateManipulatorAction;
import com.cyroro.idldt.graphics.actions.ArrowOptionsAction;
import com.cyroro.idldt.graphics.actions.BasePropertyAction;
import com.cyroro.idldt.graphics.actions.DropDownMenuAction;
import com.cyroro.idldt.graphics.actions.EGAttachmentAction;
import com.cyroro.idldt.graphics.actions.EGPropShowAction;
import com.cyroro.idldt.graphics.actions.FillOptionsAction;
import com.cyroro.idldt.graphics.actions.IPropMenuAboutToShowListener;
import com.cyroro.idldt.graphics.actions.OutlineOptionsAction;
import com.cyroro.idldt.graphics.actions.PrintGraphicsAction;
import com.cyroro.idldt.graphics.actions.SaveGraphicsAction;
import com.cyroro.idldt.graphics.actions.ShowDropMenuAction;
import com.cyroro.idldt.graphics.actions.SymbolOptionsAction;
import com.cyroro.idldt.graphics.actions.TextOptionsAction;
import com.cyroro.idldt.graphics.listeners.IiToolsListener;
import com.cyroro.idldt.graphics.messages.Messages;
import com.cyroro.idldt.graphics.properties.DetachedPropertySheet;
import com.cyroro.idldt.graphics.properties.Property;
import com.cyroro.idldt.graphics.properties.PropertyCollector;
import com.cyroro.idldt.graphics.properties.PropertySource;
import com.cyroro.idldt.graphics.viseditor.EGDetachedWindow;
import com.cyroro.idldt.graphics.viseditor.VisEditor;
import com.cyroro.idldt.ui.IDLViewUtilities;
import com.cyroro.idldt.ui.UIPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.bindings.keys.KeySequence;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Creates the UI for an IDL graphics window: the IDL canvas, an optional
 * toolbar and the status bar.
 */
public class VisCompositeCreator implements IPropMenuAboutToShowListener {
    /**
     * Names of the toolbar separators. createToolbar adds them, then appends the pop-off item and
     * the property-show item to their matching groups; "group.manipulators" marks where the
     * m_actions buttons start.
     */
    protected static final String GROUP_ATTACH = "group.attach";
    protected static final String GROUP_PROP_SHOW = "group.propShow";
    protected static final String GROUP_MANIPULATORS = "group.manipulators";
    
    protected VisCompositeCreator m_thisVCC;
    /**
     * Static, so shared by every instance. Each notification ID maps to the listeners registered
     * for it through registerListener, and handleNotificationFromIDL looks IDs up here after
     * stripping the tool ID.
     */
    private static Hashtable<String, ArrayList<IiToolsListener>> m_mapItoolsNotificationIds2Listeners =
        new Hashtable<String, ArrayList<IiToolsListener>>(); ;          // mapping of itools notification IDs to listeners
    /**
     * Static table from tool ID to the instance showing that tool. associateToolIDWithVCC fills
     * it, removeToolIDAssoc empties it, and each static routing method reads it to find its target
     * window.
     */
    private static Hashtable<String, VisCompositeCreator> m_map_ToolID_2_vcc = new Hashtable<String, VisCompositeCreator>();
    protected Composite m_topComposite;        // the top composite created in createPartControl
    protected CLabel m_statusBar;              // the statusbar at the bottom of the graph
    protected IDLCanvas m_idlCanvas;                // the actual display area
    protected String m_title;
    private String m_filename = "untitled";
    /**
     * The two halves of the status text. Each update method stores its own half and joins it with
     * the other.
     */
    protected String m_statusBarProbeMessage;
    protected String m_statusBarMessage;
    // toolbar stuff
    protected ToolBarManager m_toolbarManager;
    /**
     * m_actions go straight onto the toolbar, m_drawActions and m_windowActions become pulldown
     * menus, and m_keyActions are matched against key presses on the canvas. One action may sit in
     * more than one list, and a null entry in m_windowActions stands for a separator.
     */
    protected Vector<Action> m_actions = new Vector<Action>();
    protected Vector<Action> m_drawActions = new Vector<Action>(); 
    protected Vector<Action> m_windowActions = new Vector<Action>(); 
    protected Vector<Action> m_keyActions = new Vector<Action>(); 
    // used for checking what's selected in the toolbar
    protected Vector<IAction> m_actionIgnoreList = new Vector<IAction> ();
    protected Action m_printGraphicsAction;
    protected Action m_saveGraphicsAction;
    protected ActionContributionItem m_propShowRadioActionCI;
    protected ActionContributionItem m_popOffActionCI;
    /**
     * Every property-option action placed on the toolbar, so that propMenuAboutToShow can hide all
     * of them except the one being opened.
     */
    protected Vector<BasePropertyAction> m_propActions = new Vector<BasePropertyAction>();

    /**
     * Receives the selection built by showPropertiesForSelectedObjects; it stays registered with
     * DetachedPropertySheet from createPartControl until dispose.
     */
    protected PropertyCollector m_propertyCollector = new PropertyCollector();
    protected Combo m_viewZoomCombo;
    VisEditor m_visEditor = null;        // main editor (vis editor/ plot editor)
    EGDetachedWindow m_detachedWindow = null;  // detached editor window
    /**
     * Read only inside createPartControl, so setCreateToolbar must be called before it to have any
     * effect.
     */
    private boolean m_bCreateToolbar = false;
    /**
     * Cleared by close() just before it closes the editor.
     */
    public boolean m_manualClose = true;
    private boolean m_bDirty;
    /**
     * Last selection string received. Entries are separated by ";;", and each entry is an object
     * ID optionally followed by "||" and property XML. It is kept so that regaining focus can
     * rebuild the property view.
     */
    private String m_selectionIDs;
    /**
     * Used as the canvas width and height hints; the sized constructor only replaces them when
     * both values are positive.
     */
    private int m_width = 640;           // default width of editor
    private int m_height = 512;          // default height of editor
    private ToolBar m_toolBar;
    /**
     * True only while handleCurrentGraphicChanged is focusing the detached window;
     * setCurrentWindow skips its canvas call while the flag is set.
     */
    private boolean m_bWithinSetCurrent = false;
    
    public VisCompositeCreator() {
    }
    /**
     * Use to specify a custom set width and height for the plot.  If you use
     * the default constructor, you'll get a plot that defaults to 640x512.
     * @param width
     * @param height
     */
    public VisCompositeCreator(int width, int height) {
        
        // A zero or negative value for either dimension keeps both defaults, so (800, 0) still
        // gives 640x512.
        if ((width > 0) && (height > 0)) {
            m_width = width;
            m_height = height;
        }
        
    }
    

    public void dispose() {
     
        // Undoes the registration made at the end of createPartControl.
        DetachedPropertySheet.unregisterPropertyCollector(m_propertyCollector);
        
        if (m_idlCanvas != null) {
            m_idlCanvas.dispose();
        }
    }

    public void setFocus() {
        if (m_idlCanvas != null) {
            m_idlCanvas.setFocus();
            // Passing the stored selection makes OnSelectionChanged rebuild the property view from
            // it; with no stored selection it returns at once.
            OnSelectionChanged(m_selectionIDs); // if the vis or plot editor gets focus again, refresh the properties
        }
    }
    
    public void setCreateToolbar(boolean b) {
        m_bCreateToolbar = b;
    }
    
    public void setEditor(VisEditor visEditor) {
        m_visEditor = visEditor;
        // Returns early until the toolbar has been built, because m_popOffActionCI is only set in
        // createToolbar.
        setAppropriateTooltipTextForPopOffAction();
    }

    public VisEditor getVisEditor() {
        return m_visEditor;
    }
    
    public void setDetachedWindow(EGDetachedWindow window) {
        m_detachedWindow = window;
    }

    public EGDetachedWindow getDetachedWindow() {
        return m_detachedWindow;
    }
    
    public String getTitle() {
        return m_title;
    }
    
    public void setTitle(final String strWindowTitle) {
        
        // Only the first title reaches the filename, lowercased: "Plot 1" gives "plot 1", and
        // later titles leave it alone. Calling setFilename with any other name also stops this.
        if (m_filename.equals("untitled")) {
            m_filename = strWindowTitle.toLowerCase();
        }
        
        // The widget updates must run on the display thread. m_title is set inside the runnable
        // too, so getTitle returns the old title until the runnable has run.
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable()  {
        
            public void run() {
                m_title = strWindowTitle;
                
                // An editor host takes precedence; the detached window's shell title is set only
                // when no editor is attached.
                if ((m_visEditor != null) && (strWindowTitle != null)) {
                    m_visEditor.setEditorName(strWindowTitle);
                } else if ((m_detachedWindow != null) && (strWindowTitle != null)) {
                    m_detachedWindow.getShell().setText(strWindowTitle);
                }
            }});
    }

    public String getFilename() {
        return m_filename;
    }
    
    public void setFilename(String filename) {
        m_filename = filename;
    }
    
    public long getCanvasID() {
        // Requires createPartControl to have created the canvas.
        return m_idlCanvas.getCanvasID();
    }

    public IDLCanvas getIDLCanvas() {
        return m_idlCanvas;
    }

    public Composite getTopComposite() {
        return m_topComposite;
    }
    
    public void createPartControl(Composite parent) {
        
        // Within the top composite we add the IDL canvas, the toolbar, and the
        // status bar
        m_topComposite = new Composite(parent, SWT.NONE);
        // Two columns. The canvas spans both on the first row; the toolbar, if built, takes the
        // first cell of the second row and the status bar the next. Zero margins and spacing keep
        // the pieces flush.
        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        m_topComposite.setLayout(layout);
        m_topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

        // The IDL canvas is where all the graphics drawing is performed.
        m_idlCanvas = new IDLCanvas(this, m_topComposite, SWT.BORDER);

        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        // m_width and m_height are always positive here, given the defaults and the constructor
        // check, so the hints always apply. They set the preferred size, while FILL and grab still
        // let the canvas grow.
        if ((m_width > 0) && (m_height > 0)) {
            gd.widthHint = m_width;
            gd.heightHint = m_height;
        }

        m_idlCanvas.setLayoutData(gd);
        
        // Must come after the canvas exists and before createToolbar, which reads the action lists
        // filled here and adds listeners to the canvas.
        createActions();
        if (m_bCreateToolbar) {
            createToolbar(m_topComposite);
        }
        
        // The status bar displays the status and probe messages.
        m_statusBar = new CLabel(m_topComposite, SWT.NONE);
        m_statusBar.setAlignment(SWT.RIGHT);
        // Horizontal grab lets the status label take the width left beside the toolbar, and its
        // text is right aligned within it.
        gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);

        m_statusBar.setLayoutData(gd);

        // Makes this window's collector known to the shared property sheet; dispose removes it
        // again.
        DetachedPropertySheet.registerPropertyCollector(m_propertyCollector);
        
    }

    /**
     * Builds the actions used by the toolbar and by key handling. Each ActivateManipulatorAction
     * carries a manipulator path and is bound to this object through init. Undo, redo and copy
     * also get accelerators from KeyBindingHelper and go into m_keyActions, so the canvas key
     * listener can run them.
     */
    public void createActions() {

        // undo
        ActivateManipulatorAction manipAction = new ActivateManipulatorAction(
                Messages.EmbeddedVis_Undo, IAction.AS_PUSH_BUTTON);
        manipAction.setId("com.cyroro.idldt.graphics.undoAction");
        manipAction.setManipID("OPERATIONS/EDIT/UNDO");
        manipAction.setToolTipText(Messages.EmbeddedVis_Undo);
        manipAction.setImageDescriptor(GraphicsPlugin.getImageDescriptor("icons/Undo_24.png"));
        manipAction.init(this);
        // The binding is formatted to text and converted into the integer accelerator that
        // keyPressed later compares against.
        String acceleratorText = KeyBindingHelper.getUndoBinding().format();
        manipAction.setAccelerator(LegacyActionTools.convertAccelerator(acceleratorText));
        m_keyActions.add(manipAction);
        m_windowActions.add(manipAction);

        // redo
        manipAction = new ActivateManipulatorAction(Messages.EmbeddedVis_Redo,
                IAction.AS_PUSH_BUTTON);
        manipAction.setId("com.cyroro.idldt.graphics.redoAction");
        manipAction.setManipID("OPERATIONS/EDIT/REDO");
        manipAction.setToolTipText(Messages.EmbeddedVis_Redo);
        manipAction.setImageDescriptor(GraphicsPlugin.getImageDescriptor("icons/Redo_24.png"));
        manipAction.init(this);
        acceleratorText = KeyBindingHelper.getRedoBinding().format();
        manipAction.setAccelerator(LegacyActionTools.convertAccelerator(acceleratorText));
        m_keyActions.add(manipAction);
        m_windowActions.add(manipAction);

        // SEPARATOR
        m_windowActions.add(null);

        // bring/send to front/back
        manipAction = new ActivateManipulatorAction(
                Messages.EmbeddedVis_BringFront, IAction.AS_PUSH_BUTTON);
        manipAction.setId("com.cyroro.idldt.graphics.bringFrontAction");
        manipAction.setManipID("OPERATIONS/EDIT/ORDER/BRINGTOFRONT");
        manipAction.setToolTipText(Messages.EmbeddedVis_BringFront);
        manipAction.setImageDescriptor(GraphicsPlugin.getImageDescriptor("icons/bringtofront24.png"));
        manipAction.init(this);
        m_windowActions.add(manipAction);

        manipAction = new ActivateManipulatorAction(
                Messages.EmbeddedVis_SendBack, IAction.AS_PUSH_BUTTON);
        manipAction.setId("com.cyroro.idldt.graphics.sendBackAction");
        manipAction.setManipID("OPERATIONS/EDIT/ORDER/SENDTOBACK");
        manipAction.setToolTipText(Messages.EmbeddedVis_SendBack);
        manipAction.setImageDescriptor(GraphicsPlugin.getImageDescriptor("icons/sendtoback24.png"));
        manipAction.init(this);
        m_windowActions.add(manipAction);

        // SEPARATOR
        m_windowActions.add(null);

        // copy
        ActivateManipulatorAction copyAction = new ActivateManipulatorAction(
                Messages.EmbeddedVis_Copy, IAction.AS_PUSH_BUTTON);
        copyAction.setId("com.cyroro.idldt.graphics.copyAction");
        copyAction.setManipID("OPERATIONS/EDIT/COPY");
        copyAction.setToolTipText(Messages.EmbeddedVis_Copy);
        copyAction.setImageDescriptor(GraphicsPlugin.getImageDescriptor("icons/Copy_24.png"));
        copyAction.init(this);
        acceleratorText = KeyBindingHelper.getCopyBinding().format();
        copyAction.setAccelerator(LegacyActionTools.convertAccelerator(acceleratorText));
        m_keyActions.add(copyAction);
        m_windowActions.add(copyAction);

        // reset range for the view
        manipAction = new ActivateManipulatorAction(
                Messages.EmbeddedVis_ResetRange, IAction.AS_PUSH_BUTTON);
        manipAction.setId("com.cyroro.idldt.graphics.resetManipAction");
        manipAction.setManipID("OPERATIONS/EDIT/DATASPACERESET");
        manipAction.setToolTipText(Messages.EmbeddedVis_ResetRange);
        manipAction.setImageDescriptor(GraphicsPlugin.getImageDescriptor("icons/ResetRange_24.png"));
        manipAction.init(this);
        // Reset range is the only action added to m_actions, so it becomes a plain toolbar button
        // rather than a menu entry.
        m_actions.add(manipAction);

        // manipulators (drawing tools)
        manipAction = new ActivateManipulatorAction(Messages.EmbeddedVis_Text,
                IAction.AS_PUSH_BUTTON);
        manipAction.setId("com.cyroro.idldt.graphics.textManipAction");
        manipAction.setManipID("MANIPULATORS/TEXT");
        manipAction.setToolTipText(Messages.EmbeddedVis_Text);
        manipAction.setImageDescriptor(GraphicsPlugin.getImageDescriptor("icons/text24.png"));
        manipAction.init(this);
        // The drawing tools all go to m_drawActions, which is shown as the draw pulldown behind
        // its own icon.
        m_drawActions.add(manipAction);
        
        manipAction = new ActivateManipulatorAction(Messages.EmbeddedVis_Line,
                IAction.AS_PUSH_BUTTON);
        manipAction.setId("com.cyroro.idldt.graphics.lineManipAction");
        manipAction.setManipID("MANIPULATORS/LINE");
        manipAction.setToolTipText(Messages.EmbeddedVis_Line);
        manipAction.setImageDescriptor(GraphicsPlugin.getImageDescriptor("icons/line24.png"));
        manipAction.init(this);
        m_drawActions.add(manipAction);

        manipAction = new ActivateManipulatorAction(
                Messages.EmbeddedVis_Rectangle, IAction.AS_PUSH_BUTTON);
        manipAction.setId("com.cyroro.idldt.graphics.rectangleManipAction");
        manipAction.setManipID("MANIPULATORS/RECTANGLE");
        manipAction.setToolTipText(Messages.EmbeddedVis_Rectangle);
        manipAction.setImageDescriptor(GraphicsPlugin.getImageDescriptor("icons/rectangle24.png"));
        manipAction.init(this);
        m_drawActions.add(manipAction);

        manipAction = new ActivateManipulatorAction(Messages.EmbeddedVis_Oval,
                IAction.AS_PUSH_BUTTON);
        manipAction.setId("com.cyroro.idldt.graphics.ovalManipAction");
        manipAction.setManipID("MANIPULATORS/OVAL");
        manipAction.setToolTipText(Messages.EmbeddedVis_Oval);
        manipAction.setImageDescriptor(GraphicsPlugin.getImageDescriptor("icons/oval24.png"));
        manipAction.init(this);
        m_drawActions.add(manipAction);

        manipAction = new ActivateManipulatorAction(
                Messages.EmbeddedVis_Polygon, IAction.AS_PUSH_BUTTON);
        manipAction.setId("com.cyroro.idldt.graphics.polygonManipAction");
        manipAction.setManipID("MANIPULATORS/POLYGON");
        manipAction.setToolTipText(Messages.EmbeddedVis_Polygon);
        manipAction.setImageDescriptor(GraphicsPlugin.getImageDescriptor("icons/polygon24.png"));
        manipAction.init(this);
        m_drawActions.add(manipAction);

        manipAction = new ActivateManipulatorAction(
                Messages.EmbeddedVis_Freehand, IAction.AS_PUSH_BUTTON);
        manipAction.setId("com.cyroro.idldt.graphics.freehandManipAction");
        manipAction.setManipID("MANIPULATORS/FREEHAND");
        manipAction.setToolTipText(Messages.EmbeddedVis_Freehand);
        manipAction.setImageDescriptor(GraphicsPlugin.getImageDescriptor("icons/freehand24.png"));
        manipAction.init(this);
        m_drawActions.add(manipAction);

        manipAction = new ActivateManipulatorAction(Messages.EmbeddedVis_Arrow,
                IAction.AS_PUSH_BUTTON);
        manipAction.setId("com.cyroro.idldt.graphics.arrowManipAction");
        manipAction.setManipID("MANIPULATORS/ARROW");
        manipAction.setToolTipText(Messages.EmbeddedVis_Arrow);
        manipAction.setImageDescriptor(GraphicsPlugin.getImageDescriptor("icons/arrow_icon_24.png"));
        manipAction.init(this);
        m_drawActions.add(manipAction);

        manipAction = new ActivateManipulatorAction(
                Messages.EmbeddedVis_Legend, IAction.AS_PUSH_BUTTON);
        manipAction.setId("com.cyroro.idldt.graphics.legendManipAction");
        manipAction.setManipID("MANIPULATORS/LEGEND");
        manipAction.setToolTipText(Messages.EmbeddedVis_Legend);
        manipAction.setImageDescriptor(GraphicsPlugin.getImageDescriptor("icons/legend_icon_24.png"));
        manipAction.init(this);
        m_drawActions.add(manipAction);

        manipAction = new ActivateManipulatorAction(
                Messages.EmbeddedVis_Colorbar, IAction.AS_PUSH_BUTTON);
        manipAction.setId("com.cyroro.idldt.graphics.colorbarManipAction");
        manipAction.setManipID("MANIPULATORS/COLORBAR");
        manipAction.setToolTipText(Messages.EmbeddedVis_Colorbar);
        manipAction.setImageDescriptor(GraphicsPlugin.getImageDescriptor("icons/colorbar24.png"));
        manipAction.init(this);
        m_drawActions.add(manipAction);

    }

    public void activateManipulator(String manipID) {
          // Requires the canvas; the ID is passed through unchanged.
          m_idlCanvas.activateManipulator(manipID);

        // Refresh the property view for undo/redo, since these may change
        // the selected objects.
        if ((manipID.toLowerCase().contains("undo")) || (manipID.toLowerCase().contains("redo"))) {
            showPropertiesForSelectedObjects();
        }
    }
    
    /**
     * Builds the toolbar from left to right: print, save, the manipulator group with m_actions,
     * the window and draw pulldowns, the five property-option menus, then the attach and
     * property-show groups. It also installs the canvas key listener and calls initListeners on
     * the canvas, so neither happens when no toolbar is requested.
     */
    private void createToolbar(Composite parent) {

        // the toolbar manager
        m_toolBar = new ToolBar(parent, SWT.HORIZONTAL | SWT.RIGHT | SWT.FLAT);
        // One column, right aligned and not grabbing space, next to the status bar.
        GridData gd = new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1);
        m_toolBar.setLayoutData(gd);
        m_toolbarManager = new ToolBarManager(m_toolBar);

        // create the print graphics action
        m_printGraphicsAction = new PrintGraphicsAction(this);
        m_toolbarManager.add(new ActionContributionItem(m_printGraphicsAction));
        m_printGraphicsAction.setToolTipText(Messages.PrintGraphicsAction);
        String acceleratorText = KeyBindingHelper.getPrintBinding().format();
        m_printGraphicsAction.setAccelerator(LegacyActionTools.convertAccelerator(acceleratorText));
        m_printGraphicsAction.setImageDescriptor(GraphicsPlugin.getImageDescriptor("icons/Print_24.png"));
        // Print and save join m_keyActions here. Because the key listener is also only installed
        // in this method, every shortcut in m_keyActions works only in windows that have a
        // toolbar.
        m_keyActions.add(m_printGraphicsAction);
        
        // create the save graphics action
        m_saveGraphicsAction = new SaveGraphicsAction(this);
        m_toolbarManager.add(new ActionContributionItem(m_saveGraphicsAction));
        m_saveGraphicsAction.setImageDescriptor(GraphicsPlugin.getImageDescriptor("icons/Save_24.png"));
        m_saveGraphicsAction.setToolTipText(Messages.SaveGraphicsAction);
        acceleratorText = KeyBindingHelper.getSaveBinding().format();
        m_saveGraphicsAction.setAccelerator(LegacyActionTools.convertAccelerator(acceleratorText));
        m_keyActions.add(m_saveGraphicsAction);
        
        m_toolbarManager.add(new Separator(GROUP_MANIPULATORS));

        // m_actions holds only the reset-range action, as filled by createActions.
        for (Action action : m_actions) {
            m_toolbarManager.add(action);
        }

        // Add sub menus
        createPulldownActionsMenu(m_windowActions, Messages.VisCompositeCreator_2, false, null);
        createPulldownActionsMenu(m_drawActions, Messages.VisCompositeCreator_3, false, GraphicsPlugin.getImageDescriptor("icons/Draw_24.png"));

        createTextOptionsMenu();
        createFillOptionsMenu();
        createOutlineOptionsMenu();
        createSymbolOptionsMenu();
        createArrowOptionsMenu();

        m_toolbarManager.add(new Separator(GROUP_ATTACH));
        m_popOffActionCI = new ActionContributionItem(new EGAttachmentAction(this));
        // The pop-off item is kept in a field so that setAppropriateTooltipTextForPopOffAction can
        // change its tooltip when the host changes.
        m_toolbarManager.appendToGroup(GROUP_ATTACH, m_popOffActionCI);

        m_toolbarManager.add(new Separator(GROUP_PROP_SHOW));
        EGPropShowAction propShowAction = new EGPropShowAction(this, IAction.AS_RADIO_BUTTON);
        // The manipulator radio buttons must not turn the properties toggle off.
        m_actionIgnoreList.add(propShowAction);
        m_propShowRadioActionCI = new ActionContributionItem(propShowAction);
        m_toolbarManager.appendToGroup(GROUP_PROP_SHOW, m_propShowRadioActionCI);

        m_idlCanvas.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent e) {
                
                // Uses the unmodified accelerator so the value is comparable with what
                // setAccelerator stored from the bindings.
                int accel = SWTKeySupport.convertEventToUnmodifiedAccelerator(e);

                // check our local key bindings
                for (Iterator<Action> iterator = m_keyActions.iterator(); iterator.hasNext();) {
                    Action myaction = iterator.next();
                    if (accel == myaction.getAccelerator()) {
                        myaction.run();
                        e.doit = false;
                        break;
                    }
                }

                // Make sure that the IDL Console gets shown
                KeySequence showConsoleKeySeq = KeyBindingHelper.getShowConsoleKeyBinding();
                KeyStroke stroke = SWTKeySupport.convertAcceleratorToKeyStroke(accel);;
                if (KeySequence.getInstance(stroke).format().equalsIgnoreCase(showConsoleKeySeq.format())) {
                    Shell shell = UIPlugin.getShell();
                    if (shell != null) {
                        if (shell.getMinimized()) {
                            shell.setMinimized(false);
                        }
                        shell.forceActive();
                    }
                    IDLViewUtilities.showView("com.cyroro.idldt.console.IDLConsoleView", IWorkbenchPage.VIEW_ACTIVATE);
                }
                
            }
        });
        
        m_idlCanvas.initListeners();
        
        // Forces the toolbar to rebuild its items after all contributions have been added.
        m_toolbarManager.update(true);
    }


    /**
     * Function called when a property menu is about to be shown - hides the other property dialog
     * boxes since only one can be open at a time.
     */
    public void propMenuAboutToShow(BasePropertyAction propAction) {
        
        // Compared by identity. The pulldown menus call this with null, which hides every property
        // menu.
        for (BasePropertyAction bpa : m_propActions) {
            if (bpa != propAction) {
                bpa.hideMenu();
            }
        }
        
    }

    private void createTextOptionsMenu() {

        // Each option menu is a toolbar contribution that works on the shared collector. It is
        // tracked in m_propActions and reports back through propMenuAboutToShow, so only one is
        // open at a time.
        BasePropertyAction bpa = new TextOptionsAction(m_toolBar, m_propertyCollector);
        m_toolbarManager.add(bpa);
        m_propActions.add(bpa);
        bpa.addMenuAboutToShowListener(this);
    }

    private void createFillOptionsMenu() {

        BasePropertyAction bpa = new FillOptionsAction(m_toolBar, m_propertyCollector);
        m_toolbarManager.add(bpa);
        m_propActions.add(bpa);
        bpa.addMenuAboutToShowListener(this);
    }

    private void createOutlineOptionsMenu() {

        BasePropertyAction bpa = new OutlineOptionsAction(m_toolBar, m_propertyCollector);
        m_toolbarManager.add(bpa);
        m_propActions.add(bpa);
        bpa.addMenuAboutToShowListener(this);
    }

    private void createSymbolOptionsMenu() {

        BasePropertyAction bpa = new SymbolOptionsAction(m_toolBar, m_propertyCollector);
        m_toolbarManager.add(bpa);
        m_propActions.add(bpa);
        bpa.addMenuAboutToShowListener(this);

    }

    private void createArrowOptionsMenu() {
        
        BasePropertyAction bpa = new ArrowOptionsAction(m_toolBar, m_propertyCollector);
        m_toolbarManager.add(bpa);
        m_propActions.add(bpa);
        bpa.addMenuAboutToShowListener(this);
    }

    public PropertyCollector getPropertyCollector() {
        return m_propertyCollector;
    }

    /**
     * Turns a list of actions into a toolbar dropdown; bRetargetAble is passed to
     * ActionMenuManager as given.
     */
    private void createPulldownActionsMenu(final Vector<Action> actionList, String text, boolean bRetargetAble,
            final ImageDescriptor pulldownOnlyImageDescriptor) {

        // create a dummy action for the MenuManager
        Action dropDownMenuAction = new DropDownMenuAction(text);

        // Add the MenuManager, which will be added as an item to
        // the toolbar and act as a pull down menu.
        final ActionMenuManager menuMgr = new ActionMenuManager("com.cyroro.idldt.graphics.manipulatorsDropdown", dropDownMenuAction, bRetargetAble) {
            // Opening any pulldown first closes every open property menu.
            public void showMenu() {
                propMenuAboutToShow(null);
                super.showMenu();
            }
        };

        Action defaultAction = null;

        // Populate the pull down menu with the actions and setup each action 
        // using an id based off the name of the action.
        for (Action action : actionList) {
            if (action != null) {
                // Replaces any ID the action already had with one built from its text: the prefix
                // "com.cyroro.idldt.graphics." followed by the label.
                action.setId("com.cyroro.idldt.graphics." + action.getText());
                menuMgr.add(action);
                // Without an image, the toolbar button runs the first real action of the list;
                // null separators are skipped when picking it.
                if (defaultAction == null) {
                    defaultAction = action;
                }
            } else {
                menuMgr.add(new Separator());
            }
        }

        // With an image, the button only opens the menu instead of running an action. The draw
        // pulldown is called with an image and the window pulldown with null.
        if (pulldownOnlyImageDescriptor != null) {
            defaultAction = new ShowDropMenuAction(text) {

                public void run() {
                    menuMgr.showMenu();
                }
            };
            defaultAction.setImageDescriptor(pulldownOnlyImageDescriptor);
            defaultAction.setToolTipText(text);
        }

        // Setup the menu actions.
        // The default action is simply the action that gets performed when the
        // default button in the toolbar - not the pulldown arrow - is clicked.
        menuMgr.setDefaultAction(defaultAction);
        // The handler is read back from the menu manager, so it is the same action set on the line
        // before.
        menuMgr.setActionHandler(menuMgr.getDefaultAction());

        // add the menu manager
        m_toolbarManager.add(menuMgr);
    }

    /**
     * Unlike setPropShowRadioActionChecked, this also refreshes the toolbar afterwards; both do
     * nothing until the toolbar has been built.
     */
    protected void setCheckedPropShowAction(boolean bChecked) {

        if (m_propShowRadioActionCI != null) {
            EGPropShowAction action = (EGPropShowAction) m_propShowRadioActionCI.getAction();
            if (action != null) {
                action.mySetChecked(bChecked);
                m_toolbarManager.update(true);
            }
        }

    }

    /**
     * Applies to every window in the tool table, so the property toggle looks the same in all of
     * them.
     */
    public static void setCheckedAllPropShowAction(boolean bChecked) {

        Enumeration<String> toolIDList = m_map_ToolID_2_vcc.keys();
        while (toolIDList.hasMoreElements()) {
            String toolID = toolIDList.nextElement();
            VisCompositeCreator vcc = m_map_ToolID_2_vcc.get(toolID);
            if (vcc != null) {
                vcc.setCheckedPropShowAction(bChecked);
            }
        }
    }

    public void setViewZoom(String factor) {
        m_idlCanvas.setViewZoom(factor);
    }

    public void showProperties(boolean bShowProps) {
        
        // Acts on the single shared property sheet rather than on this window alone; showing it
        // also loads the current selection into it.
        DetachedPropertySheet.get().showProperties(bShowProps);

        if (bShowProps == true) {
            showPropertiesForSelectedObjects();
        }
    
    }
    
    public void setPropShowRadioActionChecked(boolean b) {
        if (m_propShowRadioActionCI != null) {
            EGPropShowAction a = (EGPropShowAction) m_propShowRadioActionCI.getAction();
            if (a != null) {
                a.mySetChecked(b);
            }
        }
    }

    /**
     * Parses m_selectionIDs into property sources. For "a||<x/>;;b" the entries are "a||<x/>" and
     * "b": "a" gets descriptors from "<x/>" and is kept, while "b" has no properties and is
     * dropped. Nothing happens before a selection arrives or before the canvas exists.
     */
    protected void showPropertiesForSelectedObjects() {
        
        if ((m_selectionIDs == null) || (m_idlCanvas == null)) {
            return;
        }

        String[] selectedIDs = m_selectionIDs.split(";;");

        final ArrayList<PropertySource> propSources = new ArrayList<PropertySource>();
         
        for (String selectedObjectIDAndProps : selectedIDs) { 
            // StringTokenizer treats each character of "||" as a delimiter, so the first token is
            // the ID and the next token is the property XML.
            StringTokenizer tok = new StringTokenizer (selectedObjectIDAndProps, "||");
            String selectedObjectID = tok.nextToken();
            
            PropertySource propSource = new PropertySource(selectedObjectID, this);

            // Properties were returned, so create properties for the object
            if (tok.hasMoreElements()) {
                String propXml = tok.nextToken();
                propSource.createPropertyDescriptors(propXml);
                propSources.add(propSource);
                
                // Each kept source schedules setSelection with the same list object, so every
                // runnable passes whatever the list holds when it runs rather than a snapshot
                // taken at this point.
                getIDLCanvas().getDisplay().asyncExec(new Runnable() {

                    public void run() {
                        getPropertyCollector().setSelection(propSources);
                    }});
            }
        
        }

    }
    
    public void OnSelectionChanged(String inSelectionIDs) {
        
        // A null argument means "reuse the stored selection", which is how setFocus and the
        // refresh posted by setObjectPropertyValue ask for an update.
        String selectionIDs = (inSelectionIDs != null) ? inSelectionIDs : m_selectionIDs;
        
        if (selectionIDs == null) {
            return;
        }
        
        // Remember the selection IDs for when the focus returns to this editor
        m_selectionIDs = selectionIDs;
        
        showPropertiesForSelectedObjects();
        
    }

    
    /**
     * The tooltip text depends on whether an editor hosts this window; update("toolTipText")
     * pushes the change into the existing toolbar item.
     */
    protected void setAppropriateTooltipTextForPopOffAction() {
        
        if (m_popOffActionCI == null) {
            return;
        }
        
        IAction action = m_popOffActionCI.getAction();
        
        if (m_visEditor == null) {
            action.setToolTipText(Messages.VisCompositeCreator_0);
        } else {
            action.setToolTipText(Messages.VisCompositeCreator_1);
        }
        
        m_popOffActionCI.update("toolTipText");
    }
    
    public void turnOnActionRadioButton(final String actionID) {
        IWorkbench workbench = PlatformUI.getWorkbench();
        workbench.getDisplay().asyncExec(new Runnable() {

            public void run() {
                // The ignore list keeps the property-show toggle out of the radio switching.
                ToolbarUtils.turnOnActionRadioButton(m_toolbarManager, actionID, m_actionIgnoreList);
            }
        });
    }
    
    public void updateStatusBarProbeMessage(String statusMsg) {

        // The probe message is stored even if the status bar does not exist yet, so a later
        // updateStatusBarMessage can still join it.
        m_statusBarProbeMessage = statusMsg;
        final String msg;
        if (m_statusBarMessage != null) {
            // Joined as status then probe: "Ready" and "X: 3" give "Ready   :   X: 3". The text is
            // written on the display thread and skipped if the label is gone.
            msg = m_statusBarMessage + "   :   " + statusMsg;
        } else {
            msg = statusMsg;
        }
        
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

            public void run() {

                if ((m_statusBar != null) && (!m_statusBar.isDisposed())) {
                    m_statusBar.setText(msg);
                }
            }
        });

    }
    
    public void updateStatusBarMessage(String statusMsg) {
        
        // Mirrors updateStatusBarProbeMessage; the general status always comes first in the
        // combined text.
        m_statusBarMessage = statusMsg;
        
        final String msg;
        if (m_statusBarProbeMessage != null) {
            msg = statusMsg + "   :   " + m_statusBarProbeMessage;
        } else {
            msg = statusMsg;
        }
        
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
            public void run() {
                if ((m_statusBar != null) && (!m_statusBar.isDisposed())) {
                    m_statusBar.setText (msg);
                }
            }
        });
    }

    
    public void setViewZoomComboValue (final String value) {
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
            public void run() {
                
                // Does nothing while no zoom combo is attached.
                if (m_viewZoomCombo == null) {
                    return;
                }
                
                int itemCount = m_viewZoomCombo.getItemCount();
                String items[] = m_viewZoomCombo.getItems();
                int index = 0;
                // An existing entry, matched ignoring case, is simply selected without being
                // moved.
                for (String item : items) {
                    if (item.equalsIgnoreCase(value)) {                    
                        
                        m_viewZoomCombo.select (index);
                        return;
                    }
                    
                    index ++;
                }
                
                
                // we keep the most recent 8 combo entries; new ones go first, so the oldest is last
                if (itemCount > 7) {
                    m_viewZoomCombo.remove (itemCount - 1);
                }
                
                m_viewZoomCombo.add (value, 0);
                m_viewZoomCombo.setVisibleItemCount(8);
                m_viewZoomCombo.select(0);
            }
        });
    }
    
    public void updateViewZoomComboValue(String message) {
        setViewZoomComboValue (message);
    }

        
    public static void registerListener(IiToolsListener listener) {

        // Static registration: the listener is appended under each ID it reports, and lists are
        // created as needed. Registering the same listener twice adds it twice, so it is then
        // notified twice.
        ArrayList<String> ids = listener.getIDs();
        Hashtable<String, ArrayList<IiToolsListener>> map = m_mapItoolsNotificationIds2Listeners;

        for (String id : ids) {

            ArrayList<IiToolsListener> listeners = map.get(id);
            if (listeners == null) {
                listeners = new ArrayList<IiToolsListener>();
                map.put(id, listeners);
            }
            listeners.add(listener);
        }

    }
    
    public void handleNotificationFromIDL(String fullNotificationID, final String message) {
        if (fullNotificationID == null) {
            return;
        }
        
        // handle a specific notification here
        if (fullNotificationID.equalsIgnoreCase("UISERVICE")) {
            PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

                public void run() {
                    performUIService(message);
                }
            });
            return;
        }
        
        // The notification ID is a composite of the type and source ID.  
        // The tool ID will be at the beginning of the source ID.  So
        // we need to strip the tool ID from the source ID.
        String notificationID = fullNotificationID.replaceFirst(m_idlCanvas.getToolID(), "");
        
        Hashtable<String, ArrayList<IiToolsListener>> map = m_mapItoolsNotificationIds2Listeners;
        ArrayList<IiToolsListener> listeners = map.get(notificationID);

        if (listeners != null) {
            for (IiToolsListener l : listeners) {
                // Each listener receives this window as the source of the notification.
                l.handleNotification(this, notificationID,message);
            }
        }

    }
    
    void performUIService (String strServiceName) {
        // Only "EDITPROPERTIES", matched ignoring case, is acted on. It opens the shared property
        // sheet and fills it with the current selection.
        if (strServiceName.equalsIgnoreCase("EDITPROPERTIES")) {
            DetachedPropertySheet.get().showProperties(true);
            
            showPropertiesForSelectedObjects();    
        }
        
    }
    
    public static void OnIToolNotification(String toolID, String payload) {
        
        // we assume the notification ID will come first followed by the real data.  
        // The notification should have a "::" separator, so scan for that.
        int split = payload.indexOf("::");
        // split < 1 rejects a payload with no "::" (-1) and one that starts with it (0). For
        // "ID::data", split is 2, which gives the ID "ID" and the data "data"; only the first "::"
        // splits.
        if (split < 1) {
            return;
        }

        String fullnotificationID = payload.substring(0, split);
        String data = payload.substring(split + 2);
        
        // Payloads for tools with no registered window are dropped.
        VisCompositeCreator vcc = m_map_ToolID_2_vcc.get(toolID);
        if (vcc == null) {
            return;
        }
        
        vcc.handleNotificationFromIDL(fullnotificationID, data);        

    }
    
    public void associateToolIDWithVCC(String toolID) {
        // Replaces any window previously registered under the same tool ID.
        m_map_ToolID_2_vcc.put(toolID, this);
    }
    
    public void removeToolIDAssoc(String toolID) {
        
        if (toolID == null) {
            return;
        }
        
        m_map_ToolID_2_vcc.remove (toolID);
        
        // Once the last window is unregistered, the shared property sheet is hidden.
        if (m_map_ToolID_2_vcc.size() == 0) {
            DetachedPropertySheet.get().showProperties(false);
        }
    }
    
    public static void OnToolTitleChanged(String toolID, String plotTitle) {
       
        // Title changes for unknown tools are ignored; setTitle posts the widget update to the
        // display thread.
        VisCompositeCreator vcc = m_map_ToolID_2_vcc.get(toolID);
        if (vcc != null) {
            vcc.setTitle(plotTitle);
        }
    }

    public void setObjectPropertyValue(String idlObjectID, Property p) {

        // Hands the value to the canvas first, then posts a refresh through m_thisVCC that
        // re-reads the stored selection. No refresh happens while m_thisVCC is null.
        m_idlCanvas.setObjectPropertyValue(idlObjectID, p);

        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

            public void run() {
                
                if (m_thisVCC != null) { 
                    m_thisVCC.OnSelectionChanged(null);
                }
            }
        });

    }
    
    public static void handleIDLReset() {

        // Each registered window is asked to close. close only posts work to the display thread
        // and does not remove the tool ID from the table.
        Enumeration<String> toolIDList = m_map_ToolID_2_vcc.keys();
        while (toolIDList.hasMoreElements()) {
            String toolID = toolIDList.nextElement();
            VisCompositeCreator vcc = m_map_ToolID_2_vcc.get(toolID);
            if (vcc != null) {
                vcc.close();
            }
        }
    }

    void close() {
        // close the editor or the detached window, whichever hosts this graphic

        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
        
            public void run() {
                if (m_visEditor != null) {
                    // Closed by IDL, not by hand, as the detached window's close(true) says.
                    m_manualClose = false;
                    m_visEditor.close();
                } else if (m_detachedWindow != null) {
                    // The field is cleared before the window is closed, so nothing reached during
                    // closing still sees this window as the host.
                    EGDetachedWindow detachedWindow = m_detachedWindow;
                    setDetachedWindow(null);
                    detachedWindow.close(true);
                }
                }});
    
    }

    public static void closeToolID(String toolID) {

        final VisCompositeCreator vcc = m_map_ToolID_2_vcc.get(toolID);

        if (vcc != null) {

            // setDirty(false) runs before close, so the host is told the graphic is clean before
            // it is closed. close then posts its own runnable, so the actual close happens one
            // display cycle later.
            PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

                public void run() {
                    vcc.setDirty(false);
                    vcc.close();
                }
            });

        }
    }
    
    public static void setToolDirty(String toolID, boolean b) {
        // Unknown tool IDs are ignored.
        VisCompositeCreator vcc = m_map_ToolID_2_vcc.get(toolID);
        if (vcc != null) {
            vcc.setDirty(b);
        }
    }
    
 
    public static void OnPropertyValueChange(String toolID, String propName, String propValue) {
        VisCompositeCreator vcc = m_map_ToolID_2_vcc.get(toolID);
        
        if (vcc == null) {
            return;
        }
        
        // Only acts when the window has a selection. A selected source is updated only if it
        // already has a value for propName, so sources that lack the property are left alone.
        PropertyCollector propCollector = vcc.getPropertyCollector();
        StructuredSelection selection = (StructuredSelection) propCollector.getSelection();
        if (selection.isEmpty()) {
            return;
        }

        Object[] selectedObjs = selection.toArray();
        for (Object source : selectedObjs) {
            PropertySource propSource = (PropertySource) source;
            Object value = propSource.getPropertyValue(propName);

            if (value != null) {
                propSource.PropertyValueChange(propName, propValue);
            }
        }
            
    }
    
    public void setDirty(boolean b) {
        // The flag is stored first, then whichever host exists is told to re-read it, with the
        // editor checked first.
        m_bDirty = b;
        if (m_visEditor != null) {
            m_visEditor.dirtyChanged();
        } else if (m_detachedWindow != null) {
            m_detachedWindow.dirtyChanged();
        }
    }

    public boolean getDirty() {
        return m_bDirty;
    }

    public void doSave(File file) {
        doSave(file, 0);
    }    
    
    public void doSave(File file, int resolution) {
        // Does nothing before the canvas exists; the single-argument doSave passes a resolution of
        // 0.
        if (m_idlCanvas != null) {
            m_idlCanvas.doSave(file, resolution);
        }
    }
    
    public void doSaveAs() {
        // Requires the toolbar, because m_saveGraphicsAction is only created in createToolbar.
        m_saveGraphicsAction.run();
    }

    /**
     * Focuses the detached window that shows the tool, if there is one; windows hosted in a
     * VisEditor are left alone.
     */
    public static void handleCurrentGraphicChanged(String toolID) {
                
        // return immediately if no toolID, no vcc, or the vcc is not
        // within a detached window
        if (toolID == null) {
            return;
        }

        VisCompositeCreator vcc = m_map_ToolID_2_vcc.get(toolID);
        if (vcc == null) {
            return;
        }
        
        EGDetachedWindow dw = vcc.getDetachedWindow();
        if (dw == null) {
            return;
        }
        
        // The flag brackets setFocus so that, if focusing leads back to setCurrentWindow, the
        // canvas is not told again to become current for a change that started here.
        vcc.m_bWithinSetCurrent = true;
        dw.setFocus();
        vcc.m_bWithinSetCurrent = false;
        
    }
    
    public void setCurrentWindow() {
        // Skipped while handleCurrentGraphicChanged is focusing this window, and before the canvas
        // exists.
        if ((m_bWithinSetCurrent == false) && (m_idlCanvas != null)) {
            m_idlCanvas.setCurrentWindow();
        }
    }
    
    
}
