/*
 * Sets the sender ID list that the inherited GCM intent service uses, when the service is
 * constructed.
 */
package com.velsavio.bikerivals;

import com.velsavio.notifications.gcm.MCGCMIntentService;

public class BikeRivalsGCMIntentService extends MCGCMIntentService
{

    public BikeRivalsGCMIntentService()
    {
        senderIds = new String[] {"YOUR_GCM_SENDER_ID"};
    }
    
}
