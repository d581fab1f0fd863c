/*
 * Provides the store-independent IAP base class: the error and event enums with lookups by int,
 * lifecycle and purchase hooks that do nothing by default, and SendEvent, which turns a finished
 * purchase or consume into a call on the main activity. Subclasses such as the Google manager
 * override the hooks and call SendEvent from their store callbacks.
 */
package com.Lanberex.OEJavaLib.IAP;

import android.content.Intent;

import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.Lanberex.OEJavaLib.Utils.GeneralUtils;

public class IAPManager {
	
	/// IAP Related Enums
	public enum IAPErrorType
	{
		IAPErrorType_None,
		IAPErrorType_Connection_Problem,
		IAPErrorType_Store_Unavailable,
		IAPErrorType_User_Disabled_IAP,
		IAPErrorType_User_Cancelled,
		IAPErrorType_Purchase_Failure,
		IAPErrorType_Verification_Failure,
		IAPErrorType_AlreadyOwned;
		
		/**
		 * Maps an ordinal back to a constant and falls back to None when out of range: valueOf(7)
		 * gives AlreadyOwned, while valueOf(8) or valueOf(-1) gives None. It overloads the
		 * built-in valueOf(String).
		 */
		public static IAPErrorType valueOf(int EnumValue)
		{
			IAPErrorType[] values = IAPErrorType.values();
		    return (EnumValue >= 0 && EnumValue < values.length) ? values[EnumValue] : IAPErrorType_None;
		}
		
	}
	
	public enum IAPEventType
	{
		IAPEventType_None,
		IAPEventType_Purchase_Started,
		IAPEventType_Purchase_Finished,
		IAPEventType_Consume_Finished;
		
		/**
		 * Same lookup for events: valueOf(3) gives Consume_Finished and valueOf(4) gives None.
		 */
		public static IAPEventType valueOf(int EnumValue)
		{
			IAPEventType[] values = IAPEventType.values();
		    return (EnumValue >= 0 && EnumValue < values.length) ? values[EnumValue] : IAPEventType_None;
		}
	}
	
	public IAPManager(String[] Products)
	{
		
	}
	
	public void OnDestroy()
	{
		
	}
	
	public void OnResume()
	{
		
	}
	
	public void OnActivityResult(int requestCode, int resultCode, Intent data )
	{
	}
	
	public void ActivatePurchase(String ProductID)
	{
		
	}
	
	public void ConsumePurchase(String ProductID)
	{
		
	}
	
	/**
	 * Returns true by default; GoogleIAPManager.IsPurchased starts from this value and then checks
	 * its inventory.
	 */
	public boolean IsPurchased(String ProductID)
	{
		return true;
	}
	
	public void DownloadProductInfo()
	{
		
	}
	
	// check if a product is purchased (use within logic threads since synchronous)
	public boolean NativeIsPurchased(String ProductID)
	{
		return true;
	}
	
	// separate function that uses EventType parameter just to send IAP Event info to native
	public void SendEvent(IAPEventType EvtType, IAPErrorType ErrType, String ProductID)
	{
		// Only finished purchases and consumes produce output. Success sends a state change as a
		// PurchaseState ordinal, any error sends IAPError, and Purchase_Started or None events are
		// dropped. For example, Purchase_Finished with Verification_Failure reaches
		// IAPError(ProductID, 0, 1).
		if(OEJavaEngine.MainOEActivity != null)
		{
			if(ErrType == IAPErrorType.IAPErrorType_None)
			{
				// SUCCESSFUL PURCHASE CASE (NOTIFY PRODUCT CHANGED STATE TO PURCHASED)
				if(EvtType == IAPEventType.IAPEventType_Purchase_Finished)
				{
					OEJavaEngine.MainOEActivity.IAPProductChangedState(ProductID, IAPDefines.PurchaseState.PURCHASED.ordinal());
				}
				else
				// SUCCESSFUL CONSUME CASE (NOTIFY PRODUCT CHANGED STATE TO REFUNDED)
				if(EvtType == IAPEventType.IAPEventType_Consume_Finished)
				{
					OEJavaEngine.MainOEActivity.IAPProductChangedState(ProductID, IAPDefines.PurchaseState.REFUNDED.ordinal());
				}
			}
			else
			if( (EvtType == IAPEventType.IAPEventType_Purchase_Finished)
			||  (EvtType == IAPEventType.IAPEventType_Consume_Finished)	)
			{
				if(ErrType == IAPErrorType.IAPErrorType_AlreadyOwned)
				{
					// AlreadyOwned is the only error given its own code; every other error type
					// shares the code on the branch below.
					OEJavaEngine.MainOEActivity.IAPError(ProductID, 0, 4);
				}
				else
				{
					OEJavaEngine.MainOEActivity.IAPError(ProductID, 0, 1);
				}
			}
		}
		else
		{
			GeneralUtils.Log("MAIN ACTIVITY IS NULL! EVENT COULD NOT SEND!");
		}
	}
	
	public void SetProductPortalData(String Product, String Title, String Desc, String Price, String CurrencyCode)
	{

	}
}
