/*
 * Shows the workbench property sheet in a separate undecorated, always-on-top shell that the user
 * can drag, resize and hide. A single instance is created lazily by get() and builds the whole
 * window in its constructor: createShell makes the shell, create fixes its first bounds, and
 * createContents stacks a title bar, a toolbar, the property tree and a bottom bar with a resize
 * grip in one grid column. The shell, the property page and the showing flag are static, so the
 * static collector registration methods and isVisible work on the same window as the instance
 * methods. Closing hides the shell instead of disposing it and saves its bounds in the plugin
 * preference store, and getOpenRectangle reads them back when the sheet is shown again. Corners
 * are rounded by giving controls clipping regions that are rebuilt on every resize.
 */
package com.cyroro.idldt.graphics.properties;

import com.cyroro.idldt.graphics.GraphicsPlugin;
import com.cyroro.idldt.graphics.internal.ui.CircleButton;
import com.cyroro.idldt.graphics.internal.ui.VisCompositeCreator;
import com.cyroro.idldt.graphics.messages.Messages;
import com.cyroro.idldt.graphics.viseditor.EGDetachedWindow;
import com.cyroro.jdml.ips.PlatformSupport;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.StatusLineManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.Geometry;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;

public class DetachedPropertySheet{
	
	int BACKGROUND_COLOR = SWT.COLOR_WIDGET_LIGHT_SHADOW;
      
    /**
     * Bit flags that say which corners regionRoundedBox rounds; they can be combined, so EDGES_TOP
     * is 0x0002 | 0x0004 = 0x0006.
     */
    public final static int EDGE_LT = 0x0002;
    public final static int EDGE_RT = 0x0004;
    public final static int EDGE_LB = 0x0008;
    public final static int EDGE_RB = 0x0010;
    public final static int EDGES_LEFT = EDGE_LT | EDGE_LB;
    public final static int EDGES_RIGHT = EDGE_RT | EDGE_RB;
    public final static int EDGES_TOP = EDGE_LT | EDGE_RT;
    public final static int EDGES_BOTTOM = EDGE_LB | EDGE_RB;
    public static final int EDGES_ALL = EDGE_LT | EDGE_RT | EDGE_LB | EDGE_RB; 
    
    /**
     * One shell shared by every method, set by createShell and kept for the life of the program
     * because close only hides it.
     */
    static Shell m_windowShell; 
    protected Image m_propIcon;
    Composite m_topComposite;
	
	
	/**
	 * Starts empty so the first create() works out a centred default size; it is not updated when
	 * the user moves or resizes the window.
	 */
	protected Rectangle m_bounds = new Rectangle(0,0,0,0);

	/**
	 * Vetoes the native close (doit becomes false) so the shell stays alive and is only hidden by
	 * close(), which lets it be reopened quickly.
	 */
	protected ShellListener m_shellListener = new ShellAdapter() {
		public void shellClosed(ShellEvent e) {
			e.doit = handleClose();
		}
	};

	private ToolBar m_toolBar;
	private ToolBarManager m_toolbarManager;

	/**
	 * Static so registerPropertyCollector can attach collectors before or without holding an
	 * instance; it is null until the singleton has been built.
	 */
	static CustomPropertySheetPage m_propertySheetPage;

	private static DetachedPropertySheet m_instance;
	
	/*
	 * Set when the detached sheet is opened, cleared when it is closed.
	 */
	static boolean m_bshowingProperties = false;
	
	/**
	 * Builds the shell and all its widgets at once, so it has to run on the display thread.
	 */
	protected DetachedPropertySheet() {
		create();
	}
	
	/**
	 * call this if you know the detached property sheet will be used later.
	 * This is useful so that it can be created initially and come up quickly.
	 */
	public static void init() {
		// Runs get() later on the UI thread, so this can be called from code that is not on the
		// display thread, and the window is ready before it is first shown.
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				get(); // instantiate it
			}

		});
	}
	
	/**
	 * Created on the first call, then the same instance is returned every time.
	 */
	public static DetachedPropertySheet get() {
		if (m_instance == null) {
			m_instance = new DetachedPropertySheet();
		}
		return m_instance;
	}
	
	/**
	 * Frees only the cached properties icon; the shell and its widgets are left as they are.
	 */
	public void dispose() {
		if (m_propIcon != null) {
			m_propIcon.dispose();
			m_propIcon = null;
		}
	}

	/**
	 * Returns the value for ShellEvent.doit, so false keeps the shell from being disposed.
	 */
	boolean handleClose() {
		close();
		return false;
	}
	
	protected static Shell getShell() {
		return m_windowShell;
	}
	
	/**
	 * Children are laid out top to bottom in the order they are created, so the call order below
	 * sets the visual order. The 1 and 2 pixel outer margins let the shell's shadow background
	 * show as a thin border around the top composite.
	 */
	protected void createContents() {
        GridLayout gl = new GridLayout(1,false);
        gl.marginHeight= 1;
        gl.marginWidth= 2;
        m_windowShell.setLayout(gl);
        m_topComposite = new Composite(m_windowShell, SWT.DOUBLE_BUFFERED);
        m_topComposite.setBackground(m_topComposite.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
        
        gl = new GridLayout(1,false);
        gl.marginHeight= 0;
        gl.marginWidth= 0;
        gl.verticalSpacing= 1;
        m_topComposite.setLayout(gl);
        m_topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1,1));
        createTitleBar();
        createToolBar();
        createPropertySheetPage();
		createBottom();

	}
	
	/**
	 * Bottom strip with rounded lower corners that holds only the resize grip, painted as a
	 * vertical gradient from shadow colour to widget background.
	 */
	protected void createBottom(){
		Color middle = m_topComposite.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
		final Color start = m_topComposite.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
		Composite bar = new Composite(m_topComposite,SWT.None);
		bar.addPaintListener(new PaintListener() {
			
			@Override
			public void paintControl(PaintEvent e) {
				e.gc.setForeground(start);
				e.gc.setBackground(middle);
				
				Rectangle b = ((Composite)e.getSource()).getBounds();
				e.gc.fillGradientRectangle(0, 0, b.width, b.height, true);
			}
		});
		
		// Forces children such as the resize grip to draw over the parent's background instead of
		// filling their own.
		bar.setBackgroundMode(SWT.INHERIT_FORCE);
		
		bar.setBackground(bar.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		addRoundedBoxOnResize(bar, 5, EDGES_BOTTOM);
		
		bar.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1));
		FormLayout fl = new FormLayout();
		fl.marginHeight = 0;
		fl.marginWidth = 0;
		bar.setLayout(fl);
		
		createResizer(bar);
	}
	
	/**
	 * The grip always reports a 16 by 16 size, whatever hints it is given, and is pinned 2 pixels
	 * from the bottom and 1 from the right of the bar.
	 */
	protected void createResizer(final Composite parent){
		final Canvas resizer = new Canvas(parent, SWT.None){
			Point m_point = new Point(16,16);
			@Override
			public Point computeSize(int whint, int hhint){
				return m_point;
			}
			@Override
			public Point computeSize(int whint, int hhint, boolean bval){
				return m_point;
			}
		};
		
		resizer.setSize(resizer.computeSize(0,0));
		resizer.setBackgroundMode(SWT.INHERIT_FORCE);
		
		FormData formData = new FormData();
		formData.bottom = new FormAttachment(100, -2);
		formData.right = new FormAttachment(100, -1);
		resizer.setLayoutData(formData);
		addResizeSupport(resizer);
		resizer.addPaintListener(new PaintListener() {
			
			@Override
			public void paintControl(PaintEvent e) {
				Point s = resizer.getSize();
				Color middle = m_topComposite.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
				Color start = m_topComposite.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
				e.gc.setForeground(start);
				e.gc.setBackground(middle);
				e.gc.fillGradientRectangle(0, 0, s.x, s.y, true);
				
				// With the 16 pixel grip, x = y = min = 14.
				int x = s.x -2;
				int y = s.y -2;
				int min = Math.min(x, y);
				final String platform = SWT.getPlatform();
				final boolean isWin = "win32".equals(platform);
				
				// On Windows it draws a triangle of 2 by 2 dots: the pairs with i + j <= 2 give
				// six dots at offsets 13, 9 and 5 from the corner, and the same six in shadow
				// colour one pixel up and left for a raised look.
				if (isWin) {
					e.gc.setBackground(resizer.getDisplay().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
					int end = min -1;
					for (int i = 0 ; i <=2 ; i++) {
						for (int j = 0 ; j <=2 - i; j++) {
							e.gc.fillRectangle(end-4*i, end-4*j,2,2);
						}
					}
					e.gc.setBackground(resizer.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
					--end;
					for (int i = 0 ; i <=2 ; i++) {
						for (int j = 0 ; j <=2 - i; j++) {
							e.gc.fillRectangle(end-4*i, end-4*j,2,2);
						}
					}
				} else {
					e.gc.setForeground(resizer.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
	
					// Elsewhere it draws diagonal ridges from (i, 14) to (14, i), shadow lines for
					// i = 1, 5, 9, 13 and highlight lines one pixel further along.
					for (int i = 1 ; i<min; i+=4) {
						e.gc.drawLine(i, y, x, i);
					}
	
					e.gc.setForeground(resizer.getDisplay().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW));
	
					for (int i = 2 ; i<min; i+=4) {
						e.gc.drawLine(i, y, x, i);
					}
				}
			}
		});
	}

	/**
	 * Title bar with rounded top corners, a close button and a centred label that doubles as the
	 * drag handle for moving the window.
	 */
	protected void createTitleBar() {
        Composite titleBar = new Composite(m_topComposite, SWT.NONE);
		addRoundedBoxOnResize(titleBar, 5, EDGES_TOP);
        FormLayout fl = new FormLayout();
        fl.marginHeight = 0;
        fl.marginWidth = 0;
        titleBar.setLayout(fl);
        titleBar.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false,  1,  1));
        Color start = m_topComposite.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
        Color middle = m_topComposite.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
        Color finish = m_topComposite.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
        Color colors[] = new Color[] {finish,start,middle,middle,finish};
        // Five colours need four percent stops: the gradient goes from finish to start by 1%, to
        // middle by 20%, stays middle until 40%, then fades back to finish at 100%.
        int percents[] = new int[] { 1,20,40,100};
        
		CircleButton closeButton = new CircleButton(titleBar, SWT.NONE);
		closeButton.setBackground(colors, percents, true);
        
        FormData formData = new FormData();
        formData.bottom = new FormAttachment(100, -1);
        // The close button sits at the left edge on Mac and at the right edge on other platforms,
        // 5 pixels in, to match where each platform puts its own close control.
        if (PlatformSupport.isMac()) {
        	formData.left = new FormAttachment(0, 5);
        }
        else {
        	formData.right = new FormAttachment(100, -5);
        }
        closeButton.setLayoutData(formData);
		
        closeButton.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e) {
        		close();
        	}
        });
        
        CLabel titleLabel = new CLabel(titleBar, SWT.CENTER);
		titleLabel.setBackground(colors, percents, true);
		titleBar.setBackground(finish);

        titleLabel.setText(Messages.EGDetachedWindow_0);
        formData = new FormData();
        formData.top = new FormAttachment(0, 0);
        formData.left = new FormAttachment(0, 0);
        formData.right = new FormAttachment(100, 0);
        
        titleLabel.setLayoutData(formData);	
        addMoveSupport(titleLabel);
    }
	
	static int [] circle(int r,int offsetX, int offsetY) {
	    int [] polygon = new int[8*r+4];
	    for (int i = 0; i < 2*r+1; i++) {
	        int x = i-r;
	        int y = (int)Math.sqrt(r*r-x*x);
	        polygon[2*i] = offsetX + x;
	        polygon[2*i+1] = offsetY+y;
	        polygon[8*r-2*i-2] = offsetX+x;
	        polygon[8*r-2*i-1] = offsetY-y;
	    }
	    return polygon;           
	} 
	
	/**
	 * Holds the toolbar that the property page fills; the container itself can be dragged to move
	 * the window.
	 */
	protected void createToolBar() {
		Composite tbContainer = new Composite(m_topComposite, SWT.None)	;
		tbContainer.setBackground(tbContainer.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		tbContainer.setBackgroundMode(SWT.INHERIT_FORCE);
		FormLayout fl = new FormLayout();
        fl.marginHeight = 0;
        fl.marginWidth = 2;
		tbContainer.setLayout(fl);
		tbContainer.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1));
		addMoveSupport(tbContainer);
		
        m_toolBar = new ToolBar(tbContainer, SWT.FLAT | SWT.RIGHT);
		
        FormData formData = new FormData();
        formData.top = new FormAttachment(0, 0);
        formData.bottom = new FormAttachment(100, 0);
        formData.right = new FormAttachment(100, 0);
        m_toolBar.setLayoutData(formData);	

		m_toolbarManager = new ToolBarManager(m_toolBar);
	}

	/**
	 * Loaded from the plugin bundle on first use and cached, so the same image is returned until
	 * dispose() frees it.
	 */
	protected Image getPropertiesIcon() {
		
		if (m_propIcon == null) {
			final URL url = FileLocator.find(GraphicsPlugin.getDefault().getBundle(), new Path("icons/properties16.gif"), null); //$NON-NLS-1$
	        m_propIcon = ImageDescriptor.createFromURL(url).createImage();
		}
		return m_propIcon;
	}
	
	/**
	 * Builds the property tree and lets the page add its actions to the shared toolbar manager,
	 * which must exist first, so createToolBar has to run before this.
	 */
	protected void createPropertySheetPage() {
		
		m_propertySheetPage = new CustomPropertySheetPage();
		m_propertySheetPage.createControl(m_topComposite);
		m_propertySheetPage.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		final Control c = m_propertySheetPage.getControl();
		
		MenuManager menuManager= new MenuManager();  
		StatusLineManager statusLineManager = new StatusLineManager();
		m_propertySheetPage.makeContributions(menuManager, m_toolbarManager, statusLineManager);
		//Remove the unneeded toolbar items and update the toolbar
        IContributionItem[] items = m_toolbarManager.getItems();
        // Items whose id is "categories" or "defaults", in any case, are dropped so those two page
        // actions do not appear in the toolbar.
        for (IContributionItem item : items) {
            if (item.getId().equalsIgnoreCase("categories") || //$NON-NLS-1$
                    item.getId().equalsIgnoreCase("defaults")) { //$NON-NLS-1$
                m_toolbarManager.remove(item);
            }
        }
        // Forces the toolbar widget to be rebuilt from the manager after the removals.
        m_toolbarManager.update(true);
        setPropertySheetColumnSize();
        c.addControlListener(new ControlListener() {
			
			@Override
			public void controlMoved(ControlEvent e) {
				// not used
			}
			
			@Override
			public void controlResized(ControlEvent e) {
				setPropertySheetColumnSize();						
			}
		});		
		// The root entry sets how property rows are sorted in the tree.
		CustomSortPropertySheetEntry root_entry = new CustomSortPropertySheetEntry();
		m_propertySheetPage.setRootEntry(root_entry);
	}
	
	/**
	 * Hooks the sheet's page to a collector's selection events so that what the collector selects
	 * is shown; the sheet is built first if it does not exist yet.
	 */
	public static void registerPropertyCollector(PropertyCollector collector) {
		if (m_propertySheetPage == null) {
			// create the sheet on demand
			get();
		}
		collector.addSelectionChangedListener(m_propertySheetPage);
	}
	
	/**
	 * The listener is removed at once, but emptying the sheet is put off to the UI thread and
	 * happens only if the page is still alive and was showing this collector's properties.
	 */
	public static void unregisterPropertyCollector(final PropertyCollector collector) {
		
		// de-registers any collector
		collector.removeSelectionChangedListener(m_propertySheetPage);
		
		// but if the collector being deregistered is the one showing, we must
		// also cause the sheet to be emptied
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				// we only want to do this if the sheet isn't disposed too
				if (!m_propertySheetPage.getControl().isDisposed()) {
					if (m_propertySheetPage.isShowingPropsForCollector(collector)) {
						m_propertySheetPage.selectionChanged(null, new StructuredSelection());
					}
				}
			}
			
		});
	}
	
	/**
	 * Deferred with asyncExec so the width is read after layout has sized the tree; it then splits
	 * the tree evenly between its two columns, so a 300 pixel wide tree gives 150 to each. It is
	 * called again on every resize of the tree.
	 */
	protected void setPropertySheetColumnSize() {
		m_windowShell.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				final Control c = m_propertySheetPage.getControl();

				if (c.isDisposed()) return;
				final Tree tree = (Tree)c;
				int width = tree.getBounds().width / 2;
				tree.getColumn(0).setWidth(width);
				tree.getColumn(1).setWidth(width);				
			}			
		});
	}
	
    /**
     * If the Property is already in existence, set it's title.
     * @param title
     */
    public void setTitle(String title) {
        // A null title, or one set before the shell exists, is ignored.
        if (title !=null) {
            if (m_windowShell!=null) m_windowShell.setText(title);
        }
    }
	
	// Helper to get the shell created when needed.
	protected void createShell(){
		if (PlatformUI.getWorkbench() == null ||
				PlatformUI.getWorkbench().getWorkbenchWindows() == null ||
						PlatformUI.getWorkbench().getWorkbenchWindows().length==0)
				return;
		Shell parentShell = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
		int styles = SWT.NO_TRIM | SWT.ON_TOP | SWT.DOUBLE_BUFFERED;
		m_windowShell = new Shell(styles );
		m_windowShell.addShellListener(m_shellListener);
		// Stores this instance on the shell so code holding only the shell can reach the sheet.
		m_windowShell.setData(this);
		m_windowShell.setText(Messages.EGDetachedWindow_0);
		m_windowShell.setAlpha(255);
		m_windowShell.setBackground(parentShell.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		addRoundedBoxOnResize(m_windowShell, 5, EDGES_ALL);
	}
	
	// Create the detached view, invoked when needed.
	public void create() {
		createShell();
		
		if (m_bounds.isEmpty()) {
            if (GraphicsPlugin.getActiveWorkbenchWindow() == null ||
            	GraphicsPlugin.getActiveWorkbenchWindow().getShell() == null) return; // out of luck anyway!
            
			// create first time so create with a center point at main workbench
			Point center = Geometry.centerPoint(GraphicsPlugin.getActiveWorkbenchWindow().getShell().getBounds());
			Point size = new Point(300,200);
			Point upperLeft = Geometry.subtract(center, Geometry.divide(size,2));
			
			m_bounds = Geometry.createRectangle(upperLeft, size);
		}
		
		final Rectangle dispBounds = getShell().getDisplay().getBounds();

		// keep the bounds within the display
		if (m_bounds.width > dispBounds.width)
			m_bounds.width = dispBounds.width;
			
		if (m_bounds.height > dispBounds.height)
			m_bounds.height = dispBounds.height;

		if (m_bounds.x + m_bounds.width > dispBounds.width)
			m_bounds.x = dispBounds.width - m_bounds.width;
			
		if (m_bounds.y + m_bounds.height > dispBounds.height)
			m_bounds.y = dispBounds.height - m_bounds.height;
		
		getShell().setBounds(m_bounds);
		
		createContents();
		m_windowShell.layout(true);
	}
	   
	/**
	 * In a mirrored (right-to-left) shell the grip sits at the lower left, so dragging moves the
	 * left edge: the shell moves by dx and its width shrinks by dx while the height grows by dy.
	 */
	private void addResizeSupport(final Control resizer) {
		boolean isRTL= (resizer.getShell().getStyle() & SWT.MIRRORED) != 0;
		resizer.setCursor(resizer.getDisplay().getSystemCursor(isRTL ? SWT.CURSOR_SIZESW : SWT.CURSOR_SIZESE));
		MouseAdapter resizeSupport = new MouseAdapter() {
			private MouseMoveListener fResizeListener;
			public void mouseDown(MouseEvent e) {
				// The start bounds and mouse position are captured once per press, and each move
				// applies the total offset to them, so small rounding errors do not add up.
				final Rectangle shellBounds = m_windowShell.getBounds(); // x,y, and width of control stay the same while editing

				final int shellX = shellBounds.x;
				final int shellY = shellBounds.y;
				final int shellWidth = shellBounds.width;
				final int shellHeight = shellBounds.height;
				// Display coordinates are used because the grip moves along with the shell while
				// it is dragged, so coordinates relative to the grip would shift under the mouse.
				Point mouseLoc = resizer.toDisplay(e.x, e.y);
				final int mouseX = mouseLoc.x;
				final int mouseY = mouseLoc.y;

				fResizeListener = new MouseMoveListener() {
					public void mouseMove(MouseEvent moveEvent) {
						Point mouseLoc = resizer.toDisplay(moveEvent.x, moveEvent.y);
						// Calculate the how many pixels the mouse moved
						// This will be used to scale up or scale down
						int dx = mouseLoc.x - mouseX;
						int dy = mouseLoc.y - mouseY;
						if (isRTL) {
							m_windowShell.setLocation(new Point(shellX + dx, shellY));
							m_windowShell.setSize(shellWidth - dx, shellHeight + dy);
						} else {
							// Dragging 20 pixels right and 10 down turns a 300 by 200 window into
							// 320 by 210.
							m_windowShell.setSize(shellWidth + dx, shellHeight + dy);
						}
					}
				};
				// The move listener is active only between press and release, so hovering without
				// a press does nothing.
				resizer.addMouseMoveListener(fResizeListener);
				
			}
			public void mouseUp(MouseEvent e) {
				resizer.removeMouseMoveListener(fResizeListener);				
				fResizeListener = null;
			}
		};
		resizer.addMouseListener(resizeSupport);
	}

	
	/**
	 * Lets a press and drag on the given control move the whole shell by the offset the mouse has
	 * moved from the press point, in display coordinates, much as a native title bar would.
	 */
	private void addMoveSupport(final Control control) {
		MouseAdapter moveSupport= new MouseAdapter() {
			private MouseMoveListener fMoveListener;
			public void mouseDown(MouseEvent e) {
				Point shellLoc = m_windowShell.getLocation();
				m_windowShell.setFocus();
				final int shellX= shellLoc.x;
				final int shellY= shellLoc.y;
				Point mouseLoc = control.toDisplay(e.x, e.y);
				final int mouseX= mouseLoc.x;
				final int mouseY= mouseLoc.y;
				fMoveListener= new MouseMoveListener() {
					public void mouseMove(MouseEvent moveEvent) {
						Point mouseLoc = control.toDisplay(moveEvent.x, moveEvent.y);
						int dx= mouseLoc.x - mouseX;
						int dy= mouseLoc.y - mouseY;						
						m_windowShell.setLocation(shellX + dx, shellY + dy);
					}
				};
				control.addMouseMoveListener(fMoveListener);
			}
			public void mouseUp(MouseEvent e) {
				control.removeMouseMoveListener(fMoveListener);
				fMoveListener= null;
			}
		};
		control.addMouseListener(moveSupport);

	}

	/**
	 * Hides the window and unchecks the show-properties action; the bounds are saved first so the
	 * next open restores them.
	 */
	protected void close() {
		
		m_bshowingProperties = false;
		saveOpenRectangle();
		getShell().setVisible(false);
		VisCompositeCreator.setCheckedAllPropShowAction(false);
	}

	/**
	 * Builds the window if it does not exist, then shows it at the given bounds and always returns
	 * Window.OK.
	 */
	protected int open(Rectangle bounds) {
		if (getShell() == null) create();

		getShell().setBounds(bounds);
		getShell().setVisible(true);
		// If the native shell did not take the bounds before it was visible, they are set a second
		// time after showing.
		if (! bounds.equals(getShell().getBounds()) ){
			//looks like the native widget refused to set it,
			//try again.
			getShell().setBounds(bounds);
		}
		// Set after opening, so saved bounds smaller than 200 by 200 are enlarged on the next
		// layout.
		getShell().setMinimumSize(200,200);
		VisCompositeCreator.setCheckedAllPropShowAction(true);

		m_bshowingProperties = true;
		return Window.OK;
	}

	protected void saveOpenRectangle() {
		IPreferenceStore store = GraphicsPlugin.getDefault().getPreferenceStore();
		
		Rectangle bounds = getShell().getBounds();
		// Stored as x:y:width:height, for example "100:50:300:500", which getOpenRectangle splits
		// on ':' to read back.
		String strLocation = String.format("%d:%d:%d:%d", bounds.x, bounds.y, bounds.width, bounds.height); //$NON-NLS-1$
		store.putValue("GraphicsPlugin-Detached-Property-Location", strLocation); //$NON-NLS-1$
	}
	
	protected Rectangle getOpenRectangle() {
		IPreferenceStore store = GraphicsPlugin.getDefault().getPreferenceStore();
		
		String strLocation = store.getString("GraphicsPlugin-Detached-Property-Location"); //$NON-NLS-1$
		Rectangle bounds;
		if (strLocation != null && strLocation.length() > 0) {
			String[] vals = strLocation.split(":"); //$NON-NLS-1$
			int x = Integer.parseInt(vals[0]);
			int y = Integer.parseInt(vals[1]);
			int width = Integer.parseInt(vals[2]);
			int height = Integer.parseInt(vals[3]);
			bounds = new Rectangle(x, y, width, height);
		} else {
			// With nothing saved, the default is 300 by 500 aligned to the top right of the
			// workbench window: a window at (0, 0) that is 1600 wide gives x = 1300, y = 0.
			Rectangle wbBounds = GraphicsPlugin.getActiveWorkbenchWindow().getShell().getBounds();
			int width = 300;
			int height = 500;
			int x =	wbBounds.x + wbBounds.width - width;
			int y = wbBounds.y;
			bounds = new Rectangle(x, y, width, height);
		}	
		// The same display clamping as create(), applied to whatever bounds were read or worked
		// out.
		final Rectangle dispBounds = getShell().getDisplay().getBounds();

		// just in case the value came from someone manually editing the value
		if (bounds.width > dispBounds.width)
			bounds.width = dispBounds.width;
			
		if (bounds.height > dispBounds.height)
			bounds.height = dispBounds.height;

		if (bounds.x + bounds.width > dispBounds.width)
			bounds.x = dispBounds.width - bounds.width;
			
		if (bounds.y + bounds.height > dispBounds.height)
			bounds.y = dispBounds.height - bounds.height;

		return bounds;
	}


	/**
	 * Showing reopens at the saved or default bounds and then brings the sheet on top; hiding goes
	 * through close(), so the bounds are saved.
	 */
	public void showProperties(boolean bShow) {
		if (bShow) {
			DetachedPropertySheet sheet = get();
			sheet.open(sheet.getOpenRectangle());
			setOnTop();
		} else {
			get().close();
		}
	}
	
	/**
	 * Deferred to the UI thread so activation has settled; the sheet stays on top when any editor
	 * shell or the sheet itself is active, and otherwise loses on-top when that is allowed.
	 */
	public void possibleNotOnTop() {
		if (m_windowShell == null || m_windowShell.isDisposed()) return;
		m_windowShell.getDisplay().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				if(EGDetachedWindow.isAnyEGShellsActive())return;
				if(isPropertySheetActive()) return;
				if(EGDetachedWindow.isOkToCallSetOnTop(m_windowShell))
					EGDetachedWindow.setShellOnTop(m_windowShell, false);					
			}
		});
	}
	
	/**
	 * True only when the shell is alive, not minimized and is the display's active shell.
	 */
	public boolean isPropertySheetActive(){
		if(m_windowShell.isDisposed()||m_windowShell.getMinimized()||m_windowShell.getDisplay().getActiveShell()!=m_windowShell)
			return false;
		return true;
	}
	
	public void setOnTop(){
		/**
		 * Set the shell onTop.
		 */
		EGDetachedWindow.setShellOnTop(m_windowShell, true);
	}
	
	/**
	 * Starts from the full rectangle and, for each column i within radius of a rounded corner,
	 * cuts a strip of height y + 1 from the corner edge. For radius 5 the strips from the outer
	 * column inward are 6, 3, 2, 1 and 1 pixels high, which traces a quarter circle.
	 */
	public static Region regionRoundedBox(Rectangle bounds, final int radius, int edges) {
		final Region res = new Region();
		
		res.add(bounds); 
		
		int y;
		Rectangle rect = new Rectangle(0,0,1,0);
		for (int i = 0 ; i < radius ; i++) {
			// y is how far the circle's edge is from the corner's outer edge in column i: for i =
			// 1, sqrt(25 - 16) = 3, so y = 5 - 3 = 2.
			y = radius - (int)Math.round(Math.sqrt(radius*radius - (radius-i)*( radius-i)));
			
			// Left-top corner
			rect.x = bounds.x + i;
			rect.y = bounds.y;
			rect.height = y+1;
			if ((edges & EDGE_LT) != 0) res.subtract(rect);
			
			// Right-top corner
			rect.x = bounds.x + bounds.width - i - 1;
			if ((edges & EDGE_RT) != 0) res.subtract(rect);
			
			// Right-Bottom corner
			rect.y = bounds.y + bounds.height - y - 1;
			if ((edges & EDGE_RB) != 0) res.subtract(rect);
			
			// Left-Bottom corner
			rect.x = bounds.x + i;
			if ((edges & EDGE_LB) != 0) res.subtract(rect);
		}
		
		return res;
	}
	
	/**
	 * Keeps a control's clipping region matched to its size: the region is rebuilt in the
	 * control's own coordinates, with x and y set to 0, after every resize.
	 */
	public static void addRoundedBoxOnResize(final Control c, final int radius, final int edges) {
		final Listener listener = new Listener() {
			public void handleEvent(Event event) {
				final Rectangle r = c.getBounds();
				r.x=0; r.y=0;
				// The control keeps using the region it is given, so the one it replaces is freed
				// only after the new one is set.
				Region old = c.getRegion();
				c.setRegion(regionRoundedBox(r, radius, edges));				
				if (old != null) old.dispose();
			}			
		};
		
		c.addListener(SWT.Resize, listener);
		c.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				c.getRegion().dispose();
			}
		});
		// The handler does not use the event, so passing null gives the control its first region
		// before any resize happens.
		listener.handleEvent(null); // for the first time
	}

	/**
	 * Tells whether the detached sheet has been opened and not closed since.
	 * @return
	 */
	public static boolean isVisible() {
		return m_bshowingProperties;
	}
}
