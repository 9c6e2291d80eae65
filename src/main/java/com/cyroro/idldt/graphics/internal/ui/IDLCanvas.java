/*
 * Hosts an IDL visualization inside an SWT canvas and turns its resize, paint, key, mouse and
 * drag-and-drop events into IDL command strings for the IDL session. Each canvas is keyed by a
 * native window handle in a static map, so IDL notifications such as cursor changes and adaptor
 * attachment can find the right instance. On GTK with render mode 0 the canvas also builds a GLX
 * context and a GDK child window, and that window's XID becomes the handle. Commands are sent to
 * an IDL object whose heap ID arrives later through attachUIAdaptorToCanvas, and every event
 * handler does nothing until that ID is set. Resize and paint events are debounced by
 * GuiEventTask; mouse moves and the debounced commands go to the shared HighTrafficUIEvents queue,
 * and all other events are queued directly.
 */
package com.cyroro.idldt.graphics.internal.ui;

import com.cyroro.idldt.core.IDLNotifyListener;
import com.cyroro.idldt.core.ips.IPS;
import com.cyroro.idldt.core.ips.IPS_Access;
import com.cyroro.idldt.graphics.GraphicsPlugin;
import com.cyroro.idldt.graphics.properties.Property;
import com.cyroro.idldt.ui.TreeUtils;
import com.cyroro.jdml.ips.IDLVariable;
import com.cyroro.jdml.ips.PlatformSupport;

import java.io.File;
import java.util.Hashtable;
import java.util.TimerTask;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.internal.gtk3.GdkWindowAttr;
import org.eclipse.swt.internal.opengl.glx.XVisualInfo;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/*
 * This class is the fundamental IDLDT holder for all widgets
 * displayed by the IDL Visualization system.
 */

public class IDLCanvas extends Canvas implements ControlListener, KeyListener, PaintListener, 
																 MouseListener, MouseMoveListener, 
																 MouseWheelListener, MouseTrackListener {

	/**
	 * IDL heap ID of the UI adaptor object, set by setUiAdaptor. While it is null, every event
	 * handler returns early and sends nothing.
	 */
	protected String m_strIDLObjHeapID;
	
	// enumeration of different events that flood the
	// Swt event queue
	public enum GuiEventType {
		/**
		 * GuiEventTask uses this to pick its delay and to choose which HighTrafficUIEvents method
		 * receives the debounced command.
		 */
		RESIZE, PAINT
	}
	
	/**
	 * Cached IDL expression that casts the heap ID to an object reference. getObjectRefFromHeapID
	 * builds it once and never rebuilds it, even if setUiAdaptor later stores a different heap ID.
	 */
	protected String m_strObjRef = null;
	/**
	 * Guard prefix placed before each object method call. It is filled in the same step that
	 * builds m_strObjRef, so every command built after the null check on the reference carries it.
	 */
	protected String m_strIsValid = "";

	/**
	 * Owner of this canvas. Its m_manualClose flag selects the dispose path, and it keeps the tool
	 * ID association that setToolID adds and dispose removes.
	 */
	protected VisCompositeCreator m_vcc;
	
	// Map used by IDL notifications to lookup canvas objects by ID
	private static Hashtable<Long, IDLCanvas> m_mapWBCanvasID2IDLCanvasObject = new Hashtable<Long, IDLCanvas>(); 

	// Map used to provide translation from IDL string name specifying the standard
	// IDL cursor to the number specifying the SWT cursor.
	static Hashtable<String, Integer> m_stdCursorNameMap = null;
	
	// Map used to provide translation from IDL string name specifying a custom cursor
	// to the bitmap image describing the custom cursor.
	/* 
	 * Key:    custom cursor name
	 * Value:  resulting cursor string description
	 */
	static Hashtable<String, String> m_mapCustomCursorNameToDefinition = new Hashtable<String, String>();
	
	/**
	 * Tool ID taken from the payload of attachUIAdaptorToCanvas. dispose and setCurrentWindow use
	 * it to name the tool in IDL commands.
	 */
	protected String m_toolID;

	/* a handle that will uniquely identify this IDL visualization window,
	 * so that IDL can communicate with it by sending messages to that window
	 */
	protected long m_windowHandle = 0;

	// the need to use xCanvas
	boolean m_isXGraphics;

	
	/* Native GLX/GDK handles used by the X canvas
	 */
	long m_context;
	/**
	 * m_xWindow is the XID of the GL child window and is returned as the window handle. m_glWindow
	 * is the GDK child window and m_context the GLX context; both are zeroed once freed on
	 * dispose.
	 */
	long m_xWindow;
	long m_glWindow;
	XVisualInfo m_vinfo;

	/*
	 * Keeps track of whether the IDL notification listeners
	 * have already been added.
	 */
	protected static boolean m_bAddedIDLListeners = false;

	
	/* The Cursor associated with the canvas */
	protected Cursor      m_cursor = null;
	/**
	 * Starts as "ARROW", so an early request for ARROW is skipped by changeCursorForCanvas even
	 * though no cursor object exists yet.
	 */
	protected String      m_cursorName = "ARROW";
	
	/*
	 * Wrapper that will queue all commands, 
	 * so that they are processed outside
	 * of the SWT event queue
	 */
	protected static HighTrafficUIEvents m_highTraffic;
	/**
	 * Created on the first resize or paint event and reused after that. Each later event only
	 * swaps in its command and restarts the timer.
	 */
	protected GuiEventTask m_resizePerformer;
	protected GuiEventTask m_paintPerformer;
	
	
	/***
	 * Constructor. This method needs to be called from the UI thread only.
	 * 
	 * @param vcc
	 * @param parent
	 * @param style
	 */
	public IDLCanvas(VisCompositeCreator vcc, Composite parent, int style) {
		// NO_REDRAW_RESIZE makes SWT send paint events only for newly exposed areas on resize, not
		// for the whole client area. This limits the onExpose commands produced.
		super(parent, style|SWT.NO_REDRAW_RESIZE);
		
		m_isXGraphics = PlatformSupport.isGTKWindowSystem();
		
		
		// The X canvas is built only on GTK when IPS_GetRenderMode returns 0. In every other case
		// m_windowHandle stays 0, and getCanvasID asks the IPS proxy for a handle and registers it
		// on first use.
		if(m_isXGraphics && IPS_Access.get().IPS_GetRenderMode() == 0) {
			m_windowHandle = createXCanvas(style);
			mapWindowHandleToIDLCanvas(m_windowHandle);
		}
		
		m_vcc = vcc;
		
		setupDropSite();
		
		// All canvases share the static m_highTraffic queue. The class lock keeps fetching the
		// queue and registering this canvas together when canvases are created concurrently.
		synchronized (HighTrafficUIEvents.class) {
			m_highTraffic = HighTrafficUIEvents.getThread();
			m_highTraffic.addCanvas(this);
		}

	}
	
	protected void setupDropSite()
	{
		// Accepts drops of local selections, files or text, and turns each dropped name into an
		// iOpen command.
		DropTargetAdapter targetAdapter = new DropTargetAdapter() {
			public void dragEnter(DropTargetEvent event) {
				
				// A default operation becomes copy when the source allows copy, and none
				// otherwise. This matches the copy-only style given to the DropTarget below.
				if (event.detail == DND.DROP_DEFAULT) {
					event.detail = (event.operations & DND.DROP_COPY) != 0 ? DND.DROP_COPY
							: DND.DROP_NONE;
				}
				
				// Will accept local selection, file and text transfers.
				int total = event.dataTypes.length;
				int i;
				// Data types are tried in the order the source offers them. The first one that any
				// of the three transfers supports becomes the current type; if none matches, the
				// current type stays as SWT set it.
				for (i = 0; i < total; i++) {
					if (LocalSelectionTransfer.getTransfer()
							.isSupportedType(event.dataTypes[i])) {
						event.currentDataType = event.dataTypes[i];
						break;
					} else if (FileTransfer.getInstance().isSupportedType(
							event.dataTypes[i])) {
						event.currentDataType = event.dataTypes[i];
						break;
					} else if (TextTransfer.getInstance().isSupportedType(
							event.dataTypes[i])) {
						event.currentDataType = event.dataTypes[i];
						break;
					}
				}
			}

			public void dragOver(DropTargetEvent event) {
				event.feedback = DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL;
			}

			public void drop(DropTargetEvent event) {
				// Will only accept text, file, or local transfers.
				if (!(FileTransfer.getInstance()
						.isSupportedType(event.currentDataType) ||
						LocalSelectionTransfer.getTransfer().isSupportedType(event.currentDataType) ||
						TextTransfer.getInstance().isSupportedType( event.currentDataType))) {
					return;
				}

				
				// TreeUtils turns the transfer data into a comma-separated list of names, and a
				// null result cancels the drop.
				final String dataNames = TreeUtils.convertTransferDataToString(event.data);
				
				if (dataNames == null)
					return;
				
				DropTarget dt = (DropTarget) event.getSource();
				Control canvas = dt.getControl();
				
				// Focus moves to the canvas that received the drop before any command is queued.
				canvas.setFocus();
				
				// we open every file name in a separate command
				final String[] fnamesOrVariableNames = dataNames.split(",");
				
				for (String fnameOrVariableName : fnamesOrVariableNames) {
					String command;
					
					// Example: dropped data "a.png,b.png" yields two commands, "iOpen, a.png,
					// /visualize, /current, /wbopen" and the same command for b.png.
					command = String.format("iOpen, %s, /visualize, /current, /wbopen", fnameOrVariableName);
					
					IDLCanvas.asyncExec(command, true);
					
				}
				
			}
		};
		
		
		int style = 	DND.DROP_COPY | DND.DROP_DEFAULT;

		Transfer[] types = new Transfer[] {LocalSelectionTransfer.getTransfer(), FileTransfer.getInstance(), TextTransfer.getInstance()};

		DropTarget target = new DropTarget(this, style);
		target.setTransfer(types);

		target.addDropListener(targetAdapter);
	}
	
	 /**
	  * Builds the native GL drawing surface. It realizes the widget so its GDK window exists,
	  * creates a GLX context for the first visual IDL reports, and adds a 1x1 GDK child window
	  * with the matching visual. The child's XID is returned and becomes m_windowHandle. The
	  * constructor calls it on the UI thread after the widget exists.
	  */
	 public long createXCanvas(int style) {

		 if (!m_isXGraphics) {
			 throw new UnsupportedOperationException("createXCanvas() not supported on non X window systems");
		 }
		 
		 XVisualInfo[] vi = IPS_Access.get().IPS_GetVisualInfo();
		 
		 // Only the first visual is used. An empty list throws Error, which ordinary catch
		 // (Exception) blocks do not catch.
		 if(vi.length>=1) {
			 
			 m_vinfo = vi[0];
		 } else {
			 throw new Error("Unable to obtain XVisualInfo");
		 }
		 
		/* create OpenGL Context */
		long handy = IPS_Access.get().IPS_GetHandle (this);
		IPS_Access.get().IPS_OS_gtk_widget_realize(handy);
		long window = IPS_Access.get().IPS_OS_GTK_WIDGET_WINDOW(handy);
		long xDisplay = IPS_Access.get().IPS_OS_gdk_x11_drawable_get_xdisplay(window);

		long screen = IPS_Access.get().IPS_OS_gdk_screen_get_default();
		
		long gdkvisual = IPS_Access.get().IPS_OS_gdk_x11_screen_lookup_visual(screen, m_vinfo.visualid);

		// The context is created with no shared context and with direct rendering requested. A
		// zero result raises SWT.ERROR_NO_HANDLES.
		m_context  = IPS_Access.get().IPS_GLX_glXCreateContext(xDisplay, m_vinfo, 0, true);
		if (m_context == 0) SWT.error(SWT.ERROR_NO_HANDLES);
		
		/* create gdk window */
		GdkWindowAttr attrs = new GdkWindowAttr ();
		// The child window starts at 1x1 with no event mask. The Resize case of the listener below
		// fits it to the client area, and setting its user data to the widget handle lets GDK
		// route its events to this canvas.
		attrs.width = 1;
		attrs.height = 1;
		attrs.event_mask = 0;
		attrs.window_type = 2; /* GDK_WINDOW_CHILD */
		
		IPS_Access.get().IPS_SetGdkWindowAttrVisual(attrs, gdkvisual);

		m_glWindow = IPS_Access.get().IPS_OS_gdk_window_new (window, attrs, 0);
		IPS_Access.get().IPS_OS_gdk_window_set_user_data(m_glWindow, handy);
		// With the NO_BACKGROUND style, the parent GDK window is given no background pixmap.
		if ((style & SWT.NO_BACKGROUND) != 0) IPS_Access.get().IPS_OS_gdk_window_set_back_pixmap(window, 0, false);
		m_xWindow = IPS_Access.get().IPS_OS_gdk_x11_drawable_get_xid(m_glWindow);
		IPS_Access.get().IPS_OS_gdk_window_show(m_glWindow);

		// On dispose, destroy the GL data structures.

		Listener listener = new Listener() {
			public void handleEvent(Event event) {

				switch (event.type) {
				case SWT.Resize: {
					/* fit the subwindow to the client area of the parent */
					Rectangle clientArea = getClientArea();
					IPS_Access.get().IPS_OS_gdk_window_move(m_glWindow, clientArea.x, clientArea.y);
					IPS_Access.get().IPS_OS_gdk_window_resize(m_glWindow, clientArea.width, clientArea.height);
					break;
				}
				case SWT.Dispose: {
					// On dispose, the context is first released from the current thread if it is
					// current, then destroyed, and only after that is the child window destroyed.
					// Each handle is zeroed, so a repeated Dispose event does nothing.
					long w = IPS_Access.get().IPS_OS_GTK_WIDGET_WINDOW(handy);
					long xDpy = IPS_Access.get().IPS_OS_gdk_x11_drawable_get_xdisplay(w);
					/* dispose the GL context */
					if (m_context != 0) {
						if ( IPS_Access.get().IPS_GLX_glXGetCurrentContext() == m_context)
							IPS_Access.get().IPS_GLX_glXMakeCurrent(xDpy, 0, 0);
						IPS_Access.get().IPS_GLX_glXDestroyContext(xDpy, m_context);
						m_context = 0;
					}
					/* dispose the gl subwindow */
					if (m_glWindow != 0) {
						IPS_Access.get().IPS_OS_gdk_window_destroy(m_glWindow);
						m_glWindow = 0;
						
					}
				}

				}
			}
		};
		IDLCanvas.this.addListener(SWT.Resize, listener);
		IDLCanvas.this.addListener(SWT.Paint, listener);
		IDLCanvas.this.addListener(SWT.Dispose, listener);

		return m_xWindow;
		 
	 }
	 
	 @Override
	 	public void dispose() {
		 
		 // On a manual close, the canvas hides its shell on non-GTK systems and asks IDL to delete
		 // its tool, for example iDelete, "T1". This branch neither removes the map entry nor
		 // calls super.dispose. Otherwise the handle is dropped from the lookup map and the tool
		 // ID from the owner before the widget is disposed. The current cursor is disposed on both
		 // paths.
		 if (m_vcc.m_manualClose) {
			 
			 if (!PlatformSupport.isGTKWindowSystem()) {
				 
				 Shell shOld = getShell();
				 shOld.setVisible(false);
			 }
			 
			 // ask IDL to delete the tool
			  String command = "iDelete, \"" + getToolID() + "\"";
			  asyncExec(command, true);
			  
		 } else {
			 
			 // Additionally, remove the canvas ID from the map
			 // that associates canvas IDs with pointers to 
			 // IDLCanvas instances
			 Long oldID = new Long(this.getCanvasID());
			 m_mapWBCanvasID2IDLCanvasObject.remove(oldID);
			 m_vcc.removeToolIDAssoc(m_toolID);
			 
			 super.dispose();
		 }
		 
		 // to prevent leaks of cursor resources
		 if(m_cursor != null) {
			 m_cursor.dispose();
		 }
	 		
	 }

	 public String getToolID() {
		 return m_toolID;
	 }
	 
	 /**
	  * Stores the heap ID that lets event handlers start sending commands, then moves focus to the
	  * IDL command line.
	  */
	 public void setUiAdaptor(String strIDLObjectHeapID) {
		 this.m_strIDLObjHeapID = strIDLObjectHeapID;
	 	 
		 GraphicsPlugin.focusOnCommandLine();
	 }
	 
	 /**
	  * Must be called after construction before the canvas forwards any event. The IDL
	  * notification listeners are added only by the first canvas to call it.
	  */
	 void initListeners() {
	
		 addControlListener(this);
		 addKeyListener(this);
		 addPaintListener(this);
		 addMouseListener(this);
		 addMouseMoveListener(this);
		 addMouseWheelListener(this);
		 addMouseTrackListener(this);
		 
		 addIDLListeners(); 
	 }
	 
	 /**
	  * Add the IDL notification listeners that handle cursors. They are
	  * added only once.
	 */
	 private void addIDLListeners() {
		
		 // The flag is static, so the two cursor listeners are registered once for the whole class
		 // and serve every canvas through the static ID map.
		 if (m_bAddedIDLListeners)
			return;

		 m_bAddedIDLListeners = true;

		// add IDL listeners that handle setting cursor
		addGrWindowSetCurrentCursorListener();
		addGrWindowDefineCursorListener();		
	 }
	 
	/** 
	 * Add a listener to the command session to handle cursor definition from IDL.
	 */
	protected void addGrWindowDefineCursorListener() {
		// Stores the bitmap text of a custom cursor under its upper-cased name. The store runs
		// later on the UI thread, and the handler returns 1 at once without waiting. Redefining a
		// name replaces its text but not a cursor already in use.
		IDLNotifyListener listener = new IDLNotifyListener("GrWindowDefineCursor") {

			public long handleIDLNotification(
												final IDLVariable cursorNameVar, 
												final IDLVariable cursorDefVar) {

				IWorkbench workbench = PlatformUI.getWorkbench();
				workbench.getDisplay().asyncExec(new Runnable() {		
					@Override
					public void run() {	
						String cursorName = cursorNameVar.getString().toUpperCase();
						String cursorDefinition = cursorDefVar.getString();
						m_mapCustomCursorNameToDefinition.put(cursorName, cursorDefinition);
					}
				});
				return 1;
			}
		};
		
		IPS.proxy().addIDLNotifyListener(listener);
	}
		
	/**
	 * Add a listener to the command session to handle setting the cursor.
	 */
	protected void addGrWindowSetCurrentCursorListener() {

		IDLNotifyListener listener = new IDLNotifyListener("GrWindowSetCurrentCursor") {

			public long handleIDLNotification(
												final IDLVariable canvasIdVar, 
												final IDLVariable cursorNameVar) {
				IWorkbench workbench = PlatformUI.getWorkbench();
				workbench.getDisplay().asyncExec(new Runnable() {

					@Override
					public void run() {
						long canvas_id;						
						// IDL may send the canvas ID as a 32-bit or a 64-bit integer; a value of
						// any other type is ignored.
						Object canvasIdValue = canvasIdVar.getValue();
						if (canvasIdValue instanceof Integer) {
							canvas_id = ((Integer)canvasIdValue).longValue();
						} else if (canvasIdValue instanceof Long) {
							canvas_id = ((Long)canvasIdValue).longValue();
						} else {
							return;
						}
						
						changeCursorForCanvas(canvas_id, cursorNameVar.getString());						
					}
				});
				return 1;
			}			
		};
		
		IPS.proxy().addIDLNotifyListener(listener);
	}
	
	/**
	 * Given a cursor name, change the cursor corresponding to a specific canvas ID.
	 * @param canvasId
	 * @param cursorName
	 */
	protected static void changeCursorForCanvas(long canvasId, String cursorName) {
		// An ID not yet in the map is ignored, for example before getCanvasID has registered the
		// canvas.
		IDLCanvas canvas = m_mapWBCanvasID2IDLCanvasObject.get(new Long(canvasId));	  
		if (canvas == null) {
			return; 
		}
		
		// do nothing if the requested cursor is currently being used
		if (canvas.getCurrentCursorName().equalsIgnoreCase(cursorName)) {
			return;
		}
		
		// Standard names are tried first, so a custom cursor defined under a standard name such as
		// ARROW is never used. A name found in neither map leaves the cursor unchanged. Each
		// change creates a new Cursor, and setCursor disposes the old one.
		int stdSwtCursorType = getStdSwtCursor(cursorName);				
		if (stdSwtCursorType != -1) {
			// Set a standard cursor
			canvas.setCursor(cursorName, new Cursor(canvas.getDisplay(), stdSwtCursorType));	
		} else {

			// Check for a custom cursor
			Cursor cursor = getCustomCursor(canvas.getDisplay(), cursorName);
			if (cursor != null) {
				canvas.setCursor(cursorName, cursor);
			}
		}		
	}
	
	/**
	 * Get a custom cursor object based on standard swt colors.
	 * @param cursorName
	 * @return the cursor, or null if no definition exists for the name
	 */
	private static Cursor getCustomCursor(Display display, String cursorName) {
		// The lookup upper-cases the name, matching how the define listener stores it.
		String cursorDef = m_mapCustomCursorNameToDefinition.get(cursorName.toUpperCase());	  
		
		if (cursorDef == null) {
			return null;
		}
		
		// Create a custom cursor using a bitmap definition in string form

		Color whiteColor = display.getSystemColor(SWT.COLOR_WHITE);
		Color blackColor = display.getSystemColor(SWT.COLOR_BLACK);
		// red serves as the transparent palette entry
		Color transparentColor = display.getSystemColor(SWT.COLOR_RED);
		
		// white color is symbolized by '.' character
		int whiteIndex = 0;
		
		// black color is symbolized by '#' character
		int blackIndex = 1;
		
		// '$' character is the cursor hotspot and is white
		int hotSpotX = 0;
		int hotSpotY = 0;
		
		// in all other cases, just make it transparent
				
		String[] cursorRows = cursorDef.split("\n"); 

		// Palette index 0 is white, 1 is black and 2 is red. Index 2 is marked transparent, so the
		// 2-bit, 16x16 image shows only white and black pixels.
		PaletteData palette = new PaletteData(new RGB[]{whiteColor.getRGB(), 
									blackColor.getRGB(),
									transparentColor.getRGB()});
			    	    
		ImageData source = new ImageData( 16, 16, 2, palette );    
		
		source.transparentPixel = source.palette.getPixel(transparentColor.getRGB());
		
		int pixelValue;
		int irow = 0;
		
		// Each text row is one image row, counted from the top, and must hold at least 16
		// characters because columns 0 to 15 are read with charAt. Example: a third row
		// "..$#############" gives two white pixels, a white hotspot at (2, 2), then black pixels.
		// A later '$' overrides the hotspot, and with no '$' it stays at (0, 0).
		for (String row:cursorRows) {
			
			for (int icol = 0; icol < 16; icol++) {
				
				char c = row.charAt(icol);
				if (c == '.') {
					pixelValue = whiteIndex;
				} else if (c == '#') {
					pixelValue = blackIndex;
				} else if (c == '$') {
					pixelValue = whiteIndex;
					hotSpotX = icol;
					hotSpotY = irow;
				} else {
					pixelValue = source.transparentPixel;
				}

				source.setPixel(icol, irow, pixelValue);
				
			}
			
			irow++;
		}
				
		return new Cursor(display, source, hotSpotX, hotSpotY);
	}
	
	/**
	 * A helper method to encapsulate some behavior around setting the cursor
	 * 
	 * @param cursorName IDL cursor name - may or may not correspond to an swt
	 * cursor name.
	 * @param cursor The SWT cursor to set.
	 */
	private void setCursor(String cursorName, Cursor cursor) {
		// The new cursor is set on the control before the old one is disposed, so the control
		// never holds a disposed cursor. This canvas owns every cursor passed in and disposes it
		// when replaced or in dispose.
		super.setCursor(cursor);
		
		// make sure to clean-up old cursor object
		if (m_cursor != null) {
			m_cursor.dispose();
		}
		
		// remember the current cursor object. make sure
		// it is disposed when it is time to destroy the canvas.
		m_cursor = cursor;
		
		// remember the current cursor name.
		m_cursorName = cursorName;
	}
	
	/**
	 * @return the name of the cursor currently associated with the
	 * parent canvas.
	 */
	private String getCurrentCursorName() {
		return m_cursorName;
	}
	  
	
	/**
	 * Given the name of the standard cursor used to specify the cursor
	 * in IDL, returns the SWT cursor number corresponding to that cursor.
	 * 
	 * @param cursorName The name of the cursor where the name string used comes from
	 * the IDL API documentation.
	 * @return the integer specifying the SWT cursor. Will return invalid cursor (-1) if the
	 * name of the cursor is in any way incorrect.
	 */
	private static int getStdSwtCursor(String cursorName) {
		
		// The map is built on the first lookup. Example: "size_ew" upper-cases to SIZE_EW and
		// yields SWT.CURSOR_SIZEWE, while "FOO" yields -1.
		if (m_stdCursorNameMap == null) {
			createStdCursorNameMap();
		}
		
		Integer swtCursor = m_stdCursorNameMap.get(cursorName.toUpperCase());	  
		if (swtCursor == null) {
			return -1;
		}
		
		return swtCursor.intValue();
	}
	
	/**
	 * Map the names written in IDL for standard IDL cursors into names that will
	 * be used to look-up swt cursors based on a unique number.
	 */
	private static void createStdCursorNameMap() {

		m_stdCursorNameMap = new Hashtable<String, Integer>();
		
		m_stdCursorNameMap.put("CROSSHAIR", new Integer(SWT.CURSOR_CROSS));
		
		// Standard cursors
		m_stdCursorNameMap.put("ARROW", new Integer(SWT.CURSOR_ARROW));		
		m_stdCursorNameMap.put("IBEAM", new Integer(SWT.CURSOR_IBEAM));		
		m_stdCursorNameMap.put("UP_ARROW", new Integer(SWT.CURSOR_UPARROW));
		m_stdCursorNameMap.put("MOVE", new Integer(SWT.CURSOR_HAND));		
		m_stdCursorNameMap.put("ICON", new Integer(SWT.CURSOR_SIZEALL));
		m_stdCursorNameMap.put("SIZE_NW", new Integer(SWT.CURSOR_SIZENW));
		m_stdCursorNameMap.put("SIZE_SE", new Integer(SWT.CURSOR_SIZESE));
		m_stdCursorNameMap.put("SIZE_NE", new Integer(SWT.CURSOR_SIZENE));	
		m_stdCursorNameMap.put("SIZE_SW", new Integer(SWT.CURSOR_SIZESW));	
		m_stdCursorNameMap.put("SIZE_EW", new Integer(SWT.CURSOR_SIZEWE));		
		m_stdCursorNameMap.put("SIZE_NS", new Integer(SWT.CURSOR_SIZENS));
		// ORIGINAL maps to the same SWT arrow cursor as ARROW.
		m_stdCursorNameMap.put("ORIGINAL", new Integer(SWT.CURSOR_ARROW));		
	}
	
	/**
	 * Record the window handle used by IDL to refer to this canvas.
	 * @param windowHandle
	 */
	private void mapWindowHandleToIDLCanvas(long windowHandle) {
		// store the mapping so that we can associate things like
		// cursor change messages sent by IDL to the correct class
		m_mapWBCanvasID2IDLCanvasObject.put(new Long(this.m_windowHandle), this);					
	}
	
	 /**
	  * The handle is fetched from the IPS proxy and registered only the first time; on an X canvas
	  * the constructor has already set it. Registration keys on the m_windowHandle field, so the
	  * field must be assigned before mapWindowHandleToIDLCanvas runs.
	  */
	 public long getCanvasID() {
		 if (m_windowHandle == 0) {
				m_windowHandle = IPS.proxy().getWindowHandle(this);

				mapWindowHandleToIDLCanvas(m_windowHandle);
		 }
		 
		return m_windowHandle;
	 }
	 
	 /**
	  * Creates (if necessary) and returns an
	  * IDL String used as an object reference to the object
	  * with the current value of m_strIDLObjHeapID. 
	  * 
	  * @return null if no heap ID has been set yet
	  */
	 protected String getObjectRefFromHeapID () {
		 
		 // Example: heap ID "12" gives "(obj_valid(12, /cast))". The guard string is built in the
		 // same step, so it is ready whenever a non-null reference is returned.
		 if (m_strObjRef == null && m_strIDLObjHeapID != null) {
			 makeIsValidString();
			 m_strObjRef = String.format("(obj_valid(%s, /cast))", m_strIDLObjHeapID);		 
		 }
		 
		 return m_strObjRef;
	 }
	 
	 protected void makeIsValidString () {
		 // allow the execution of methods on our object only if it indeed is valid.
		 m_strIsValid = String.format("if obj_valid(obj_valid(%s, /cast)) then ",m_strIDLObjHeapID);
	 }
	 
	 /**
	  * Queues an IDL command without waiting for it. Nothing is executed while debugging.
	  */
	 public static void asyncExec (String command, boolean bUpdateDebugModel) {

		// While IDL is being debugged, commands are dropped, not deferred.
		if (IPS.proxy().isDebugging() == true) return;

		IPS.commands().queueSilentExecuteString(command, bUpdateDebugModel, false);
	 }
	 
	 public static void syncExec (String command, boolean bUpdateDebugModel) {
		
		if (IPS.proxy().isDebugging() == true) return;

		// Same as asyncExec except that the last argument to queueSilentExecuteString is true.
		IPS.commands().queueSilentExecuteString(command, bUpdateDebugModel, true);
	 }

	 /**
	  * Runs the command through a scheduled SafeSyncExecJob.
	  */
	 public static void safeSyncExec(String command, boolean bUpdateDebugModel) {
		 
		if (IPS.proxy().isDebugging() == true) return;
		
		// Job.schedule returns at once, so the caller never waits for the command. Key, click and
		// wheel events go through this path at INTERACTIVE priority.
		SafeSyncExecJob j = new SafeSyncExecJob("Safe Canvas Synchronous Exec", command, bUpdateDebugModel);			
		j.setPriority (Job.INTERACTIVE);
		
		j.schedule();
	 }
	 
	 void activateManipulator(String manipID)  {

		String oref = getObjectRefFromHeapID();
		if( oref == null) return;
		// Example with heap ID 12 and manipID "M1": "if obj_valid(obj_valid(12, /cast)) then
		// (obj_valid(12, /cast))->ACTIVATEMANIPULATOR, 'M1'".
		String command = String.format("%s %s->ACTIVATEMANIPULATOR, '%s'", m_strIsValid, oref, manipID);
		 
		asyncExec (command, false);
	 }
	 	 
	 void setViewZoom(String factor)  {

		String oref = getObjectRefFromHeapID();
		if( oref == null) return;
		// The zoom factor is passed to IDL as a string literal, not as a number.
		String command = String.format("%s %s->SETVIEWZOOM, '%s'", m_strIsValid, oref, factor);
		
		asyncExec (command, false);
	 }
	 
	 /***
	  * @param wbCanvasID - The "Window Handle" used by the workbench to identify a unique canvas
	  * @param payload - The string combination of the IDL UI Adaptor handle on the heap, followed
	  *        by the separator "::", followed by a tool ID string.
	 * @return int - Status code of message handling.  
	 */
	 public static int attachUIAdaptorToCanvas(long wbCanvasID, String payload) {
		
		 String strUiAdaptor;
		 String toolID;
		 int split;
		 
		 // Example: "1234::tool1" splits into adaptor "1234" and tool "tool1". A missing
		 // separator, or one at index 0, returns 1. Otherwise 0 is returned, even when no canvas
		 // has that ID.
		 split = payload.indexOf("::");	 

		 if( split < 1)
			 return 1;
		 
		 strUiAdaptor = payload.substring(0, split);
		 toolID = payload.substring(split + 2);

		 IDLCanvas idlCanvas = m_mapWBCanvasID2IDLCanvasObject.get(new Long(wbCanvasID));

		 if(idlCanvas != null) {
			 idlCanvas.setUiAdaptor(strUiAdaptor);
			 idlCanvas.setToolID(toolID);
		 }
		 
		 return 0;
	 }
	 
	 private void setToolID(String toolID) {
		 
		 m_toolID = toolID;
		 
		 // Also registers the ID with the owning VisCompositeCreator; dispose undoes this with
		 // removeToolIDAssoc.
		 m_vcc.associateToolIDWithVCC(toolID);

		 
	 }

		@Override
		public void controlMoved(ControlEvent e) { }

		@Override
		public void controlResized(ControlEvent e) {
						
			String oref = getObjectRefFromHeapID();
			if( oref == null) return;

			Rectangle r = this.getClientArea();

			// A client area with zero width or height sends nothing. Example: a 640x480 area gives
			// "->onResize, 640, 480", forwarded 200 ms after the last resize in a burst.
			if((r.width > 0) && (r.height > 0)) {

				String command = String.format("%s %s->onResize, %d, %d", m_strIsValid, oref, r.width, r.height);

				// resize events are coalesced and forwarded after a delay
				if(m_resizePerformer == null)
					m_resizePerformer = new GuiEventTask(this, GuiEventType.RESIZE, command);
				else
					m_resizePerformer.setCommand(command);

				
			}
			
			
		
		}

		private void onKeyboard(KeyEvent e, boolean keyDown) {
			
			// An event that another listener has vetoed with doit set to false is ignored.
			if(e.doit == false) return;
			
			String oref = getObjectRefFromHeapID();
			if( oref == null) return;
			
			// Keys with no character fall back to their keyCode.
			int character = e.character != 0 ? e.character : e.keyCode;
			
			int keySymbol = 0;
			int keyMods = 0;
			
			/**
			 * 1 -> character
			 * 2 -> key symbol
			 */
			int keyUnicode = 0;
						
			/*
			 * Handle modifier flags. A modifier key pressed without
			 * a character is reported as a key symbol.
			 */
			if((e.stateMask & SWT.SHIFT) != 0 || e.keyCode == SWT.SHIFT) {
				
				// on release of the SHIFT key itself the modifier is not set
				if(keyDown || ( e.keyCode != SWT.SHIFT))
					keyMods |= 1;
				
				// A modifier pressed with no character also sets keySymbol: SHIFT 1, CONTROL and
				// COMMAND 2, CAPS_LOCK 3, ALT 4. When several apply, the last one checked wins.
				if(e.character == 0)
					keySymbol = 1;
			}
			if((e.stateMask & SWT.CONTROL) != 0  || e.keyCode == SWT.CONTROL) {
				
				if(keyDown || ( e.keyCode != SWT.CONTROL))
					keyMods |= 2;
				
				
				if(e.character == 0)
					keySymbol = 2;
				
				
			}
			if((e.stateMask & SWT.CAPS_LOCK) != 0 || e.keyCode == SWT.CAPS_LOCK) {
				// The CAPS_LOCK bit is set only on key down. The other bits are also set on
				// release, unless the released key is that modifier itself.
				if(keyDown)
					keyMods |= 4;
				
				if(e.character == 0)
					keySymbol = 3;
			}
			
			
			if((e.stateMask & SWT.ALT) != 0 || e.keyCode == SWT.ALT) {
				if(keyDown || ( e.keyCode != SWT.ALT)) 
				   keyMods |= 8;
				if(e.character == 0)
					keySymbol = 4;
			}
			
			if((e.stateMask & SWT.COMMAND) != 0 || e.keyCode == SWT.COMMAND) {
				
				if(keyDown || ( e.keyCode != SWT.COMMAND))
					keyMods |= 2;
				
				if(e.character == 0)
					keySymbol = 2;
			}

			
			/*
			 * Handle navigation keys
			 */
			if( e.keyCode > 255) {
				// Example: Left arrow gives keySymbol 5 and character 0. Other codes above 255,
				// including the key codes of the modifiers themselves, keep the keySymbol set
				// above but still clear character.
				switch( e.keyCode) {

				case SWT.ARROW_UP:
					keySymbol = 7;
					break;

				case SWT.ARROW_DOWN:
					keySymbol = 8;
					break;

				case SWT.ARROW_LEFT:
					keySymbol = 5;
					break;
				case SWT.ARROW_RIGHT:
					keySymbol = 6;
					break;
				case SWT.PAGE_UP:
					keySymbol = 9;
					break;
				case SWT.PAGE_DOWN:
					keySymbol = 10;
					break;
				case SWT.HOME:
					keySymbol = 11;
					break;
				case SWT.END:
					keySymbol = 12;
					break;
				}
				
				character = 0;
			
				
			}
			
			/*
			 * Set the character flag
			 */
			if( character != 0) keyUnicode = 1;
			
			/*
			 * Character codes above 255 are sent as key symbols
			 */
			
			if( character > 255) {
				// Example: a character code of 8364 is sent as keySymbol 8364 with character 0 and
				// flag 2.
				keySymbol = character;
				character = 0;
				keyUnicode = 2;
			}
			

			/*
			 * Send keyboard event message
			 */
			
			String command = String.format(							   "%s %s->OnKeyboard, %dB, %dB, %dUL, %dL, %dL, %dUS, %dUS, %dUS",
										   m_strIsValid, oref, keyUnicode, character, keySymbol,
										   0 /*x*/, 0 /*y*/, ((keyDown == true) ? (short)1 : (short)0),
										   ((keyDown == true) ? (short)0 : (short)1),
										   keyMods);
			// Example: Shift+A pressed gives "OnKeyboard, 1B, 65B, 0UL, 0L, 0L, 1US, 0US, 1US".
			// That is flag 1, character 65, no symbol, position zero, pressed 1, released 0 and
			// modifiers 1.
			safeSyncExec (command, false);
		}
		
		@Override
		public void keyPressed(KeyEvent e) {

			onKeyboard(e, true);
		}

		@Override
		public void keyReleased(KeyEvent e) {
			
			onKeyboard(e, false);
		}
		
		private int convertY(int y) {
		                // Flips y so it is counted from the bottom. Example: height 100 with
		                // border 0 maps y 0 to 99 and y 99 to 0.
		                return (getSize().y - 2 * getBorderWidth()) - y - 1;
		}

		@Override
		public void paintControl(PaintEvent e) {
		
			String oref = getObjectRefFromHeapID();
			
			if( oref == null) return;
			
			// e.y is the top edge of the damaged rectangle, converted to bottom-up coordinates;
			// width and height pass unchanged. The command is forwarded 400 ms after the last
			// paint in a burst.
			String command = String.format("%s %s->onExpose, %d, %d, %d, %d", m_strIsValid, oref, e.x, convertY(e.y), e.width, e.height);
					 
			
			if(m_paintPerformer == null)
				m_paintPerformer = new GuiEventTask(this, GuiEventType.PAINT, command);
			else
				m_paintPerformer.setCommand(command);
			
			
		}

		@Override
		public void mouseDoubleClick(MouseEvent e) {
			String oref = getObjectRefFromHeapID();
			if( oref == null) return;

			final int numClicks = 2;
			
			// The button number becomes a bit mask: button 1 gives 1, button 2 gives 2 and button
			// 3 gives 4. A double click sends onMouseDown with a click count of 2.
			String command = String.format("%s %s->onMouseDown, %dL, %dL, %dUS, %dUS, %dS", m_strIsValid, oref,
   					                       e.x, convertY(e.y), (1 << (e.button-1)), getKeyMods(e.stateMask),
   					                       numClicks);
			
			safeSyncExec (command, false);
			
		}

		@Override
		public void mouseDown(MouseEvent e) {

			String oref = getObjectRefFromHeapID();
			if( oref == null) return;

			final int numClicks = 1;
			
			String command = String.format("%s %s->onMouseDown, %dL, %dL, %dUS, %dUS, %dS", m_strIsValid, oref,
					                       e.x, convertY(e.y), (1 << (e.button-1)), getKeyMods(e.stateMask),
					                       numClicks);
									
			safeSyncExec (command, false);
		}

		@Override
		public void mouseUp(MouseEvent e) {

			String oref = getObjectRefFromHeapID();
			if( oref == null) return;
			
			String command = String.format("%s %s->OnMouseUp, %dL, %dL, %dUS",m_strIsValid, oref,
											e.x, convertY(e.y), (1 << (e.button-1)));
			
			
			safeSyncExec (command, false);
		}

		@Override
		public void mouseMove(MouseEvent e) {
			String oref = getObjectRefFromHeapID();
			if( oref == null) return;
			
			String command = String.format("%s %s->OnMouseMotion, %dL, %dL, %dUS",
											m_strIsValid, oref, e.x, convertY(e.y), getKeyMods(e.stateMask));
								
			// Motion commands go to the shared queue instead of being executed directly as clicks
			// are.
			m_highTraffic.addMouseMove(this, command);

		}

		@Override
		public void mouseScrolled(MouseEvent e) {
			String oref = getObjectRefFromHeapID();
			if( oref == null) return;
			
			// e.count is passed as SWT reports it, together with the current modifier bits.
			String command = String.format("%s %s->OnWheel, %dL, %dL, %dL, %dUS",
											m_strIsValid, oref, e.x, convertY(e.y), e.count, getKeyMods(e.stateMask));
			
			safeSyncExec (command, false);
			
		}

		@Override
		public void mouseEnter(MouseEvent e) {
			String oref = getObjectRefFromHeapID();
			if( oref == null) return;
			
			String command = String.format("%s %s->OnEnter",m_strIsValid, oref);
			
			
			// Enter and exit use asyncExec, which queues the command without the job that key and
			// mouse events use.
			asyncExec (command, false);
			
		}

		@Override
		public void mouseExit(MouseEvent e) {
			String oref = getObjectRefFromHeapID();
			if( oref == null) return;
			
			String command = String.format("%s %s->OnExit",m_strIsValid, oref);
			asyncExec (command, false);

			
		}

		@Override
		public void mouseHover(MouseEvent e) {
			
		}
		
		public void setObjectPropertyValue(String idlObjectID, Property p) {
			
			String oref = getObjectRefFromHeapID();
			if( oref == null) return;

			// The original value and the commit flag are passed only when
			// an original value exists.

			String command;
			// Single quotes are doubled inside IDL string literals. Example: value it's becomes
			// 'it''s'. The commit flag is sent as 1 or 0, and only together with an original
			// value.
			if(p.getOrigValueAsString() == null)
				command = String.format("%s %s->SETOBJECTPROPERTYVALUE, '%s', '%s', %d, '%s'", m_strIsValid, oref,
					                    idlObjectID, p.getPropID(), p.getPropType(), p.getPropValueAsString().replace("'", "''"));
			else
				command = String.format("%s %s->SETOBJECTPROPERTYVALUE, '%s', '%s', %d, '%s', '%s', %d", m_strIsValid, oref,
						                idlObjectID, p.getPropID(), p.getPropType(), p.getPropValueAsString().replace("'", "''"),
						                p.getOrigValueAsString().replace("'", "''"),
						                p.getCommit() == true ? 1 : 0);

			syncExec (command, false);
		}
		
		/**
		 * Converts the SWT state mask to the corresponding IDL key modifiers:
		 * SHIFT -> 1, CONTROL or COMMAND -> 2, CAPS_LOCK -> 4, ALT -> 8
		 */
		 protected int  getKeyMods(int stateMask) {
			 
			// Example: a state mask of SHIFT plus ALT gives 1 plus 8, which is 9.
			int keyMods = 0;
			 
			if((stateMask & SWT.SHIFT) != 0) keyMods |= 1; 
			if((stateMask & (SWT.COMMAND | SWT.CONTROL)) != 0) keyMods |= 2;
			if((stateMask & SWT.CAPS_LOCK) != 0)
				keyMods |= 4;
			if((stateMask & SWT.ALT) != 0)
				keyMods |= 8;
			return keyMods;
		 }
		
		public void doSave(File file, int resolution) {

			String oref = getObjectRefFromHeapID();
			if( oref == null) return;

			// single quotes inside an IDL string literal are doubled
			String command = String.format("%s %s->SAVE, '%s'",m_strIsValid, oref, file.getAbsolutePath().replace("'", "''"));
		
			// The RESOLUTION keyword is added only for a positive value. Example: plot.png at 300
			// gives "->SAVE, '<absolute path>',RESOLUTION=300".
			if(resolution > 0)
				command += ",RESOLUTION=" + resolution;
			
			syncExec(command, false);

		}
		
		public void doSave(File file) {
			doSave(file, 0);
		}
		
		/**
		 * Debounces a burst of resize or paint events down to the last command. The task is used
		 * only as the Runnable given to Display.timerExec, so all of its work happens on the UI
		 * thread.
		 */
		class GuiEventTask extends TimerTask {

			
			protected String m_cmd;
			protected long m_lastEventTime;
			protected Display m_display;
			protected IDLCanvas m_idlCanvas;
			protected GuiEventType m_type;
			
			// Delay in milliseconds after the last event before the command
			// is forwarded; paint events wait longer
			protected int m_interval = 200;
			
			
			public GuiEventTask(IDLCanvas idlCanvas, GuiEventType eventType, String cmd) {
				super();
				m_type = eventType;
				m_idlCanvas = idlCanvas;
				m_display = idlCanvas.getDisplay();

				// Resize waits 200 ms after the last event and paint waits 400 ms.
				if(m_type == GuiEventType.PAINT)
					m_interval += 200;
				
				setCommand(cmd);
			}
			
			public void setCommand(String command)  {
				
				m_cmd = command;
				
				// remember the last event time
				m_lastEventTime = System.currentTimeMillis();
				
				
				// timerExec with -1 cancels any pending run of this task, and the next call
				// schedules a fresh one, so at most one run is pending.
				m_display.timerExec (-1, this);
				m_display.timerExec (m_interval, this);
				
			}
			
			@Override
			public void run() {
			
				// Once the display is disposed, nothing is forwarded.
				if(m_display.isDisposed()) return;
				
				long currentTime = System.currentTimeMillis();
				
				// Example: events at 0 ms and 150 ms for a resize schedule a run at 350 ms. By
				// then 200 ms have passed, so the 150 ms command is forwarded. A run that finds
				// less time elapsed waits another full interval.
				if( (currentTime - m_lastEventTime) >= m_interval) {
					
					doit();
				}
				else m_display.timerExec (m_interval, this);
			}
			
			protected void doit() {

				switch(m_type) {
				
				case RESIZE:
					// After forwarding, nothing is rescheduled until the next event calls
					// setCommand.
					m_highTraffic.addResize(m_idlCanvas, m_cmd);
					break;
					
				case PAINT:
					m_highTraffic.addPaintControl(m_idlCanvas, m_cmd);
					break;
					
				
				}

			}
	}

	public void setCurrentWindow(){
		// Does nothing until attachUIAdaptorToCanvas has set a tool ID. Example: tool "T1" gives
		// "iSetCurrent, 'T1', /NO_NOTIFY".
		if (m_toolID != null) {
			String command = "iSetCurrent, '" + m_toolID + "', /NO_NOTIFY";
			asyncExec(command, true);
		}			
		
	
	}
}
