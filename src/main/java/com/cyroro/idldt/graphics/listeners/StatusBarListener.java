/*
 * Collects configured notification IDs and sends the status text either to the creator's probe
 * message or to its general status message, depending on the ID.
 */
package com.cyroro.idldt.graphics.listeners;

import com.cyroro.idldt.graphics.internal.ui.VisCompositeCreator;

import java.util.ArrayList;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * StatusBarChanged notification listeners.
 * 
 *
 */
public class StatusBarListener implements IiToolsListener
{
    private static final String ID_ATTRIBUTE = "id";
    
    private ArrayList<String> m_ids = new ArrayList<String>();
    
    public void handleNotification(VisCompositeCreator vcc, String notificationID, String statusBarInfo)
    { 
        // The match is case-sensitive and may occur anywhere in the ID: "VIEW_PROBE" goes to the
        // probe message, while "view_probe" or "STATUS" goes to the general message.
        if(notificationID.contains("PROBE")) vcc.updateStatusBarProbeMessage(statusBarInfo);
        else                                 vcc.updateStatusBarMessage(statusBarInfo);
    }

    public void setNotifications(IConfigurationElement [] notifications)
    {     
        for(IConfigurationElement not : notifications)
        {
            String notificationID = not.getAttribute(ID_ATTRIBUTE);
            m_ids.add(notificationID);
        }    
    }
    
    /**
     * Returns all status bar notification IDs.
     *  
     * @return the status bar notification IDs.
     */
    public ArrayList<String> getIDs()
    {
        // Returns the field itself, not a copy.
        return m_ids;
    }
}
