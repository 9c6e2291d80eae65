package com.cyroro.idldt.graphics;

import com.cyroro.idldt.console.IDLConsoleViewer;
import com.cyroro.idldt.core.ICommandLineHandler;
import com.cyroro.idldt.core.ips.IPS;
import com.cyroro.idldt.graphics.internal.ui.IDLCanvas;
import com.cyroro.idldt.graphics.internal.ui.VisCompositeCreator;
import com.cyroro.idldt.graphics.listeners.GraphicsNotificationListeners;
import com.cyroro.idldt.graphics.listeners.IiToolsListener;
import com.cyroro.idldt.graphics.viseditor.EGDetachHelper;
import com.cyroro.idldt.graphics.viseditor.VisEditor;
import com.cyroro.idldt.ui.UIPreferenceManager;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.Util;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class GraphicsPlugin extends AbstractUIPlugin {
	// The plug-in ID
	public static final String PLUGIN_ID = "com.cyroro.idldt.graphics";

	public static final String NEW_VIS_ARE_DETACHED                = "GraphicsPlugin-New-Vis-Are-Detached"; 
	public static final String DETACHED_VIS_STARTS_MAXIMIZED       = "GraphicsPlugin-Detached-Vis-Starts-Maximized"; 
	public static final String DETACHED_VIS_LOCATION               = "GraphicsPlugin-Detached-Vis-Location"; 
	public static final String DETACHED_VIS_SHOWS_PROPERTIES       = "GraphicsPlugin-Detached-Vis-Shows-Properties"; 
	public static final String DETACHED_PROPERTY_SHEET_LOCATION    = "GraphicsPlugin-Detached-Property-Location"; 

	// The shared instance
	protected static GraphicsPlugin m_plugin;
	protected static Shell m_wbShell = null;
	/**
	 * Holds the result of the syncExec runnable until the caller returns it.
	 * handleIdlNotifyCreateCanvas is synchronized so that a second call cannot overwrite it in
	 * between.
	 */
	static long m_wbCanvasID;
	
	GraphicsNotificationListeners m_idlNotifyListeners;
	static FocusOnCommandLineJob m_focusOnCommandLineJob;

	private static Image m_titlebarImage = null;

	
	/**
	 * The constructor
	 */
	public GraphicsPlugin() {
		
	}
	

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		m_plugin = this;

	}

	/**
	 * Polls every 100 ms with no time limit. An interrupt ends the wait even if IDL is still
	 * unavailable.
	 */
	static void waitForIDLToBecomeActive() {
		try {
			while (IPS.proxy().isIDLAvailable() == false) {
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only top-level elements named "iTools" (any case) of this extension point are read. Elements
	 * with other names are skipped.
	 */
	void setupGraphicsListeners() {
		try {
			final IExtensionRegistry reg = Platform.getExtensionRegistry();

			final IConfigurationElement[] configElements = reg
					.getConfigurationElementsFor("com.cyroro.idldt.graphics.listeners");
			if (configElements.length > 0) {

				for (int i = 0; i < configElements.length; i++) {
					String cfgName = configElements[i].getName();
					
					
					if (cfgName.compareToIgnoreCase("iTools")==0){
						IConfigurationElement[] listeners = configElements[i].getChildren("listener");
						processGraphicListeners(listeners);
					}
				}
			}
		} catch (InvalidRegistryObjectException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each class must have a public no-argument constructor and implement IiToolsListener. The
	 * exceptions are caught outside the loop, so one failure skips the remaining listeners in this
	 * array.
	 */
	private void processGraphicListeners(IConfigurationElement[] listeners) {
		try {
			for (IConfigurationElement listener : listeners) {
				String listenerClass = listener.getAttribute("class");
				IConfigurationElement[] notifications = listener.getChildren("notification");
				
				Class<?> lc = Class.forName(listenerClass);

				IiToolsListener olistener = (IiToolsListener)lc.newInstance();

				olistener.setNotifications(notifications);
				
				VisCompositeCreator.registerListener(olistener);					

			}
		} catch (InvalidRegistryObjectException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
					
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// Null if earlyStartup never ran.
		if (m_idlNotifyListeners != null)
			m_idlNotifyListeners.dispose();
		m_plugin = null;
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static GraphicsPlugin getDefault() {
		return m_plugin;
	}
	
	/**
	 * Get the image displayed in the window shell (window title bar)
	 *
	 * @return The image
	 */
	static public Image GetTitlebarImage() {
		// Created once on first use and the same image is shared by all callers.
		if (m_titlebarImage == null) {
			ImageDescriptor imdesc = getImageDescriptor("icons/IDL8_wid.png");
			m_titlebarImage = imdesc.createImage();
		}
		return m_titlebarImage;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path
	 * 
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin
				.imageDescriptorFromPlugin("com.cyroro.idldt.graphics", path);
	}

	/**
	 * Returns null if the plugin has not started or there is no active window. Any exception is
	 * swallowed.
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow() {
		IWorkbenchWindow window = null;
		try {
			window = m_plugin.getWorkbench().getActiveWorkbenchWindow();
		} catch (Exception e) {
			;
		}
		return window;
	}

	/**
	 * Null whenever no active window or page exists.
	 */
	public static IWorkbenchPage getActivePage() {
		IWorkbenchPage page = null;
		try {
			page = getActiveWorkbenchWindow().getActivePage();
		} catch (Exception e) {
			;
		}
		return page;
	}
	
	protected static long createTheVisAsAWorkbenchPart() {
		return VisEditor.openEditor(getActivePage());
	}

	
	protected static boolean isGUIThread() {
		IWorkbench workbench = GraphicsPlugin.m_plugin.getWorkbench();
		Display display = workbench.getDisplay();
		if (display.getThread() != Thread.currentThread())
			return false;
		else
			return true;
	}

	
	/** Create a new vis canvas for use in any of the Eclipse graphics viewers (an editor, detached view etc.).
	 * @param width
	 * @param height
	 * @param locX
	 * @param locY
	 * @return canvasId
	 */
	public static long createNewVisCanvas(int width, int height, int locX, int locY)
	{
		// The first shell of the display is cached and later brought to the front by
		// FocusOnCommandLineJob.
		if(m_wbShell == null){
			m_wbShell = PlatformUI.getWorkbench().getDisplay().getShells()[0];
		}
		long wbCanvasID;
		if (EGDetachHelper.newVisualizationsStartDetached()) {
			// create a new detached vis at the requested size and location
			wbCanvasID = EGDetachHelper.createNewDetachedVis(width, height, locX, locY);
		} else {
			wbCanvasID = createTheVisAsAWorkbenchPart();
		}
		return wbCanvasID;
	}
	
	/**
	 * Canvas creation touches widgets, so off the UI thread it is run through syncExec. This
	 * blocks the caller until the canvas ID is set.
	 */
	public static synchronized long handleIdlNotifyCreateCanvas(int width, int height, int locX, int locY)
	{
		if (isGUIThread() == false) {
			IWorkbench workbench = GraphicsPlugin.m_plugin.getWorkbench();
			Display display = workbench.getDisplay();
			display.syncExec(new Runnable() {
				public void run() {
						m_wbCanvasID = createNewVisCanvas(width, height, locX, locY);
				}
			});
		} else {
			m_wbCanvasID = createNewVisCanvas(width, height, locX, locY);
		}	
		return m_wbCanvasID;
	}
	
	
	/**
	 * Tells eclipse to focus on the command line view.
	 */
	public static void focusOnCommandLine() {
		// Does nothing on Linux. Repeated calls within the second reschedule the same job instead
		// of adding more runs.
		if( Util.isLinux() )
			return;
		// Schedule a job to focus on the command line view after one second.
		m_focusOnCommandLineJob.schedule(1000);
	}
	
	/**
	 * Returns true if the preferences for this plugin say gr should appear on top of IDL when  
	 *         new graphics occur.
	 */
	public static boolean prefGraphicsOnTop() {

		IPreferenceStore ps = UIPreferenceManager.getPreferenceStore();
		boolean bOnTop = ps.getBoolean(UIPreferenceManager.IDL_GR_ONTOP);
		return (bOnTop);
	}

	/**
	 * Synchronized on the class, the same lock as canvas creation, so attaching cannot interleave
	 * with a create.
	 */
	static public synchronized long handleIDLNotifyAttachUIAdaptorToCanvas(long wbCanvasID, String xml)
	{
		return IDLCanvas.attachUIAdaptorToCanvas(wbCanvasID, xml);
	}

	class FocusOnCommandLineJob extends UIJob {
		private boolean m_bShouldSchedule = true;

		public FocusOnCommandLineJob() {
			super("");
		}
		
		/**
		 * While a run is in progress the flag is false, and schedule requests made then are
		 * dropped.
		 */
		public boolean shouldSchedule()
		{
			return m_bShouldSchedule;
		}

		public IStatus runInUIThread(IProgressMonitor monitor)
		{
			// Focusing back to the command line is not done on Linux.
			if( Util.isLinux() )
				return Status.OK_STATUS;
			
			m_bShouldSchedule = false;
			
			try {
				if (prefGraphicsOnTop() == false)
					return Status.OK_STATUS;

				// Brings the workbench shell in front of the graphics window before focusing the
				// console.
				m_wbShell.forceActive();
				m_wbShell.forceFocus();
				ICommandLineHandler handler = IPS.proxy().getCommandLineHandler();
				IViewPart part = null;
				// The console view is shown only when the command line handler is the console
				// viewer itself.
				if (handler instanceof IDLConsoleViewer) {
					part = getActivePage().showView("com.cyroro.idldt.console.IDLConsoleView");
				}
				if (part != null) part.setFocus();
				
			}  catch (Exception e) {
				// It is OK if this doesn't always succeed, move on
			} finally {
				m_bShouldSchedule = true;
			}

			return Status.OK_STATUS;
		}
	}
	

}
