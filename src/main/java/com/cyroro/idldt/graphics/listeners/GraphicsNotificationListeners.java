package com.cyroro.idldt.graphics.listeners;

import com.cyroro.idldt.core.IDLNotifyListener;
import com.cyroro.idldt.core.ips.IPS;
import com.cyroro.idldt.graphics.GraphicsPlugin;
import com.cyroro.idldt.graphics.internal.ui.VisCompositeCreator;
import com.cyroro.jdml.ips.IDLVariable;

import java.util.Vector;

import org.eclipse.ui.PlatformUI;

/**
 * Manages the standard IDLWBGraphicsProxy notifications.
 *
 */
public class GraphicsNotificationListeners {

	/**
	 * All listeners get added to this vector so they can be removed when the UI is disposed.
	 */
	Vector<IDLNotifyListener> m_listeners = new Vector<IDLNotifyListener>();

	/**
	 * GraphicsNotificationListeners constructor. 
	 */
	public GraphicsNotificationListeners() {
		// Register the listeners for all the GraphicProxy notifications
		registerCreateCanvasListener();
		registerAttachUiAdaptorToCanvasListener();
		registerItoolNotificationListener();
		registerThumbnailChangedListener();
		registerIDLResetListener();
		registerItoolClosedListener();
		registerItoolDirtyListener();
		registerGraphicSetCurrentListener();
		registerPropertyChangedListener();
	}
	
	/** 
	 * Remove the listeners.
	 */
	public void dispose() {
		// Each listener was added to the proxy when it was registered, so this removes all nine.
		// The vector is not cleared, so a second call repeats the removals.
		for(IDLNotifyListener l : m_listeners ) {
			IPS.proxy().removeIDLNotifyListener(l);
		}
	}
	
	/**
	 * Register the property changed listener
	 */
	protected void registerPropertyChangedListener() {
		IDLNotifyListener listener = new IDLNotifyListener("IDLPropertyChanged") {
			public long handleIDLNotification(IDLVariable parm1, IDLVariable parm2) {
				final String toolID = (String)parm1.getValue();
				final String property = parm2.getValue().toString();
				
				// The text before the first colon is the name and the rest is the value.
				// "COLOR:red" passes ("COLOR", "red"), "TIME:10:30" passes ("TIME", "10:30"), and
				// "COLOR" with no colon passes an empty value.
				final String[] propInfo = property.split(":", 2);
				VisCompositeCreator.OnPropertyValueChange(toolID, propInfo[0], (propInfo.length > 1)? propInfo[1] : "");
				return 0L;
			}
		};
		IPS.proxy().addIDLNotifyListener(listener);
		m_listeners.add(listener);
	}

	/**
	 * Register the create canvas listener.
	 */
	protected void registerCreateCanvasListener() {
		IDLNotifyListener listener = new IDLNotifyListener ("wb_create_canvas") {
			
			/*
			 * Size and location are passed in parm1 as a comma separated
			 * string: <width>,<height>,<locX>,<locY>
			 */
			public long handleIDLNotification (IDLVariable parm1, IDLVariable parm2) {
				// Any size or location value that is missing or not an integer stays 0. Each field
				// is parsed on its own, so "640,abc" gives width 640 and height 0.
				int width = 0, height = 0, locX = 0, locY = 0;
				
				// Parse the size and location from parm1
				String dimStr = (null != parm1)? parm1.getString() : null;
				if ( (null != dimStr) && (dimStr.length() > 0) ) {
					String [] dims = dimStr.split(",");
					if (dims.length >= 2) {
						try {
							width = Integer.parseInt(dims[0]);
						} catch (NumberFormatException e) {
						}
						try {
							height = Integer.parseInt(dims[1]);
						} catch (NumberFormatException e) {
						}
					}
					// The location is read only when all four fields are present. "640,480,10"
					// keeps the location at 0,0.
					if (dims.length >= 4) {
						try {
							locX = Integer.parseInt(dims[2]);
						} catch (NumberFormatException e) {
						}
						try {
							locY = Integer.parseInt(dims[3]);
						} catch (NumberFormatException e) {
						}
					}
				}
				// The plugin's result is returned as the result of this notification.
				return GraphicsPlugin.handleIdlNotifyCreateCanvas(width, height, locX, locY);
			}
		};
		IPS.proxy().addIDLNotifyListener(listener);
		m_listeners.add(listener);
	}

	/**
	 * Register the attach UI adaptor to canvas listener.
	 */
	protected void registerAttachUiAdaptorToCanvasListener() {
		IDLNotifyListener listener = new IDLNotifyListener ("attachUIAdaptorToCanvas") {	
			public long handleIDLNotification (IDLVariable parm1, IDLVariable parm2)  {
				// The cast unboxes the value, so parm1 must hold a non-null Long or this handler
				// throws.
				long wbCanvasID = (Long) parm1.getValue();
				String parm2Val = (String)parm2.getValue();
				String strUiAdaptor = parm2Val.toString();
				return GraphicsPlugin.handleIDLNotifyAttachUIAdaptorToCanvas(wbCanvasID, strUiAdaptor);
			}
		};
		IPS.proxy().addIDLNotifyListener(listener);
		m_listeners.add(listener);
	}
	
	/**
	 * Register the iToolNotification listener.
	 */
	protected void registerItoolNotificationListener() {
		IDLNotifyListener listener = new IDLNotifyListener ("iToolNotification") {
			public long handleIDLNotification (IDLVariable parm1, IDLVariable parm2)  {
				String toolID = (String)parm1.getValue();
				String payload = (String)parm2.getValue();
				VisCompositeCreator.OnIToolNotification(toolID, payload);
				return 0L;
			}
		};
		IPS.proxy().addIDLNotifyListener(listener);
		m_listeners.add(listener);
	}

	/**
	 * Register the thumbnail changed listener.
	 */
	protected void registerThumbnailChangedListener() {
		IDLNotifyListener listener = new IDLNotifyListener ("IDLitThumbnail") {
			public long handleIDLNotification (IDLVariable parm1, IDLVariable parm2)  {
				// Change the tab title based on the plot data type.
				// IDLitThumbnail notification will pass <datatype>::<iTool ID>
				// Ex. Surface Plot::__P13025_PLOT5
				
				String parm1_str = parm1.getString();
				String plotTitle = null;
				String plotId = null;
				
				// Extract the plot title and the plot id out of the parameter string
				String[] first_split = parm1_str.split("::");
				// Only an exact "<title>::<id>" pair is split. Any other string is used whole as
				// the id.
				if (first_split.length == 2) {
					plotTitle = first_split[0].trim();  // the plot title, Ex: "Surface Plot"
					plotId = first_split[1].trim();     // the plot id, Ex: "__P13025_PLOT5"
				} else {
					// otherwise the parameter string is a '/' separated id
					plotId = parm1_str;
					
					// remove the folder name, split using the '/' character
					String[] plotId_parts = plotId.split("/"); 
					// The title is the last '/' segment with " TOOL" removed, so "A/PLOT TOOL"
					// gives the title "PLOT".
					plotTitle = plotId_parts[plotId_parts.length - 1];
					// remove " TOOL" from the plot title
					plotTitle = plotTitle.replaceAll(" TOOL", "");
				}
				VisCompositeCreator.OnToolTitleChanged(plotId, plotTitle);
				return 0L;
			}
		};
		IPS.proxy().addIDLNotifyListener(listener);
		m_listeners.add(listener);
	}
	
	/**
	 * Register the IDLReset listener.
	 */
	protected void registerIDLResetListener() {
		IDLNotifyListener listener = new IDLNotifyListener ("IDLReset") {
			public long handleIDLNotification (IDLVariable parm1, IDLVariable parm2)  {
				// The reset is queued on the SWT UI thread, and 0 is returned before it runs.
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable(){
					@Override
					public void run() {
						VisCompositeCreator.handleIDLReset();	
					}
				});

				return 0L;
			}
		};
		IPS.proxy().addIDLNotifyListener(listener);
		m_listeners.add(listener);
	}
		
	/**
	 * Register the iTool Closed listener.
	 */
	protected void registerItoolClosedListener() {
		IDLNotifyListener listener = new IDLNotifyListener ("IDLitShutdown") {
			public long handleIDLNotification (IDLVariable parm1, IDLVariable parm2)  {
				String toolID = parm1.getString();
				VisCompositeCreator.closeToolID(toolID);
				return 0L;
			}
		};
		IPS.proxy().addIDLNotifyListener(listener);
		m_listeners.add(listener);
	}
	
     /**
     * Registers the <code>IDLNotifyListener</code> used for graphic set 
     * current notifications.
     */
	protected void registerGraphicSetCurrentListener() {
		IDLNotifyListener listener = new IDLNotifyListener ("IDLitSetCurrent") {
			public long handleIDLNotification (IDLVariable parm1, IDLVariable parm2)  {
				final String toolID = parm1.getString();
				
				// A null or blank tool ID is ignored and no UI work is queued.
				if (null == toolID || toolID.trim().length() == 0) {		
					return 0l;
				}
				else {
					PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable(){
						@Override
						public void run() {
							VisCompositeCreator.handleCurrentGraphicChanged(toolID);
							
						}
					});
					return 0L;
				}
			}
		};
		IPS.proxy().addIDLNotifyListener(listener);
		m_listeners.add(listener);
	}
	
	/**
	 * Registers the <code>IDLNotifyListener</code> used for iTool dirty notifications.
	 */
	protected void registerItoolDirtyListener() {
		IDLNotifyListener listener = new IDLNotifyListener ("ItoolDirty") {
			public long handleIDLNotification (IDLVariable parm1, IDLVariable parm2)  {
				final String toolID = parm1.getString();
				final Object value = parm2.getValue();
				
				// The dirty flag may arrive as an Integer, Short or Byte.
				int nDirty = 0;
				if ( value instanceof Integer ) {
					nDirty = ((Integer)value).intValue();
				}
				else if (value instanceof Short ) {
					nDirty = ((Short)value).intValue();
				}
				else if ( value instanceof Byte ) {
					nDirty = ((Byte)value).intValue();
				}
				
				// A final copy is made so the runnable can capture it. Any other type, or null,
				// leaves 0.
				final int isDirty = nDirty;
				
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable(){
					@Override
					public void run() {
						// Only the value 1 counts as dirty, so 2 or -1 mark the tool clean.
						VisCompositeCreator.setToolDirty(toolID, isDirty == 1);
						
					}
				});
				return 0L;
			}
		};
		IPS.proxy().addIDLNotifyListener(listener);
		m_listeners.add(listener);
	}	
}
