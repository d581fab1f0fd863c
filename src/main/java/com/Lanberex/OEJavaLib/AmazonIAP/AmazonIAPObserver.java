package com.Lanberex.OEJavaLib.AmazonIAP;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.Lanberex.OEJavaLib.IAP.IAPDefines;
import com.Lanberex.OEJavaLib.OEJavaActivity;
import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;

import java.util.Date;
import java.util.LinkedList;
import java.util.Map;

public class AmazonIAPObserver extends BasePurchasingObserver {

    private static final String OFFSET = "offset";
    private static final String START_DATE = "startDate";
    private static final String TAG = "AmazonIAPObserver";
    private final OEJavaActivity baseActivity;

    public AmazonIAPObserver(OEJavaActivity BaseActivity) {
        super(BaseActivity);
        baseActivity=BaseActivity;
    }

    @Override
    public void onSdkAvailable(boolean isSandboxMode) {
        PurchasingManager.initiateGetUserIdRequest();
    }

    // GetUserIdResponse holds a requestId and the request status.
    // We will start the do-in-background task and pass it the whole response
    // so the logic can operate there.
    @Override
    public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
        new GetUserIdAsyncTask().execute(getUserIdResponse);
    }

    // ItemDataResponse holds a requestId and the response payload with itemData.
    @Override
    public void onItemDataResponse(ItemDataResponse itemDataResponse) {
        new ItemDataAsyncTask().execute(itemDataResponse);
    }

    // PurchaseResponse holds a requestId and the response payload with a Receipt.
    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
        new PurchaseAsyncTask().execute(purchaseResponse);
    }

    // PurchaseUpdatesResponse holds a requestId and the response payload with
    // a list of user purchases.
    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
        new PurchaseUpdatesAsyncTask().execute(purchaseUpdatesResponse);
    }

    /**
     * Returns the SharedPreferences object for the current user.
     */
    private SharedPreferences getSharedPreferencesForCurrentUser() 
    {
        SharedPreferences settings = baseActivity.getSharedPreferences(OEJavaEngine.mAmazonIAPManager.getCurrentUser(), 0);
        return settings;
    }

    /**
     * Returns a Editor object from the SharedPreferences object.
     */
    private SharedPreferences.Editor getSharedPreferencesEditor() {
        return getSharedPreferencesForCurrentUser().edit();
    }

	private void printReceipt(Receipt receipt) {
	}

    private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean> {
        @Override
        protected Boolean doInBackground(GetUserIdResponse... params) {
            boolean success = false;
            final GetUserIdResponse getUserIdResponse = params[0]; //There is only one.

            if (getUserIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL)
            {
                // Store the current user.
                final String userId = getUserIdResponse.getUserId();
                
                OEJavaEngine.mAmazonIAPManager.setCurrentUser(userId);
                success = true;
            }
            return Boolean.valueOf(success);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                // Read the latest offset and fire the PurchaseUpdatesRequest.
                PurchasingManager.initiatePurchaseUpdatesRequest(Offset
                        .fromString(baseActivity.getApplicationContext().getSharedPreferences(OEJavaEngine.mAmazonIAPManager.getCurrentUser(), 0)
                                .getString(OFFSET, Offset.BEGINNING.toString())));
            }

        
        }
    }

    private class ItemDataAsyncTask extends AsyncTask<ItemDataResponse, Void, Void> {
        @Override
        protected Void doInBackground(final ItemDataResponse... params) {
            final ItemDataResponse itemDataResponse = params[0];
            switch (itemDataResponse.getItemDataRequestStatus()) {
                case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
                    // Fetch unavailable skus.
                    for (final String s : itemDataResponse.getUnavailableSkus()) {
                    }
                    // Continue on with SUCCESSFUL response.
                case SUCCESSFUL:
                    // Fetch supported skus.
                    final Map<String, Item> items = itemDataResponse.getItemData();
                    for (final String key : items.keySet()) {
                        final Item i = items.get(key);
                    }
                    break;
                case FAILED:
                    break;
            }
            return null;
        }
    }

    private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {
        @Override
        protected Boolean doInBackground(PurchaseResponse... params) {
            boolean success = true;
            final PurchaseResponse purchaseResponse = params[0];
            
            //If user changed, resync IAP
            final String userId = OEJavaEngine.mAmazonIAPManager.getCurrentUser();
            if (!purchaseResponse.getUserId().equals(userId)) 
            {
                // If the current user has changed, set the current user to the new user
                // and fetch purchase updates.
                OEJavaEngine.mAmazonIAPManager.setCurrentUser(purchaseResponse.getUserId());
                PurchasingManager.initiatePurchaseUpdatesRequest(Offset
                            .fromString(baseActivity.getSharedPreferences(OEJavaEngine.mAmazonIAPManager.getCurrentUser(), 0)
                                    .getString(OFFSET, Offset.BEGINNING.toString())));
            }

            //Get the editor for the current user
            final SharedPreferences.Editor editor = getSharedPreferencesEditor();
            //Default the return value
            success = false;
            
            //Do something - different options for different results
            switch (purchaseResponse.getPurchaseRequestStatus()) 
            {
                case SUCCESSFUL:
                {
                    //Successful purchase - get the receipt
                    final Receipt receipt = purchaseResponse.getReceipt();
                    //Do different things based on the type (consumable, entitlement, ect)
                    String key;
                    switch (receipt.getItemType()) 
                    {
	                    case ENTITLED:
	                    	//One shot means you can only do it once, so we set that we have purchased this item
	                        //Send Receipt to Server For Server Side Verification
	                        AmazonIAPServerComms.VerifyReceipt(receipt,purchaseResponse.getUserId());
	                        //Look up the key for this Sku ID
	                		key = OEJavaEngine.mAmazonIAPManager.getKey(receipt.getSku());	                			             
	                		//Commit the change
	                		editor.putBoolean(key, true);
	                		//Notify the activity of the new product state
	                		baseActivity.IAPProductChangedState(receipt.getSku(),IAPDefines.PurchaseState.PURCHASED.ordinal());
	                		break;
	                    case CONSUMABLE:
	                    	//Send Receipt to Server For Server Side Verification
	                        AmazonIAPServerComms.VerifyReceipt(receipt,purchaseResponse.getUserId());
	                        
	                    	key = OEJavaEngine.mAmazonIAPManager.getKey(receipt.getSku());
		        			int CurrentCount = 0;
		        			String StateKey = key+"count";
		        			String CurrentCountString = getSharedPreferencesForCurrentUser().getString(StateKey, "0");
		        			if(CurrentCountString!=null)
		        			{
		        				try
		        				{
		        					CurrentCount=Integer.parseInt(CurrentCountString);
		        				}
		        				catch(Exception e)
		        				{
		        				}
		        			}
		        			
		        			//Bumpcount
		        			CurrentCount++;
		        			CurrentCountString=Integer.toString(CurrentCount);
		        			
		        			//Commit
		        			editor.putString(StateKey, CurrentCountString);
		        			baseActivity.IAPProductChangedState(receipt.getSku(),IAPDefines.PurchaseState.PURCHASED.ordinal());
	                        break;
	                    case SUBSCRIPTION:
	                    		key = OEJavaEngine.mAmazonIAPManager.getKey(receipt.getSku());
		                		editor.putBoolean(key, true);
		                		editor.putLong(START_DATE, new Date().getTime());
		                		break;
                    }
                    editor.commit();
                    printReceipt(purchaseResponse.getReceipt());
                    success = true;
                    break;
                }
                case ALREADY_ENTITLED:
                {
                    //We are already entitled, so we need to mark the item as purchased
                    final String requestId = purchaseResponse.getRequestId();
                    //The request id maps back to the key stored when the purchase was requested
                    editor.putBoolean(OEJavaEngine.mAmazonIAPManager.requestIds.get(requestId), true);
                    editor.commit();
                    baseActivity.IAPProductChangedState(OEJavaEngine.mAmazonIAPManager.getSKU(OEJavaEngine.mAmazonIAPManager.requestIds.get(requestId)),IAPDefines.PurchaseState.PURCHASED.ordinal());
                    success = true;
                    break;
                }
                case INVALID_SKU:
                {
                	//Product is invalid - display IAP Error
                    final String requestId = purchaseResponse.getRequestId();
                    baseActivity.IAPError(OEJavaEngine.mAmazonIAPManager.getSKU(OEJavaEngine.mAmazonIAPManager.requestIds.get(requestId)),0,IAPDefines.ResponseCode.RESULT_ERROR.ordinal());
                    break;
                }
                case FAILED:
                {
                	//Purchase failed - display IAP Error
                    final String requestId = purchaseResponse.getRequestId();
                    baseActivity.IAPError(OEJavaEngine.mAmazonIAPManager.getSKU(OEJavaEngine.mAmazonIAPManager.requestIds.get(requestId)),0,IAPDefines.ResponseCode.RESULT_ERROR.ordinal());
                    break;
                }
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
        }
    }

    private class PurchaseUpdatesAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {
        @Override
        protected Boolean doInBackground(PurchaseUpdatesResponse... params) {
            boolean success = false;
            final PurchaseUpdatesResponse purchaseUpdatesResponse = params[0];
            
            //Editor for SharedData
            final SharedPreferences.Editor editor = getSharedPreferencesEditor();
            //Get the current User
            final String userId = OEJavaEngine.mAmazonIAPManager.getCurrentUser();
            
            // If the current user has not changed, continue getting purchase data.
            if (purchaseUpdatesResponse.getUserId().equals(userId)) 
            {
                // Revoke any skus first.
                // Check the skus that have been cancelled.
                for (final String sku : purchaseUpdatesResponse.getRevokedSkus()) 
                {
                	//Look up the key for this item
                	String key = OEJavaEngine.mAmazonIAPManager.getKey(sku);
                	//Change the Purchase State
                	editor.putBoolean(key, false);
                	editor.commit();
                	//Notify the activity that the purchase was revoked
                	baseActivity.IAPProductChangedState(sku,IAPDefines.PurchaseState.REFUNDED.ordinal());
                }
                
                switch (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()) {
                    case SUCCESSFUL:
                        // Store all of the previously purchased subscriptions and skus.
                        SubscriptionPeriod latestSubscriptionPeriod = null;
                        final LinkedList<SubscriptionPeriod> currentSubscriptionPeriods = new LinkedList<SubscriptionPeriod>();
                        for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
                        	//Iterate Receipts
                        	//Get the key that this receipt is for
                        	String sku = receipt.getSku();
                        	String key = OEJavaEngine.mAmazonIAPManager.getKey(sku);
                        	// Switch on the item type
                            switch (receipt.getItemType()) 
                            {
                            case ENTITLED:
                            	//Send Receipt to Server for Server Side Verification
                                AmazonIAPServerComms.VerifyReceipt(receipt,purchaseUpdatesResponse.getUserId());
                                //Commit the purchase state
                            	editor.putBoolean(key, true);
                            	editor.commit();
                            	//Notify the activity of the new product state
                            	baseActivity.IAPProductChangedState(sku,IAPDefines.PurchaseState.PURCHASED.ordinal());
                                break;
                            case SUBSCRIPTION:
                                final SubscriptionPeriod subscriptionPeriod = receipt.getSubscriptionPeriod();
                                final Date startDate = subscriptionPeriod.getStartDate();
                                if (latestSubscriptionPeriod != null && !startDate.after(latestSubscriptionPeriod.getStartDate())) {
                                    if (startDate.equals(latestSubscriptionPeriod.getStartDate())) {
                                        currentSubscriptionPeriods.add(receipt.getSubscriptionPeriod());
                                    }
                                } else {
                                    currentSubscriptionPeriods.clear();
                                    latestSubscriptionPeriod = subscriptionPeriod;
                                    currentSubscriptionPeriods.add(latestSubscriptionPeriod);
                                }
                                break;
                            }
                            printReceipt(receipt);
                        }

                        // Determine whether the user has a subscription.
                        if (latestSubscriptionPeriod != null) 
                        {
                            boolean hasSubscription = true;

                            for (final SubscriptionPeriod subscriptionPeriod : currentSubscriptionPeriods) {
                                if (subscriptionPeriod.getEndDate() != null) {
                                    hasSubscription = false;
                                    break;
                                }
                            }
                            
                            editor.putBoolean(AmazonIAPManager.HAS_SUBSCRIPTION, hasSubscription);
                            editor.commit();
                        }

                        // Store the new offset.
                        final Offset newOffset = purchaseUpdatesResponse.getOffset();
                        editor.putString(OFFSET, newOffset.toString());
                        editor.commit();

                        // Set the return for this task.
                        success = true;

                        // Fetch more data if available.
                        if (purchaseUpdatesResponse.isMore()) 
                        {
                            PurchasingManager.initiatePurchaseUpdatesRequest(newOffset);
                        }

                        break;
                    case FAILED:
                        break;
                }
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
        }
    }


}
