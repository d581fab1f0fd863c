package com.Lanberex.OEJavaLib.Cloud;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.Lanberex.OEJavaLib.OEJavaEngine;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DriveHandler {
	class SaveTask extends TimerTask {
        public void run() {
            CreateFileInCloud();
        }
    }
	
	class LoadTask extends TimerTask {
        public void run() {
            DownloadFileFromCloud();
        }
    }
	
    private GoogleAccountCredential mCredential = null;                 // Credentials for Google account auth
    private com.google.api.services.drive.Drive mService = null;		// The drive service that can access the end user's Drive files and folders
    private boolean mSignedIn = false;                                  // Is end user signed in and ready to communicate with Google Drive?

    /**
     * Kept in step with mFileMIMETypes: index i of one list belongs with index i of the other, and
     * entries are always added and removed together.
     */
    private List<String> mFilePaths = new ArrayList<String>();          // Paths to files to be uploaded
    private List<String> mFileMIMETypes = new ArrayList<String>();      // MIME Types of files to be uploaded
    
    static final String FOLDER_NAME = "Transport Tycoon";
    /**
     * Static, so it is shared by every DriveHandler. It is set only by RetrieveAllFiles.
     */
    static String mDrivefolderID = "";
    private String mCreatedFolderID = "";                               // ID of folder created within end user's Drive account
	private List<File> mFilesOnDrive = new ArrayList<File>();		    // File metadata of files that exist in folder on end user's Drive account

    /**
     * Each Timer owns a single background thread for the whole life of this object. The tasks it
     * runs only start worker threads.
     */
    private Timer mSaveTimer = new Timer();                             // Used to delay saving of documents within a folder in cloud
    private Timer mLoadTimer = new Timer();                             // Used to delay loading of documents within a folder in cloud
    
	static final int REQUEST_ACCOUNT_PICKER         = 5001;
	static final int REQUEST_AUTHORIZATION_SAVE     = 5002;
	static final int REQUEST_AUTHORIZATION_RETRIEVE = 5003;

    private static boolean mCanDebugLog = false;                         // Set this to false when not debugging

    private DriveHandlerListener mListener = null;                      // DriveHandlerListener object to notify completion of operations
    /**
     * Set by LoadFromCloud and cleared by the first download step, so the listing is refreshed
     * once per load.
     */
    private boolean mUpdateFilesOnDownload = false;
    
    // ===========================================================
    // Methods
    // ===========================================================


    /**
     * Constructor.
     */
    public DriveHandler(DriveHandlerListener listener) {
    	mListener = listener;
    	// Starts with empty file lists.
    	Reset();
    }

    /**
     * Destructor.
     */
    public void Destroy()
    {
    }

    /**
     * Reset the list of files that will get uploaded or downloaded and their associated MIME types
     */
    public void Reset()
    {
        DebugLog("Reset");

        mFilePaths.clear();
        mFileMIMETypes.clear();
    }

    /**
     * Sign in to the user's Google Drive account via the calling activity.
     */
    public void SignIn(Activity a)
    {
        if (!IsSignedIn()) {
        	DebugLog("Sign in");
        	
            // Requests full Drive scope, because the code deletes and creates folders as well as
            // reading files.
            Collection<String> scope = Arrays.asList(new String[]{DriveScopes.DRIVE});
            mCredential = GoogleAccountCredential.usingOAuth2(a, scope);
            a.startActivityForResult(mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);

        }
    }

    /**
     * Sign out of the the user's Google Drive account via the calling activity.
     */
    public void SignOut(Activity a)
    {
    	DebugLog("Sign out");
        
    	// Clears only the local session. Queued file paths are kept until Reset.
    	mCredential = null;
        mService = null;
        mSignedIn = false;

        if (mListener != null) mListener.OnDidSignOut();
    }
    
    /**
     * Callback from activityResult.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        DebugLog("onActivityResult " + requestCode + " " + resultCode);
    	
        // Authorization Result
        if (requestCode == REQUEST_ACCOUNT_PICKER) {
            // Sign-in needs RESULT_OK, an intent with extras, and an account name. Any other
            // result reports OnDidSignInFail.
            if ((resultCode == Activity.RESULT_OK) && (data != null) && (data.getExtras() != null)) {
                String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                if (accountName != null) {
                	DebugLog("Signed in");
                    // mCredential is the one created in SignIn, so this result is only valid after
                    // SignIn has run.
                    mCredential.setSelectedAccountName(accountName);

                    mService = GetDriveService(mCredential);
                    mSignedIn = true;

                    // The listing runs on its own thread, so OnDidSignIn fires before
                    // mFilesOnDrive and the folder ID are filled in.
                    GetFilesFromDriveAccount();

                    if (mListener != null) mListener.OnDidSignIn();
                    
                    return;
                }
            }

            if (mListener != null) mListener.OnDidSignInFail();
        }
        else if (requestCode == REQUEST_AUTHORIZATION_RETRIEVE) {
            if (resultCode == Activity.RESULT_OK) {
            	GetFilesFromDriveAccount();
            }
            else {
                // If authorization is declined, the account picker is shown again instead of
                // reporting a failure.
                if (OEJavaEngine.MainOEActivity != null) OEJavaEngine.MainOEActivity.startActivityForResult(mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
            }
        }
        else if (requestCode == REQUEST_AUTHORIZATION_SAVE) {
            if (resultCode == Activity.RESULT_OK) {
            	SaveToCloud();
            }
            else {
                if (OEJavaEngine.MainOEActivity != null) OEJavaEngine.MainOEActivity.startActivityForResult(mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
            }
        }
    }

    private Drive GetDriveService(GoogleAccountCredential credential) {
        // Builds a service bound to the selected account. It is rebuilt on each successful
        // sign-in.
        // The root URL is the setting oe.drive.url, by default Google's.
        return new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential).setRootUrl(System.getProperty("oe.drive.url", Drive.DEFAULT_ROOT_URL)).build();
    }

    /**
     * Returns the state of the user's Google Drive account
     */
    public boolean IsSignedIn() {
        return mSignedIn;
    }

    /**
     * Add a file that will be involved in save/load operation 
     */
    public void AddDocumentInfo(String path, String MIMEType) 
    {
        if (IsSignedIn()) {
        	DebugLog("AddDocumentInfo " + path + " " + MIMEType);
            
	        // Duplicate paths are ignored, and the MIME type from the first add is kept. Calls
	        // made while signed out are dropped.
	        for (int i=0; i<mFilePaths.size(); i++) {
	            if (path.equals(mFilePaths.get(i))) {
	                return;
	            }
	        }
	
	        mFilePaths.add(path);
	        mFileMIMETypes.add(MIMEType);
        }
    }

    /**
     * Save all documents to user's Google Drive account
     */
    public void SaveToCloud() 
    {
    	if (!IsSignedIn()) return;
    	// With nothing queued, this returns without any listener callback, including
    	// OnWillStartUpload.
    	if (mFilePaths.size() == 0) return;

        DebugLog("SaveToCloud");
        
        // Every path after this point ends in OnDidFinishUpload or in an authorization request.
        if (mListener != null) mListener.OnWillStartUpload();
        
        // No network connection?
        if (!isNetworkAvailable()) {
            { if (mListener != null) mListener.OnNoNetworkConnection(); }
            
            { if (mListener != null) mListener.OnDidFinishUpload(); }
            
            return;
        }

        CreateFolderInCloud();
    }

    /**
     * Load all documents from user's Google Drive account
     */
    public void LoadFromCloud() 
    {
    	if (!IsSignedIn()) return;
    	// With nothing queued, this returns without any listener callback.
    	if (mFilePaths.size() == 0) return;
    	
    	DebugLog("LoadFromCloud");

        if (mListener != null) mListener.OnWillStartDownload();
        
    	DebugLog("File count = " + mFilesOnDrive.size());
    	
        // No network connection?
        if (!isNetworkAvailable()) {
            { if (mListener != null) mListener.OnNoNetworkConnection(); }
            
            { if (mListener != null) mListener.OnDidFinishDownload(); }
            
            return;
        }
        
    	// Check if there's a folder on Drive
    	String folderID = GetFolderIDOnDrive();
        DebugLog("folderID=" + folderID);
        
    	// The folder ID comes from the last listing, done at sign-in or by an earlier save or
    	// load. This check does not query the Drive.
    	if (folderID.equals("")) {
    		DebugLog("No folder");
    		
    		if (mListener != null) {
    			mListener.OnDidFindNoFiles();
                mListener.OnDidFinishDownload();
    		}
    		
    		return;
    	}

        mUpdateFilesOnDownload = true;

    	DownloadFileFromCloud();
    }

    /**
     * Get all files in the Drive account 
     */
    public void GetFilesFromDriveAccount() 
    {
    	DebugLog("GetFilesFromDriveAccount");

        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    // The whole list is replaced, not merged. After an IOException the previous
                    // list stays in place.
                    mFilesOnDrive = RetrieveAllFiles(mService);

                    for (int i=0; i<mFilesOnDrive.size(); i++) {
                        File file = mFilesOnDrive.get(i);
                        if (file != null) DebugLog("File= " + file.getTitle());
                    }
                } catch (UserRecoverableAuthIOException e) {
                    DebugLog("RetrieveAllFiles UserRecoverableAuthIOException exception!");
                    // Starts the authorization screen; its result arrives in onActivityResult and
                    // triggers another listing.
                    if (OEJavaEngine.MainOEActivity != null) OEJavaEngine.MainOEActivity.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION_RETRIEVE);
                } catch (IOException e) {
                	DebugLog("RetrieveAllFiles IOException exception!");
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    /**
     * Get the ID of the folder that resides within the end user's Google Drive account
     */
    public String GetFolderIDOnDrive()
    {
    	// Holds the value set by the last RetrieveAllFiles call, which is empty when no folder was
    	// found.
    	return mDrivefolderID;
    }

    /**
     * Get the ID of a document within user's Google Drive account
     */
    public String GetFileIDOnDrive(String name, String mime)
    {
    	File file = GetFileOnDrive(name, mime);
    	if (file != null) return file.getId();
    	
		return "";
    }

    /**
     * Checks if a document exists within the user's Google Drive account
     */
    public File GetFileOnDrive(String name, String mime)
    {
        // A linear scan of the last listing. The first entry matching both title and MIME type
        // wins.
        for (int i=0; i<mFilesOnDrive.size(); i++) {
        	File file = mFilesOnDrive.get(i);
        	if (file != null) {
                if (file.getTitle() != null && file.getTitle().equals(name)) {
                    if (file.getMimeType() != null && file.getMimeType().equals(mime)) {
                        return file;
                    }
                }
        	}
        }
        
    	return null;
    }

    /**
     * Creates a folder within the end user's Google Drive account
     */
    public void CreateFolderInCloud() 
    {
    	// Runs on a background thread
        Thread t = new Thread(new Runnable() {
            public void run() {
        	
		        try {
		            // Refreshes the list so that GetFolderIDOnDrive reflects the Drive now.
		            // Without it the old folder would be kept beside a new one, so after any
		            // failure the save stops here.
		            mFilesOnDrive = RetrieveAllFiles(mService);
                    
		            for (int i=0; i<mFilesOnDrive.size(); i++) {
		            	File file = mFilesOnDrive.get(i);
		            	if (file != null) DebugLog("File= " + file.getTitle());
		            }
		        } catch (UserRecoverableAuthIOException e) {
		        	DebugLog("Failed to list files. Signing in.");
		            if (OEJavaEngine.MainOEActivity != null) OEJavaEngine.MainOEActivity.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION_SAVE);
		            return;
		        } catch (IOException e) {
                    DebugLog("RetrieveAllFiles exception!");
		            e.printStackTrace();

	    			if (mListener != null) {
	    				if (!isNetworkAvailable()) {
		                	mListener.OnNoNetworkConnection();
	    				} else {
	    					mListener.OnDidUploadFail();
	    				}
		                
		                mListener.OnDidFinishUpload();
	    			}
	    			return;
		        }

	            try {
		            DebugLog("Uploading folder");
		
		            File folderBody = new File();
		            folderBody.setTitle(FOLDER_NAME);
		            folderBody.setMimeType("application/vnd.google-apps.folder");
		
		            // Ensure that the older folder is gone
		            String driveFolderID = GetFolderIDOnDrive();
                    DebugLog("driveFolderID= " + driveFolderID);
		            
		            // Each save replaces the whole folder. The old folder and its contents are
		            // deleted before a new one is created. If the delete throws, the insert is
		            // never reached and the IOException handler reports the failure.
		            if (driveFolderID.length() > 0) {
        		        DeleteFile(mService, driveFolderID);
        		    }
		            
		            // No parent is set, so the folder is created at the root of the Drive.
		            File folder = mService.files().insert(folderBody).execute();
		            if (folder != null) {
		            	mCreatedFolderID = folder.getId();
		            	
		            	// Save the documents one after another
	    				mSaveTimer.schedule(new SaveTask(), 100);
		            } else {
		                DebugLog("Folder upload error");
		                
		    			if (mListener != null) {
		    				if (!isNetworkAvailable()) {
			                	mListener.OnNoNetworkConnection();
		    				} else {
		    					mListener.OnDidUploadFail();
		    				}
		    				
			                mListener.OnDidFinishUpload();
		    			}
		            }
		        } catch (UserRecoverableAuthIOException e) {
		        	DebugLog("Failed to upload folder. Signing in.");
		            if (OEJavaEngine.MainOEActivity != null) OEJavaEngine.MainOEActivity.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION_SAVE);
		        } catch (IOException e) {
		        	DebugLog("Folder upload exception");
		            e.printStackTrace();

	    			if (mListener != null) {
	    				if (!isNetworkAvailable()) {
		                	mListener.OnNoNetworkConnection();
	    				} else {
	    					mListener.OnDidUploadFail();
	    				}
		                
		                mListener.OnDidFinishUpload();
	    			}
		        }
        	
            }
        });
        t.start();
    }
    
    /**
     * Upload a file to end user's Google Drive account
     */
    public void CreateFileInCloud() 
    {
    	// Runs on a background thread
        Thread t = new Thread(new Runnable() {
            public void run() {
        	
		        try {
		            // Files are handled from the end of the list: with paths [a, b, c], the
		            // uploads run c, then b, then a. Each step removes the entry it handled, so
		            // the list shrinks by one per step and the chain ends when it is empty.
		            int index = mFilePaths.size()-1;
		            String path = mFilePaths.get(index);
		            String mime = mFileMIMETypes.get(index); 
		        
		        	DebugLog("Uploading " + path + " " + mime);
                    
		            Uri uri = Uri.fromFile(new java.io.File(path));
		            java.io.File f = new java.io.File(uri.getPath());
		            
		            // The description is empty and the parent is the folder just created in
		            // CreateFolderInCloud.
		            File insertedfile = InsertFile(mService, f.getName(), "", mCreatedFolderID, mime, uri.getPath());
		            if (insertedfile != null) {
			            DebugLog("Uploaded");
			            
		    			if (mListener != null) mListener.OnDidUploadFile();
		            } else {
		            	DebugLog("Upload error");
		            	
		    			if (mListener != null) {
		    				if (!isNetworkAvailable()) {
			                	mListener.OnNoNetworkConnection();
		    				} else {
		    					mListener.OnDidUploadFail();
		    				}
		    			}
		            }

	            	DebugLog("Moving to next in list");
	            	
	            	// The entry is removed even when InsertFile returned null, so that file is not
	            	// tried again. After an exception the entry stays queued and the chain stops.
	            	mFilePaths.remove(index);
	            	mFileMIMETypes.remove(index);
	            	
	            	// Save next document
	            	if (mFilePaths.size() > 0) {
	    				// Each upload runs on its own thread started from a 100 ms timer task.
	    				// Only one step is in flight at a time because the next step is scheduled
	    				// only after the current one finishes.
	    				mSaveTimer.schedule(new SaveTask(), 100);
	            	} else {
	            		DebugLog("All uploaded");
	            		
		    			if (mListener != null) mListener.OnDidFinishUpload();
	            	}
		        } catch (UserRecoverableAuthIOException e) {
		        	DebugLog("Failed to upload file. Signing in.");
		            if (OEJavaEngine.MainOEActivity != null) OEJavaEngine.MainOEActivity.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION_SAVE);
		        } catch (IOException e) {
		        	DebugLog("Upload exception");
		            e.printStackTrace();

	                if (mListener != null) {
	    				if (!isNetworkAvailable()) {
		                	mListener.OnNoNetworkConnection();
	    				} else {
	    					mListener.OnDidUploadFail();
	    				}
		                
		                mListener.OnDidFinishUpload();
	                }
		        }
		        
            }
        });
        t.start();
    }

    /**
     * Download a file from the end user's Google Drive account
     */
    private void DownloadFileFromCloud() 
    {
    	// Runs on a background thread
        Thread t = new Thread(new Runnable() {
            public void run() {
        	
        		// Set only by LoadFromCloud, so the Drive listing is refreshed once per load
        		// rather than once per file in the chain.
        		if (mUpdateFilesOnDownload) {
        			mUpdateFilesOnDownload = false;

        	        try {
        	            mFilesOnDrive = RetrieveAllFiles(mService);

        	            for (int i=0; i<mFilesOnDrive.size(); i++) {
        	              File file = mFilesOnDrive.get(i);
        	              if (file != null) DebugLog("File= " + file.getTitle());
        	            }
        	        } catch (UserRecoverableAuthIOException e) {
        	        	DebugLog("Failed to list files. Signing in.");
        	            if (OEJavaEngine.MainOEActivity != null) OEJavaEngine.MainOEActivity.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION_RETRIEVE);
        	            return;
        	        } catch (IOException e) {
        	        	DebugLog("RetrieveAllFiles exception!");
        	            e.printStackTrace();

        	            // A stale listing would skip files, so the load stops here
        	            if (mListener != null) {
        	                if (!isNetworkAvailable()) {
        	                    mListener.OnNoNetworkConnection();
        	                } else {
        	                    mListener.OnDidDownloadFail();
        	                }

        	                mListener.OnDidFinishDownload();
        	            }
        	            return;
        	        }
        		}
        	
		        try {
		        	int index = mFilePaths.size()-1;
		            String path = mFilePaths.get(index);
		            String mime = mFileMIMETypes.get(index);
		            
		            Uri uri = Uri.fromFile(new java.io.File(path));
		            java.io.File f = new java.io.File(uri.getPath());
		            
		            // A Drive file matches when its title equals the local file's name, without
		            // the directory, and its MIME type equals the queued type. For example, a path
		            // ending in save1.dat matches the title save1.dat.
		            File downloadedFile = GetFileOnDrive(f.getName(), mime);
		            // A file with no match on Drive gets no callback; the chain just moves on to
		            // the next entry.
		            if (downloadedFile != null) {
		            
		            	DebugLog("Dowloading " + path + " " + mime);
		            	
		            	InputStream in = null;
		            	OutputStream out = null;
		            	
		            	try{
				            in = DownloadFile(mService, downloadedFile);
				            if (in != null) {
				            	java.io.File saveFile = new java.io.File(uri.getPath());
				            	java.io.File partFile = new java.io.File(uri.getPath() + ".part");

				            	// Replaces the local file at the same path it was queued under. The
				            	// download goes to a file beside it, moved over it only once complete,
				            	// so a failed read keeps the local data.
				            	out = new FileOutputStream(partFile);

				            	byte[] buf = new byte[1024];
				            	int len;
				            	// Copies in chunks of up to 1024 bytes until read returns -1 at
				            	// end of stream.
				            	while((len=in.read(buf)) != -1){
				            		out.write(buf, 0, len);
				            	}
				            	out.close();
				            	if (!partFile.renameTo(saveFile)) throw new IOException("Cannot replace " + saveFile);
				            	
			            		DebugLog("Downloaded file");
			            		
				                if (mListener != null) mListener.OnDidDownloadFile();
				            } else {
				            	DebugLog("Can't find file on drive");
				            	
				                if (mListener != null) {
			        				if (!isNetworkAvailable()) {
				                    	mListener.OnNoNetworkConnection();
			        				} else {
			        					mListener.OnDidDownloadFail();
			        				}
				                }
				            }
		            	} finally {
		        			DebugLog("Closing streams");
		        			
	            			if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
	                        }

		    				if(out != null){
		    					try {
                                    out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
		                    }
		        		}
		            }
		            
	            	DebugLog("Moving to next in list");
	            	
	            	mFilePaths.remove(index);
	            	mFileMIMETypes.remove(index);
	            	
	            	// Load next document
	            	if (mFilePaths.size() > 0) {
	    				// Same pattern as uploads: one download per 100 ms timer task, with the
	    				// next one scheduled only after the current one finishes.
	    				mLoadTimer.schedule(new LoadTask(), 100);
	            	} else {
	            		DebugLog("All downloaded");
	            		
		                if (mListener != null) mListener.OnDidFinishDownload();
	            	}
		        } catch (UserRecoverableAuthIOException e) {
		        	DebugLog("Failed to download file. Signing in.");
		            if (OEJavaEngine.MainOEActivity != null) OEJavaEngine.MainOEActivity.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION_RETRIEVE);
		        } catch (IOException e) {
		        	DebugLog("Download exception");
		            e.printStackTrace();

	                if (mListener != null) {
	    				if (!isNetworkAvailable()) {
		                    mListener.OnNoNetworkConnection();
	    				} else {
	    					mListener.OnDidDownloadFail();
	    				}
	    				
	    				mListener.OnDidFinishDownload();
	                }
		        }

            }
        });
        t.start();
    }

    /**
     * Retrieve a list of File resources.
     *
     * @param service Drive API service instance.
     * @return List of File resources.
     */
    private static List<File> RetrieveAllFiles(com.google.api.services.drive.Drive service) throws IOException, UserRecoverableAuthIOException, SecurityException
    {
    	DebugLog("RetrieveAllFiles");

        List<File> result = new ArrayList<File>();
        // Matches by title alone, anywhere in the Drive. On each page that has matches,
        // foundFolder is overwritten with that page's first item, so the folder from the last
        // non-empty page is the one used.
        Drive.Files.List request = service.files().list().setQ("title='" + FOLDER_NAME + "' and trashed=false");
        File foundFolder = null;
        // Cleared before the request runs, so it stays empty when no folder is found or when the
        // listing throws.
        mDrivefolderID = "";
        
        do {
            try {
                FileList files = request.execute();
                DebugLog("found folder");
                
                List<File> items = files.getItems();
                if (items != null && items.size() > 0) {
                	foundFolder = items.get(0);
                }
                
                request.setPageToken(files.getNextPageToken());
            } catch (UserRecoverableAuthIOException e) {
            	DebugLog("An occurred: " + e);
                request.setPageToken(null);
                
                throw e;
            } catch (SecurityException e) {
            	DebugLog("An occurred: " + e);
                request.setPageToken(null);
                
                throw e;
            } catch (IOException e) {
            	DebugLog("An IOException occurred: " + e);
            	request.setPageToken(null);
                
                throw e;
            }
        } while (request.getPageToken() != null && request.getPageToken().length() > 0);

        if (foundFolder != null) {
            mDrivefolderID = foundFolder.getId();
            
            // Lists only direct, untrashed children of the folder. Nested folders are not
            // searched.
            request = service.files().list().setQ("'" + mDrivefolderID + "' in parents and trashed=false");

            do {
                try {
                    FileList files = request.execute();
                    result.addAll(files.getItems());
                    request.setPageToken(files.getNextPageToken());
                } catch (UserRecoverableAuthIOException e) {
                	DebugLog("An occurred: " + e);
                    request.setPageToken(null);

                    throw e;
                } catch (SecurityException e) {
                	DebugLog("An occurred: " + e);
                    request.setPageToken(null);

                    throw e;
                } catch (IOException e) {
                	DebugLog("An IOException occurred: " + e);
                	request.setPageToken(null);

                    throw e;
                }
            } while (request.getPageToken() != null && request.getPageToken().length() > 0);
        } 
        
        return result;
    }
    
    /**
     * Permanently delete a file, skipping the trash.
     *
     * @param service Drive API service instance.
     * @param fileId ID of the file to delete.
     */
    private static void DeleteFile(com.google.api.services.drive.Drive service, String fileId) throws IOException {
        try {
        	service.files().delete(fileId).execute();
        } catch (IOException e) {
        	DebugLog("DeleteFile exception!");
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Insert new file.
     *
     * @param service Drive API service instance.
     * @param title Title of the file to insert, including the extension.
     * @param description Description of the file to insert.
     * @param parentId Optional parent folder's ID.
     * @param mimeType MIME type of the file to insert.
     * @param filepath Filepath of the file to insert.
     * @return Inserted file metadata.
     */
    private static File InsertFile(com.google.api.services.drive.Drive service, String title, String description, String parentId, String mimeType, String filepath) throws IOException {
        // File's metadata.
        File body = new File();
        body.setTitle(title);
        body.setDescription(description);
        body.setMimeType(mimeType);

        // Set the parent folder.
        if (parentId != null && parentId.length() > 0) {
            body.setParents(Arrays.asList(new ParentReference().setId(parentId)));
        }

        // File's content.
        java.io.File fileContent = new java.io.File(filepath);
        FileContent mediaContent = new FileContent(mimeType, fileContent);
        try {
            return service.files().insert(body, mediaContent).execute();
        } catch (IOException e) {
            System.out.println("An error occured: " + e);
            throw e;
        }
    }

  
    /**
     * Download a file's content.
     *
     * @param service Drive API service instance.
     * @param file Drive File instance.
     * @return InputStream containing the file's content, or {@code null} if the file has no download URL.
     */
    private static InputStream DownloadFile(com.google.api.services.drive.Drive service, File file) throws IOException {
        // Returns null when the file has no download URL. The caller then reports a failure or no
        // network.
        if (file.getDownloadUrl() != null && file.getDownloadUrl().length() > 0) {
        	try {
	            // Uses the service's request factory, so the request carries the same credential
	            // as the other Drive calls.
	            HttpResponse resp = service.getRequestFactory().buildGetRequest(new GenericUrl(file.getDownloadUrl())).execute();
                return resp.getContent();
            } catch (IOException e) {
            	DebugLog("DownloadFile exception!");
                e.printStackTrace();
                throw e;
            }
        } else {
            // The file doesn't have any content stored on Drive.
            return null;
        }
    }

    public boolean isNetworkAvailable() {
        // Depends on OEJavaEngine.mAppContext being set before any save or load.
        ConnectivityManager cm = (ConnectivityManager) OEJavaEngine.mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // If no network is available networkInfo will be null, otherwise check if we are connected
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // Verify we are connected to the network
        return (networkInfo != null && networkInfo.isConnected());
    }

    public static void DebugLog(String str)
    {
    	// Logs only when mCanDebugLog is true; otherwise every DebugLog call does nothing.
    	if (mCanDebugLog) Log.v("DriveHandler", str);
    }


	// Callback interface for notifying of any event updates
	public interface DriveHandlerListener {
		// The account has been signed in
		void OnDidSignIn();
		
		// The account has failed to be signed in
		void OnDidSignInFail();
		
		// The account has been signed out
		void OnDidSignOut();
		
		// The DriveHandler did not find any files to download
		void OnDidFindNoFiles();
		
		// Upload to Drive started
		void OnWillStartUpload();
		
		// Upload to Drive finished
		void OnDidFinishUpload();
		
		// A file was uploaded to Drive
		void OnDidUploadFile();
		
		// Upload to Drive failed
		void OnDidUploadFail();
		
		// Download from Drive started
		void OnWillStartDownload();
		
		// Download from Drive finished
		void OnDidFinishDownload();

		// A file was downloaded from Drive
		void OnDidDownloadFile();
		
		// Download from Drive failed
		void OnDidDownloadFail();
		
		// No network connection detected
		void OnNoNetworkConnection();
	}

}
