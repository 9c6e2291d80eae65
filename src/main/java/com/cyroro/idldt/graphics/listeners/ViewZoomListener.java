/*
 * Collects configured notification IDs and passes every message to the creator's view zoom combo,
 * whichever of those IDs it arrived with.
 */
package com.cyroro.idldt.graphics.listeners;

import com.cyroro.idldt.graphics.internal.ui.VisCompositeCreator;

import java.util.ArrayList;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * ViewZoom notification listeners.
 *
 */
public class ViewZoomListener implements IiToolsListener
{

    private static final String ID_ATTRIBUTE = "id";
    private ArrayList<String> m_ids = new ArrayList<String>();
    
    /**
     * Returns all view zoom notification IDs.
     * 
     * @return the view zoom notification IDs.
     */
    public ArrayList<String> getIDs() 
    {
        return m_ids;
    }

    public void handleNotification(VisCompositeCreator vcc, String notificationID, String message)
    {
        // The message is handed over unchanged; no parsing or range check happens here.
        vcc.updateViewZoomComboValue(message);  
    }

    public void setNotifications(IConfigurationElement[] notifications)
    {     
        for(IConfigurationElement not : notifications)
        {
            String notificationID = not.getAttribute(ID_ATTRIBUTE);
            // An element without an id attribute adds null to the list.
            m_ids.add(notificationID);
        }    
    }
}
