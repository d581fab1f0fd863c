/*
 * Manages up to eight downloadable data packs listed in an XML resource. The constructor reads
 * each DownloadItem element into the next slot of a fixed array, and that slot index is the pack
 * ID every other method takes. StartDatapackDownload gives an OEJavaFileDownloader the pack's URL
 * and target path. When that downloader calls DownloadFinished, the slot is found by downloader
 * identity, the installed flag is rechecked on disk, and the native side receives the slot and the
 * error ordinal. CommsPost separately sends an XML packet by HTTP POST on a background task.
 */
package com.Lanberex.OEJavaLib;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;

public class OEJavaDataDownloadManager implements OEJavaFileDownloader.OEFileDownloadCB 
{	
	/**
	 * One pack's metadata from the XML, plus the downloader while a download is active. It is an
	 * inner class so it can read the outer mExternalDataPath.
	 */
	public class OEDataPack
	{
		public OEDataPack()
		{
			mName = "Default";
			mFilename = "Filename.zip";
			mFileSize = 0;
			mIsRequired = false;
			mDescription = "No Description";
			mFileDownloader = null;
			mIsInstalled = false;
		}
		public boolean IsInstalled()
		{
			return mIsInstalled;
		}
		public void UpdateInstalledFlag()
		{
			File DataPackFile = new File(mExternalDataPath+mFilename);
			// The path is plain concatenation, so mExternalDataPath must already end with a
			// separator. A file of the wrong length, such as a partial download, counts as not
			// installed.
			mIsInstalled =  (DataPackFile.exists() && (DataPackFile.length() == mFileSize));			
		}
		public void Delete()
		{
			File DataPackFile = new File(mExternalDataPath+mFilename);
			if (DataPackFile.exists())
				DataPackFile.delete();
			// Dropping the downloader reference means a later DownloadFinished from it no longer
			// matches any slot in GetSlotID, so it is ignored.
			mFileDownloader = null;
			mIsInstalled = false;
		}
		public String mName;
		public String mFilename;
		public int mFileSize;
		public boolean mIsRequired;
		public String mDescription;
		public OEJavaFileDownloader mFileDownloader;
		public boolean mIsInstalled;
	}
	
	private String mExternalDataPath;
	private String mDownloadURL;
	private final int NUM_DATAPACKS_MAX = 8;
	/**
	 * Slots are filled from index 0 in XML order, so the first null slot marks the end of the
	 * registered packs.
	 */
	private OEDataPack[] mDataPack = new OEDataPack[NUM_DATAPACKS_MAX];

	/**
	 * Takes three strings in the order CommsPost passes them: URL, XML body, protocol ID. Only the
	 * response status is logged; the body is not read.
	 */
	class RequestTask extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... uri) {
		    HttpClient httpclient = new DefaultHttpClient();
		    HttpResponse response;
		    String responseString = null;
		    
		    String urlString=uri[0];
		    String protocolID = uri[2];
		    // The protocol ID is used twice: once as a path segment here, and once in the Header
		    // element below. For example, base "srv/api" and ID "Login" post to "srv/api/Login".
		    HttpPost httpPost = new HttpPost(urlString+"/"+protocolID);
 	        httpPost.addHeader("Accept", "text/xml");
 	        httpPost.addHeader("Content-Type", "application/xml");	
 	        
			try {
				String xmlString = uri[1];
				// The body is inserted without escaping, so XMLString must already be well-formed
				// XML.
				String xml = "<Packet><Header><PHP>"+protocolID+"</PHP></Header><Body>"+xmlString+"</Body></Packet>";
 	        	StringEntity strEntity = new StringEntity(xml,"UTF-8");
 	        	strEntity.setContentType("text/xml");	
 	        	httpPost.setEntity(strEntity);
 	        	
 	        	response = httpclient.execute(httpPost);
 	        	if (response!=null)
	            {
	            	StatusLine statusLine = response.getStatusLine();
	            	
	            	if(statusLine.getStatusCode() == HttpStatus.SC_OK){
	            		Log.i("OEJavaDataDownloadManager","Comms post OK");
					} else {
	                    Log.e("OEJavaDataDownloadManager", "Comms post Error: " + statusLine.getStatusCode());
	                }
	            
	            }
		    } catch (IOException e) {
		        // An IOException is only printed. The finally block shuts down the connection
		        // manager on success and failure alike.
		        e.printStackTrace();
		    } finally {
		        // Frees the connection and the unread response
		        httpclient.getConnectionManager().shutdown();
		    }
		return responseString;
		}

	}
	
	public OEJavaDataDownloadManager(	String ExternalDataPath, 
										int DownloadableDataXMLResourceID,
										String DownloadableDataURL)
	{	
		mExternalDataPath = ExternalDataPath;
		mDownloadURL = DownloadableDataURL;
		// The XML is read here via OEJavaEngine.mAppContext, so that context must be set before
		// construction. A resource ID of 0 registers no packs.
		ReadDatapackInfo(DownloadableDataXMLResourceID);
	}
	
	/**
	 * Because slots are filled contiguously, the index of the first null slot equals the number of
	 * packs read.
	 */
	public int GetNumRegisteredDatapacks()
	{
		int i;
		for (i=0;i<NUM_DATAPACKS_MAX;i++)
		{
			if (mDataPack[i]==null)
				return i;
		}
		return NUM_DATAPACKS_MAX;
	}
	
    public void CommsPost(String URLString, String XMLString, String ProtocolID) {
    	// Returns at once; the POST runs in RequestTask's background method.
    	new RequestTask().execute(URLString,XMLString,ProtocolID);


    }
    
	/**
	 * Uses the cached mIsInstalled flags without rechecking the disk. It returns true when no pack
	 * is marked required.
	 */
	public boolean IsRequiredDataInstalled()
	{
		for (int i=0;i<NUM_DATAPACKS_MAX;i++)
		{
			if (mDataPack[i]!=null)
			{
				if (mDataPack[i].mIsRequired) // Required
				{
					if (!mDataPack[i].mIsInstalled)
					{
						return false;
					}
				}
			}
		}
		
		return true;
	}
	
	public boolean IsDatapackInstalled(int PackID)
	{
		// An out-of-range ID or empty slot gives false instead of throwing.
		if ((PackID>=0) && (PackID<NUM_DATAPACKS_MAX))
		{
			if (mDataPack[PackID]!=null)
			{
				return mDataPack[PackID].mIsInstalled;
			}
		}
		
		return false;
	}
	
	public void StartDatapackDownload(int PackID)
	{
		if ((PackID>=0) && (PackID<NUM_DATAPACKS_MAX))
		{
			if (mDataPack[PackID]!=null)
			{
				mDataPack[PackID].mIsInstalled = false;
				mDataPack[PackID].mFileDownloader = null;
				// The new downloader replaces any earlier one, so a late callback from the old
				// downloader fails GetSlotID and is ignored.
				mDataPack[PackID].mFileDownloader = new OEJavaFileDownloader(this,
						""+mDownloadURL+mDataPack[PackID].mFilename,
						""+mExternalDataPath+mDataPack[PackID].mFilename,
						mDataPack[PackID].mFileSize);
			}
		}
	}
	
	/**
	 * Returns a percentage from 0 to 100. While a downloader exists, the result is at least 0.1,
	 * so callers can tell a started download from an idle one. For example, 2,500,000 of
	 * 10,000,000 bytes gives 25.0, and 0 bytes gives 0.1. With no downloader, the result is 100 if
	 * installed and 0 otherwise.
	 */
	public float GetDatapackDownloadProgress(int PackID)
	{
		float Progress = 0.0f;

		if ((PackID>=0) && (PackID<NUM_DATAPACKS_MAX))
		{
			if (mDataPack[PackID]!=null)
			{
				if (mDataPack[PackID].mFileDownloader != null)
				{
					// We're already downloading
					try
					{
						int URLFileSize = mDataPack[PackID].mFileDownloader.GetURLFileSize();
						int BytesDownloaded = mDataPack[PackID].mFileDownloader.GetBytesDownloaded();
						if (URLFileSize>0)
							Progress = (BytesDownloaded/(float)URLFileSize)*100;
					}
					catch(Exception e)
					{
						// Exception could be thrown if error getting URL file size
						Progress = 100.0f;
					}
					if (Progress<0.1f)
						Progress = 0.1f;
				}
				else
				{
					if (mDataPack[PackID].mIsInstalled)
						Progress = 100.0f;
				}
			}
		}
		
		return Progress;
	}
	
	public void DeleteDatapack(int PackID)
	{
		if ((PackID>=0) && (PackID<NUM_DATAPACKS_MAX))
		{
			if (mDataPack[PackID]!=null)
			{
				mDataPack[PackID].Delete();
			}
		}
	}
	
	/**
	 * Returns the first slot whose name matches, or -1. PackName.equals is called, so a null
	 * PackName throws NullPointerException.
	 */
	public int GetDatapackID(String PackName)
	{
		int i;
		for (i=0;i<NUM_DATAPACKS_MAX;i++)
		{
			if (mDataPack[i]!=null)
			{
				if (PackName.equals(mDataPack[i].mName))
					return i;
			}
		}
		
		return -1;
	}

	public String GetDatapackName(int PackID)
	{
		if ((PackID>=0) && (PackID<NUM_DATAPACKS_MAX))
			if (mDataPack[PackID]!=null)
				return mDataPack[PackID].mName;
		
		// Unknown IDs give an empty string rather than null.
		return "";
	}

	public int GetDatapackFileSize(int PackID)
	{
		if ((PackID>=0) && (PackID<NUM_DATAPACKS_MAX))
			if (mDataPack[PackID]!=null)
				return mDataPack[PackID].mFileSize;
		
		return 0;
	}
	
	public boolean GetDatapackIsRequired(int PackID)
	{
		if ((PackID>=0) && (PackID<NUM_DATAPACKS_MAX))
			if (mDataPack[PackID]!=null)
				return mDataPack[PackID].mIsRequired;
		
		return false;
	}
	
	public String GetDatapackDescription(int PackID)
	{
		if ((PackID>=0) && (PackID<NUM_DATAPACKS_MAX))
			if (mDataPack[PackID]!=null)
				return mDataPack[PackID].mDescription;
		
		return "";
	}

	public String GetDatapackFileName(int PackID)
	{
		if ((PackID>=0) && (PackID<NUM_DATAPACKS_MAX))
			if (mDataPack[PackID]!=null)
				return mDataPack[PackID].mFilename;
		
		return "";
	}

	private static native void JNIDDLDownloadThreadFinished(int SlotNum, int ErrorCode);
	
	/**
	 * Matches by reference, not equality, so each downloader maps to at most the slot that still
	 * holds it.
	 */
	private int GetSlotID(OEJavaFileDownloader FileDownloader)
	{
		int i;
		for (i=0; i<NUM_DATAPACKS_MAX; i++)
		{
			if (mDataPack[i]!=null)
			{
				if (mDataPack[i].mFileDownloader==FileDownloader)
					return i;
			}
		}
		return -1;
	}
	
	/**
	 * Callback from OEJavaFileDownloader. The error is read before the slot's downloader is
	 * cleared. Then the installed flag is set from the file on disk, whatever the error code.
	 */
	public void DownloadFinished(OEJavaFileDownloader FileDownloader)
	{
		int SlotID = GetSlotID(FileDownloader);
		if (SlotID>=0)
		{
			OEJavaFileDownloader.Error ErrorCode = mDataPack[SlotID].mFileDownloader.GetError();
			
			if ((ErrorCode==OEJavaFileDownloader.Error.OE_FILEDOWNLOAD_ERROR_NONE) || 
				(ErrorCode==OEJavaFileDownloader.Error.OE_FILEDOWNLOAD_ERROR_CANNOT_CONNECT) ||
				(ErrorCode==OEJavaFileDownloader.Error.OE_FILEDOWNLOAD_ERROR_CONNECTION_TIMEOUT) ||
				(ErrorCode==OEJavaFileDownloader.Error.OE_FILEDOWNLOAD_ERROR_NO_DISK_SPACE))
			{
			}
			else if (ErrorCode==OEJavaFileDownloader.Error.OE_FILEDOWNLOAD_ERROR_INCORRECT_FILESIZE)
			{
				// incorrect filesize
			}
			mDataPack[SlotID].UpdateInstalledFlag();
			mDataPack[SlotID].mFileDownloader = null;
			// The native side receives the enum ordinal, so reordering Error's constants changes
			// the numbers it sees.
			JNIDDLDownloadThreadFinished(SlotID, ErrorCode.ordinal());
		}
	}
	
	private int ReadDatapackInfo(int DownloadableDataXMLResourceID)
	{
		int NumDatapacksRead = 0;
		try
		{
			if (DownloadableDataXMLResourceID!=0)
			{
				XmlPullParser XMLParser;
				XMLParser = OEJavaEngine.mAppContext.getResources().getXml(DownloadableDataXMLResourceID);
				int XMLEventType = XMLParser.getEventType();
				// Any exception, such as a non-numeric filesize or a ninth DownloadItem beyond the
				// array, ends reading. Packs already completed stay registered; a half-read one is
				// dropped.
				while (XMLEventType != XmlPullParser.END_DOCUMENT)
				{
					if (XMLEventType == XmlPullParser.START_TAG) // Could check namespace here if it matters
					{
						if (XMLParser.getName().equals("DownloadItem"))
						{
							// Each DownloadItem start tag fills the next slot, starting from
							// OEDataPack defaults. Unknown attributes are ignored, and only the
							// exact value "yes" marks a pack required.
							mDataPack[NumDatapacksRead] = new OEDataPack();
							for (int i=0;i<XMLParser.getAttributeCount();i++)
							{
								String AttributeName = XMLParser.getAttributeName(i);
								String AttributeValue = XMLParser.getAttributeValue(i);
								if (AttributeName.equals("name"))
								{
									mDataPack[NumDatapacksRead].mName = AttributeValue;
								}
								else if (AttributeName.equals("filename"))
								{
									mDataPack[NumDatapacksRead].mFilename = AttributeValue;
								}
								else if (AttributeName.equals("filesize"))
								{
									mDataPack[NumDatapacksRead].mFileSize = Integer.parseInt(AttributeValue);
								}
								else if (AttributeName.equals("required"))
								{
									if (AttributeValue.equals("yes"))
										mDataPack[NumDatapacksRead].mIsRequired = true;
								}
							}
						}
					}
					else if (XMLEventType == XmlPullParser.TEXT)
					{
						// Text events overwrite the current slot's description, so the last text
						// before the closing tag wins.
						mDataPack[NumDatapacksRead].mDescription = XMLParser.getText();
					}
					else if (XMLEventType == XmlPullParser.END_TAG)
					{
						if (XMLParser.getName().equals("DownloadItem"))
						{
							// Only the closing tag checks the file on disk and advances the count,
							// so an item is registered only once it is fully parsed.
							mDataPack[NumDatapacksRead].UpdateInstalledFlag();
							NumDatapacksRead ++;
						}
					}
					XMLEventType = XMLParser.next();
				}
			}
		}
		catch(Exception e)
		{
			// Clears the half-read slot. The bound check covers the case where all eight slots
			// were already complete.
			if (NumDatapacksRead < NUM_DATAPACKS_MAX)
				mDataPack[NumDatapacksRead] = null;
		}

		return NumDatapacksRead;
	}
}
