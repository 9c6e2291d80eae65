/*
 * Maps configured notification IDs to action IDs and, when a notification arrives with user data
 * "TRUE" in any letter case, asks the VisCompositeCreator to turn on the radio button for the
 * mapped action. setNotifications must run first to fill both the ID list and the map; each
 * further call adds to them rather than replacing them.
 */
package com.cyroro.idldt.graphics.listeners;

import com.cyroro.idldt.graphics.internal.ui.VisCompositeCreator;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * ManipulatorChanged notification listeners.
 *
 *
 */
public class ManipulatorListener implements IiToolsListener
{
    private static final String ID_ATTRIBUTE       = "id";
    private static final String ACTIONID_ATTRIBUTE = "actionId";
    
    private HashMap<String, String> m_mapNotificationIDs2ActionIDs = new HashMap<String, String>();
    private ArrayList<String> m_ids = new ArrayList<String>();
    
    public void handleNotification(VisCompositeCreator vcc, String notificationID, String userData)
    {         
       // Any other value, such as "FALSE", is ignored, so a notification here can only switch a
       // button on, never off.
       if(userData.equalsIgnoreCase("TRUE"))
       {
           turnOnActionRadioButton(vcc, notificationID); 
       }
    }

    private void turnOnActionRadioButton(VisCompositeCreator vcc, String notificationID)
    {
        String actionID = m_mapNotificationIDs2ActionIDs.get(notificationID);

        // An ID that was never configured, or was configured without an actionId attribute, maps
        // to null and does nothing.
        if(actionID != null)
        {
            vcc.turnOnActionRadioButton(actionID);
        }

    }    
    
    public void setNotifications(IConfigurationElement [] notifications)
    {     
        for(IConfigurationElement not : notifications)
        {
            String notificationID = not.getAttribute(ID_ATTRIBUTE);
            
            String actionID = not.getAttribute(ACTIONID_ATTRIBUTE);
   
            // A repeated ID appears twice in the list, while its map entry keeps only the last
            // action ID.
            m_ids.add(notificationID); 
            m_mapNotificationIDs2ActionIDs.put(notificationID, actionID);    
        }    
    }

    /**
     * Returns all manipulator notification IDs.
     *  
     * @return the manipulator notification IDs.
     */
    public ArrayList<String> getIDs()
    {
        // Returns the field itself, so changes made by a caller alter this listener's list.
        return m_ids;
    }


}
