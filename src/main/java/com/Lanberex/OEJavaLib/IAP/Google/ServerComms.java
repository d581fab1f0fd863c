/*
 * Sends a purchase's signed data and signature to a verification server over HTTP GET and reports
 * whether the JSON reply marks the purchase valid. VerifyPurchase runs the check on the calling
 * thread. VerifyPurchaseASync runs it on a new thread and posts the verdict to the main-thread
 * handler, which passes it to the Google IAP manager's OnServerCommsVerifyResult. Both go through
 * PerformVerify, which returns false on any network or parsing error and on any reply whose result
 * is not 1.
 */
package com.Lanberex.OEJavaLib.IAP.Google;

import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.Lanberex.OEJavaLib.Utils.GeneralUtils;

import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerComms
{
	/**
	 * Default endpoint; PerformVerify uses the system property oe.googleiap.url instead when that
	 * property is set.
	 */
	final static String SERVER_URL = "http://iap-verify.example/GoogleIAPv3/verifypurchase.php";
	
	public static boolean VerifyPurchase(String signedData, String signature)
	{
		GeneralUtils.Log("STARTING VERIFY PURCHASE");

		GeneralUtils.Log("Verifying Data:"+signedData);
		GeneralUtils.Log("Verifying Signature:"+signature);
		
		// Blocks the calling thread for the whole HTTP request and JSON parse.
		return PerformVerify(signedData, signature);
	}
	
	public static void VerifyPurchaseASync(final Purchase purchase, final String signedData, final String signature)
	{
		GeneralUtils.Log("STARTING VERIFY PURCHASE ASYNC");

		GeneralUtils.Log("Verifying Data:"+signedData);
		GeneralUtils.Log("Verifying Signature:"+signature);
		
		// Null inputs end here without posting any result, so OnServerCommsVerifyResult is never
		// called for them.
		if( (signedData==null) || (signature==null) )
		{
			return;
		}
		
		Thread commsthread = new Thread
		(
				new Runnable()
				{
					@Override
					public void run() 
					{
						// Send request and retrieve results for verification.
						final boolean bSuccess = PerformVerify(signedData, signature);
						// Callback return verification result on main thread
						if ( OEJavaEngine.mMainThreadHandler != null )
						{
							// The verdict is dropped if the handler or the manager is missing; the
							// posted runnable reads the manager field again on the main thread.
							if(OEJavaEngine.mGoogleIAPManager != null)
							{
								OEJavaEngine.mMainThreadHandler.post(new Runnable()
								{ public void run() {OEJavaEngine.mGoogleIAPManager.OnServerCommsVerifyResult(bSuccess, purchase);}});
							}
				        }	
					}
				}
		);
		// start the server comms thread
		commsthread.setName("ServerCommsThread");
		// start returns at once; the caller learns the outcome only through the posted callback.
		commsthread.start();
	}
	
	 /**
	  * Any exception during the request leaves result empty, so the JSON parse below throws and
	  * the method falls through to false; network and server errors look the same as a rejected
	  * purchase.
	  */
	 static boolean PerformVerify(final String signedData, final String signature)
	{
		 String result = "";
		 
		 try
		 {
			 // URL encode the signed data and signature, since characters such as '+'
			 // would otherwise be corrupted in the query string.
			 String signedDataURLEncoded = URLEncoder.encode(signedData, "UTF-8");
			 String signatureURLEncoded = URLEncoder.encode(signature, "UTF-8");
			 String packageName = OEJavaEngine.mAppContext.getPackageName();
			     
			 // build up URL with parameters from Purchase/Inventory
			 String url = System.getProperty("oe.googleiap.url", SERVER_URL)+"?data="+signedDataURLEncoded+"&signature="+signatureURLEncoded+"&app="+packageName;
			 
			 DefaultHttpClient  httpClient = new DefaultHttpClient();
			 HttpGet getRequest = new HttpGet(url);
			 
			 HttpResponse getResponse = httpClient.execute(getRequest);
			 HttpEntity getResponseEntity = getResponse.getEntity();
		 
			 if (getResponseEntity != null) 
			 {
				 result = EntityUtils.toString(getResponseEntity);
				 GeneralUtils.Log("VerifyPurchases Result:"+result);
			 }
			 
		 } 
		 catch (Exception e)
		 {
			 GeneralUtils.Log("VerifyPurchases error: "+e.getMessage());
		 }
	 
		 try
		 {
			 // get result data from json response
			 JSONObject jResponse = new JSONObject(result);
			 
			 // Both keys are required. {"result":1,"message":"ok"} returns true;
			 // {"result":0,"message":"bad"} logs the data and returns false; {"result":1} with no
			 // message throws here and also returns false.
			 int jResult = jResponse.getInt("result");
			 String jMessage = jResponse.getString("message");
			 
			 GeneralUtils.Log("VerifyPurchases JSON Result: "+jResult);
			 GeneralUtils.Log("VerifyPurchases JSON Message: "+jMessage);
			 
			 // verification success check
			 if( jResult == 1 )
			 {
				 GeneralUtils.Log("VerifyPurchases VERIFICATION SUCCESS!");
				 // return the verification success
				 return true;
			 }
			 else
			 {
				 // dump verifcation data to log
				 GeneralUtils.Log("Data Dump: "+signedData);
			 }
			 
		}
		catch (JSONException e)
		{
			GeneralUtils.Log("VerifyPurchases JSON Response Error: "+e.getMessage());
		}
		 
		 
		 GeneralUtils.Log("VerifyPurchases VERIFICATION FAILED");
		 
		 return false;
	}
}
