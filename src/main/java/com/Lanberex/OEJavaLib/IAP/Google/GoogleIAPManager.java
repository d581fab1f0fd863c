/*
 * Wraps a Google Play in-app billing helper behind the shared IAP manager interface. The
 * constructor starts asynchronous setup, and a successful setup triggers an inventory query. That
 * query's listener stores the returned inventory and pushes each SKU's title, description, price
 * and currency through SetProductPortalData. A purchase is launched against the main activity and
 * completes when OnActivityResult forwards the activity result, or when OnServerCommsVerifyResult
 * replays a verification outcome; a consume runs asynchronously and erases the SKU from the stored
 * inventory. The listeners and the public calls check m_Helper, which OnDestroy disposes and sets
 * to null, and report outcomes to native code through SendEvent.
 */
package com.Lanberex.OEJavaLib.IAP.Google;

import android.content.Intent;

import com.Lanberex.OEJavaLib.IAP.IAPManager;
import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.Lanberex.OEJavaLib.Utils.GeneralUtils;

import java.util.Arrays;

public class GoogleIAPManager extends IAPManager
{
	
	/**
	 * Set in the constructor and cleared only in OnDestroy; the callbacks treat null as disposed
	 * and either quit or report Store_Unavailable instead of touching the helper.
	 */
	private IabHelper 			m_Helper		= null;
    /**
     * Null until the first successful inventory query; IsReady, IsPurchased and ConsumePurchase
     * all depend on it, and the purchase and consume listeners keep it in step locally.
     */
    private Inventory 			m_ProductInventory = null;
    private String[] 			m_ProductNames = null;
    
    /**
     * Stops DownloadProductInfo from starting a second query while one is pending; the inventory
     * listener clears it before any early return, so a failed query or one finishing after dispose
     * still allows a later retry.
     */
    private boolean				m_ActiveInvRequest = false;
    private final int					
    							REQUEST_CODE	= 123123;
    private final String
    							DEV_PAYLOAD		= "";
	
    // Callback for when an inventory query is finished
    IabHelper.QueryInventoryFinishedListener m_InventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
        {
        	GeneralUtils.Log("Query inventory finished.");
        	m_ActiveInvRequest = false;
        	// Have we been disposed of in the meantime? If so, quit.
        	if (m_Helper == null) return;
        	// Is it a failure?
	        if (result.isFailure()) 
	        {
	        	GeneralUtils.Log("Failed to query inventory: " + result);
	        	return;
	        }
	        GeneralUtils.Log("Query inventory was successful.");
	        
	        m_ProductInventory = inventory;
	        GeneralUtils.Log("Initial inventory query finished");
	        // Product Information
	        for (SkuDetails sku : m_ProductInventory.mSkuMap.values()) 
	        {
	        	GeneralUtils.Log("SKU FOUND: " + sku.getSku() + " PRICE: " + sku.getPrice());
	        	// Each SKU returned by the query is forwarded once; the base
	        	// IAPManager.SetProductPortalData has an empty body.
	        	SetProductPortalData(sku.getSku(), sku.getTitle(), sku.getDescription(), sku.getPriceMicro(), sku.getCurrencyCode() );
	        }
	    }
    };

    // Google IAP purchase Finished, verifies IAP
    IabHelper.OnIabPurchaseFinishedListener m_PurchaseFinishedListener 
    	= new IabHelper.OnIabPurchaseFinishedListener() {
    	public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
            GeneralUtils.Log("Purchase finished: " + result + ", purchase: " + purchase);
            
            String ProductName="";
            // Defaults to an empty string so every event below still carries a product ID when the
            // helper reports no Purchase object.
            if(purchase!=null) ProductName = purchase.getSku();
            // if we were disposed of in the meantime, quit.
            if (m_Helper == null)
            {
            	SendEvent(IAPEventType.IAPEventType_Purchase_Finished, IAPErrorType.IAPErrorType_Store_Unavailable, ProductName );
            	return;
            }
            
            else if (result.isFailure()) 
            {
                GeneralUtils.Log("Error purchasing: " + result);
                // Mapped to AlreadyOwned so that SendEvent reports error code 4 for it instead of
                // the 1 used for every other failure.
                if(result.getResponse() == 7)
                {
                    // user already owns this item
                    SendEvent(IAPEventType.IAPEventType_Purchase_Finished, IAPErrorType.IAPErrorType_AlreadyOwned, ProductName );
                } 
                else
                {
                    SendEvent(IAPEventType.IAPEventType_Purchase_Finished, IAPErrorType.IAPErrorType_Purchase_Failure, ProductName );
                }
                return;
            }
            if (!VerifyDeveloperPayload(purchase)) 
            {
                GeneralUtils.Log("Error purchasing. Authenticity verification failed.");
                SendEvent(IAPEventType.IAPEventType_Purchase_Finished, IAPErrorType.IAPErrorType_Verification_Failure, ProductName );
                return;
            }

            GeneralUtils.Log("Purchase successful.");
            
            // Buy command purchase successful, update inventory
            if(m_ProductInventory != null) m_ProductInventory.addPurchase(purchase);
            
            SendEvent(IAPEventType.IAPEventType_Purchase_Finished, IAPErrorType.IAPErrorType_None, ProductName );
        }
    };

    // Callback for when a consumption is complete
    IabHelper.OnConsumeFinishedListener m_ConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() 
    {
        public void onConsumeFinished(Purchase purchase, IabResult result) 
        {
            GeneralUtils.Log("Consumption finished. Purchase: " + purchase + ", result: " + result);
            
            String ProductName="";
            if(purchase!=null) ProductName = purchase.getSku();
            // if we were disposed of in the meantime, quit.
            if (m_Helper == null) 
            {
            	SendEvent(IAPEventType.IAPEventType_Consume_Finished, IAPErrorType.IAPErrorType_Store_Unavailable, ProductName );
            	return;
            }

            if (result.isSuccess()) 
            {
                GeneralUtils.Log("Consumption successful. Provisioning.");
                // Erasing the SKU makes IsPurchased return false for it straight away; the success
                // event then reaches native code as a REFUNDED state change.
                if(m_ProductInventory!=null) m_ProductInventory.erasePurchase(purchase.getSku());
                SendEvent(IAPEventType.IAPEventType_Consume_Finished, IAPErrorType.IAPErrorType_None, ProductName );
            }
            else 
            {
                GeneralUtils.Log("Error while consuming: " + result);
                SendEvent(IAPEventType.IAPEventType_Consume_Finished, IAPErrorType.IAPErrorType_Purchase_Failure, ProductName );
            }
        }
    };

	/**
	 * Keeps the product list for every later inventory query; setup completes asynchronously, so
	 * IsReady stays false until setup and the first inventory query have both succeeded.
	 */
	public GoogleIAPManager(String[] Products) 
	{
		super(Products);
		
		m_ProductNames	= Products;
		// Create the helper, passing it our context and an empty public key
        m_Helper = new IabHelper(OEJavaEngine.mAppContext, "");
        
        // disable debug logging
        m_Helper.enableDebugLogging(false);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        m_Helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) 
            {
                if (!result.isSuccess()) 
                {
                	GeneralUtils.Log("Problem setting up in-app billing: " + result);
                }
                else
                // Have we been disposed of in the meantime? If not, get an inventory of stuff we own.
                if (m_Helper != null) 
                {
                	GeneralUtils.Log("Google IAP Setup Successful. Querying Inventory...");
                    DownloadProductInfo();
    			}	
            }
        });
	}
	
	public void OnDestroy()
	{
		super.OnDestroy();
		// Nulling after dispose makes any listener that fires later take its disposed branch.
		if(m_Helper != null) m_Helper.dispose();
		m_Helper = null;
	}
	
	public void OnActivityResult(int requestCode, int resultCode, Intent data )
	{
		super.OnActivityResult(requestCode, resultCode, data);
		// The purchase flow launched in ActivatePurchase finishes through this forwarding; once
		// m_Helper is null the activity result is ignored here.
		if(m_Helper != null) m_Helper.handleActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Called on the main thread by ServerComms.VerifyPurchaseASync with the server's verdict. It
	 * turns that verdict into a result, code 0 on success or a failure code whose message names
	 * the SKU, and passes it to the purchase listener held by the helper, so a verified purchase
	 * follows the same path as one the helper reports. Nothing is sent if the helper is disposed
	 * or holds no listener.
	 */
	public void OnServerCommsVerifyResult(boolean bSuccess, Purchase purchase)
	{
		String ProductName="";
        if(purchase!=null) ProductName = purchase.getSku();
        if (m_Helper != null) 
        {
        	if(bSuccess)
            {
                IabResult result = new IabResult(0, "Success");
                if(m_Helper.mPurchaseListener != null) m_Helper.mPurchaseListener.onIabPurchaseFinished(result, purchase);
            }
            else
            {
                IabResult result = new IabResult(-1003, "Signature verification failed for sku " + ProductName);
                if(m_Helper.mPurchaseListener != null) m_Helper.mPurchaseListener.onIabPurchaseFinished(result, purchase);
            }
        }
	}
	
	public boolean IsReady()
	{
		// Needs both the helper and a loaded inventory; a failed setup or inventory query leaves
		// this false.
		if( (m_Helper != null) && (m_ProductInventory != null)) return true;
		return false;
	}
	
	public void ActivatePurchase(String ProductID)
	{
		super.ActivatePurchase(ProductID);
		if ( (m_Helper != null)	&&  (OEJavaEngine.MainOEActivity != null) )
		{
			// The outcome arrives later through m_PurchaseFinishedListener, once OnActivityResult
			// forwards the activity result.
			m_Helper.launchPurchaseFlow(OEJavaEngine.MainOEActivity, ProductID, REQUEST_CODE, m_PurchaseFinishedListener , DEV_PAYLOAD );
		}
		else 
		{
			// With no helper or no main activity the request fails at once; SendEvent turns this
			// into IAPError(ProductID, 0, 1), or only logs if the activity is null.
			SendEvent(IAPEventType.IAPEventType_Purchase_Finished, IAPErrorType.IAPErrorType_Store_Unavailable, ProductID);
		}
	}

	public void ConsumePurchase(String ProductID)
	{
		super.ConsumePurchase(ProductID);
	    // If the inventory is not loaded or holds no purchase for this SKU, nothing happens and no
	    // Consume_Finished event is sent, so the caller gets no reply in those cases.
	    if (m_Helper != null && m_ProductInventory!=null) 
	    {
	    	Purchase p = m_ProductInventory.getPurchase(ProductID);

	        if (p != null) 
	        {
		        m_Helper.consumeAsync(p, m_ConsumeFinishedListener);
	        }
	    }
	}
	
	@Override public synchronized boolean IsPurchased(String ProductID)
	{
		// The base implementation always returns true, so the answer comes from whether the stored
		// inventory holds a purchase for the SKU; it is false before the first inventory query.
		if(!super.IsPurchased(ProductID)) return false;
		if (m_ProductInventory != null && m_ProductInventory.getPurchase(ProductID) != null) return true;
		else return false;
	}
	
	public void DownloadProductInfo()
	{
		super.DownloadProductInfo();
		
		if (m_Helper == null) return;
		// Repeat calls while a query is pending return silently, and the pending query's result
		// serves them.
		if(m_ActiveInvRequest) return;
		
		m_ActiveInvRequest=true;
		// Queries details for exactly the product IDs given to the constructor.
		m_Helper.queryInventoryAsync(true, Arrays.asList(m_ProductNames), m_InventoryListener);
		
	}
	
	// check if a product is purchased (use within logic threads since synchronous)
	public boolean NativeIsPurchased(String ProductID)
	{
		// Gives the same answer as IsPurchased, including its synchronization on this manager.
		return IsPurchased(ProductID);
	}
	
	private boolean VerifyDeveloperPayload(Purchase p)
	{
		 return true;
	}
}
