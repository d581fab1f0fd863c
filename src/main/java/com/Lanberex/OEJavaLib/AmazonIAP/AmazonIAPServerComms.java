/*
 * Reports a receipt's user id, SKU and purchase token to a verification endpoint as an HTTP GET on
 * a new thread, so the caller returns at once. The base URL comes from the system property
 * oe.amazoniap.url, or a built-in default when it is not set. The response body is read and not
 * used, and any exception ends the thread with no further action.
 */
package com.Lanberex.OEJavaLib.AmazonIAP;

import com.amazon.inapp.purchasing.Receipt;

import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AmazonIAPServerComms 
{
	public static void VerifyReceipt(final Receipt receipt, final String userId)
	{
    	new Thread(new Runnable() 
    	{
    	    public void run() 
    	    {
    	    	try
    	    	{
	    			String baseURL = System.getProperty("oe.amazoniap.url", "http://verify.example/amazon/verifyamazonpurchase.php");
	    			String purchaseToken = receipt.getPurchaseToken();
	    			String sku = receipt.getSku();
	    			
	    			// Encoding keeps characters such as & or spaces from breaking the query; "a b"
	    			// becomes "a+b".
	    			String purchaseTokenURLEncoded = URLEncoder.encode(purchaseToken, "UTF-8");
	    			String userIdURLEncoded = URLEncoder.encode(userId, "UTF-8");
	    			String skuURLEncoded = URLEncoder.encode(sku, "UTF-8");
	    			
	    			String url = baseURL+"?user="+userIdURLEncoded+"&sku="+skuURLEncoded+"&token="+purchaseTokenURLEncoded;
	    	    			
	
	    			DefaultHttpClient client = new DefaultHttpClient();
	    			HttpGet getRequest = new HttpGet(url);
	    			HttpResponse getResponse = client.execute(getRequest);
	    		
	    			HttpEntity getResponseEntity = getResponse.getEntity();
	    			if (getResponseEntity != null)
	    			{
	    				// Reading the body consumes the response entity; the text itself is
	    				// ignored.
	    				EntityUtils.toString(getResponseEntity);
	    			} 
    	    	}
    	    	catch(Exception e)
    	    	{
    	    	}
    	    }
    	}).start();
	}
}
