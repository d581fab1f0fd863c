/*
 * Starts purchases through PurchasingManager and answers purchase-state queries from
 * SharedPreferences for the current user. ActivityOnStart must run first: it registers the
 * observer and sets the billing flag, and without that flag ActivatePurchase does nothing. Each
 * purchase request id is mapped to its key in requestIds so that responses can be traced back. The
 * current user is set through setCurrentUser and names the preferences file that GetPurchaseState
 * and GetPurchaseCount read.
 */
package com.Lanberex.OEJavaLib.AmazonIAP;

import android.content.SharedPreferences;
import android.os.Handler;

import com.Lanberex.OEJavaLib.IAP.IAPDefines;
import com.Lanberex.OEJavaLib.OEJavaActivity;
import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Activities that wish to use Amazon IAP should instantiate this class and route
 * purchase requests through it.
 */
public class AmazonIAPManager {

	// The tag used to log to adb console.
	private static final String TAG = "AmazonIAPManager";

    /**
     * Maps a purchase request id to the key it was made for; this class only adds entries.
     */
    public Map<String, String> requestIds;
    
    private boolean isBillingSupported = false;
    /**
     * Bound to the thread that constructs the manager; purchase requests are posted to it.
     */
    private  Handler m_UIThreadHandler=  new Handler();
    
    // SharedPreferences key names.
    static final String HAS_SUBSCRIPTION = "hasSubscription";
    /**
     * Names the preferences file; it stays null until setCurrentUser is called.
     */
    private String currentUser;
  
    public AmazonIAPManager()
    {
    	requestIds = new HashMap<String, String>();
    }
    
    public void ActivityOnStart(OEJavaActivity baseActivity)
    {
    	//Listen for purchase events
        final AmazonIAPObserver Observer = new AmazonIAPObserver(baseActivity);
        PurchasingManager.registerObserver(Observer);
        isBillingSupported=true;
    }

    public void ActivityOnResume()
    {
         // The user-id reply is handled by the observer, which stores the user here through
         // setCurrentUser.
         PurchasingManager.initiateGetUserIdRequest();
    }
    
    public void ActivatePurchase(final String ProductID)
    {
    	if(isBillingSupported)
    	{
	    	 // The request runs later on the handler's thread, so this method returns before any
	    	 // request id exists.
	    	 m_UIThreadHandler.post( new Runnable() {

	   		     @Override
	   		     public void run() {
	   		    	 String requestID = PurchasingManager.initiatePurchaseRequest(getKey(ProductID));
	   		    	 // Lets a later response that carries only the request id find its key.
	   		    	 storeRequestId(requestID,getKey(ProductID));
	   		     }});	
    	}
    }
    
    public boolean IsBillingSupported()
    {
    	return isBillingSupported;
    }
    
    public int GetPurchaseState(String ProductID)
    {
    	// Set up the preferences and editor.
		SharedPreferences settings = getSharedPreferencesForCurrentUser();
		// A missing entry reads as false, so a product never bought reports CANCELED.
		boolean entitled = settings.getBoolean(getKey(ProductID), false);
		
		int retval=-1;
		if(entitled)
			retval = IAPDefines.PurchaseState.PURCHASED.ordinal();
		else
			retval = IAPDefines.PurchaseState.CANCELED.ordinal();	
		
		return retval;
    }
    
    public int GetPurchaseCount(String ProductID)
    {
		int CurrentCount = 0;
    	// Set up the preferences and editor.
		SharedPreferences settings = getSharedPreferencesForCurrentUser();
		// The count is stored as a string under the key plus "count", so "sword" is stored under
		// "swordcount"; an absent entry yields "0".
		String CurrentCountString = settings.getString(getKey(ProductID)+"count", "0");
		if(CurrentCountString!=null)
		{
			try
			{
				// Text that cannot be parsed leaves the count at 0.
				CurrentCount=Integer.parseInt(CurrentCountString);
			}
			catch (Exception e)
			{
			}
			
		}
		return CurrentCount;
    }
    
    //------internal functions
    
    String getCurrentUser() 
    {
      	return currentUser;
    }

    void setCurrentUser(String currentUser) 
    {
       	this.currentUser = currentUser;
    }

    
    private void storeRequestId(String requestId, String key) 
    {
       	requestIds.put(requestId, key);
    }
    
    private SharedPreferences getSharedPreferencesForCurrentUser() 
    {
       	// Mode 0 is private mode, and each user id gets its own file.
       	SharedPreferences settings = OEJavaEngine.mAppContext.getSharedPreferences(currentUser, 0);
     	return settings;
    }
    
    /**
     * Keys and SKUs are the same string, so getKey and getSKU are inverses.
     */
    public String getKey(String sku) 
    {
    	// Return the key unadjusted.
    	return sku;
    }
    
    public String getSKU(String key) 
    {
    	// Return the key unadjusted
    	return key;
    }


}
