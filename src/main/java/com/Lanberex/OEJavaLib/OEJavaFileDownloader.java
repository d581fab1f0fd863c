package com.Lanberex.OEJavaLib;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL to one file on its own HandlerThread. The work starts inside the constructor,
 * and the callback runs on that download thread, not on the caller's thread.
 */
public class OEJavaFileDownloader {
   public static interface OEFileDownloadCB  { 
       public void DownloadFinished(OEJavaFileDownloader downloader);
   }

   public static enum Error {                                    
       OE_FILEDOWNLOAD_ERROR_NONE,
       OE_FILEDOWNLOAD_ERROR_CANNOT_CONNECT,
       OE_FILEDOWNLOAD_ERROR_CONNECTION_TIMEOUT,
       OE_FILEDOWNLOAD_ERROR_NO_DISK_SPACE,
       OE_FILEDOWNLOAD_ERROR_INCORRECT_FILESIZE
   }                    
   
   /**
    * The fields are set before the thread is created because the handler reads them. An
    * ExpectedFileSize below zero skips the size check.
    */
   public OEJavaFileDownloader(OEFileDownloadCB CBObject, String URL, String Filename, int ExpectedFileSize) {
       mCallbackObj = CBObject;
       mURL = URL;
       mFilename = Filename;
       mError = Error.OE_FILEDOWNLOAD_ERROR_NONE;
       mExpectedFileSize = ExpectedFileSize;
       
       CreateDownloadThread();
       StartFileDownload();
   }
   
   public OEJavaFileDownloader(OEFileDownloadCB CBObject, String URL, String Filename) {
       this(CBObject, URL, Filename, -1);
   }
   
   private void CreateDownloadThread() {
       HandlerThread DownloadThread = new HandlerThread("FileDownloadThread", 1);
       DownloadThread.start();
       // getLooper blocks until the new thread has prepared its looper, so the handler is bound
       // before the start message is sent.
       mDownloadThreadHandler = new DownloadThreadHandler(DownloadThread.getLooper());
   }
   
   private void StartFileDownload() {
       // The message carries no data. Receiving any message runs exactly one download.
       Message msg = mDownloadThreadHandler.obtainMessage();
       mDownloadThreadHandler.sendMessage(msg);
   }
   
   private final class DownloadThreadHandler extends Handler {        
       public DownloadThreadHandler(Looper looper){
           super(looper);
       }
       
       @Override
       public void handleMessage(Message msg) {
           downloadFile(mURL, mFilename);
           // The looper is quit after the first message, so each instance downloads at most once.
           // The callback still runs afterwards on this thread.
           getLooper().quit();
           SendEventFileDownloadFinished();
       }
   }
   
   /**
    * fileName must contain '/'. Without one, substring(0, -1) throws on the download thread before
    * any error code is set.
    */
   private void downloadFile(String fileURL, String fileName) {
       long BytesAvailable;
       String DirectoryName;
       File DestDir;
       
 
       //determine where to be saving the downloaded file
       DirectoryName = fileName.substring(0, fileName.lastIndexOf("/"));
       
       // Just in case, ensure destination directory exists (StatFs throws for a missing one)
       DestDir = new File(DirectoryName);
       if (DestDir.exists() == false || DestDir.isDirectory() == false) {
           DestDir.mkdirs();    
       }
       
       // see if we have enough disk space for the file
       StatFs FileSystemStats = new StatFs(DirectoryName);
       // Both factors are widened to long before multiplying. For example, 1,000,000 blocks of
       // 4096 bytes is 4,096,000,000, which exceeds int range.
       BytesAvailable = (long)FileSystemStats.getAvailableBlocks() * (long)FileSystemStats.getBlockSize();
       
       // connect to the server         
       HttpURLConnection HttpConn;
       try {
         HttpConn = (HttpURLConnection) new URL(fileURL).openConnection();
         // A stalled server ends the download as a timeout instead of blocking this thread forever
         HttpConn.setConnectTimeout(10000);
         HttpConn.setReadTimeout(10000);
         HttpConn.setRequestMethod("GET");
         HttpConn.connect();
      } catch (Exception e) {
         // Returning here means no output file has been opened, so an existing file at fileName is
         // left untouched.
         mError = Error.OE_FILEDOWNLOAD_ERROR_CANNOT_CONNECT;
         return;
      }
      
      FileOutputStream OutStream = null;
       
      try {
          // An error status has no file to save, so an existing file is not opened and truncated
          if (HttpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
              throw new IOException("HTTP " + HttpConn.getResponseCode());
          // get the size of the file at that URL
          mFileSize = HttpConn.getContentLength();
          // see if we have enough room to store it
          if (BytesAvailable > mFileSize) {
              // make sure the size of file on the server is what we expected
              if (mExpectedFileSize < 0 || mFileSize == mExpectedFileSize) {
                // will store in the output stream as we go through it
                OutStream = new FileOutputStream(new File(fileName));
              } else {
                  // getContentLength gives -1 when the server sends no length. With an expected
                  // size set, an unknown or zero length is reported as CANNOT_CONNECT rather than
                  // INCORRECT_FILESIZE.
                  if (mFileSize > 0) {
                      mError = Error.OE_FILEDOWNLOAD_ERROR_INCORRECT_FILESIZE;
                  } else {
                      mError = Error.OE_FILEDOWNLOAD_ERROR_CANNOT_CONNECT;
                  }  
              }
          } else {
            // The comparison is strict, so free space exactly equal to the file size counts as no
            // space.
            mError = Error.OE_FILEDOWNLOAD_ERROR_NO_DISK_SPACE;
          }  
      } catch (Exception e) {
          // An error status and failures while reading the length or opening the output file are
          // reported as a timeout.
          mError = Error.OE_FILEDOWNLOAD_ERROR_CONNECTION_TIMEOUT;
      }
      
      if (OutStream != null) {
          // we have a good connection.
          try {     
              InputStream in = HttpConn.getInputStream();
              byte[] buffer = new byte[1024];
              int len = 0;
              // read returns -1 at end of stream, and a 0 also ends the loop.
              while ((len = in.read(buffer)) > 0) {
                  OutStream.write(buffer,0, len);
                  mBytesDownloaded += len;
              }
              // A stream that ends before the advertised length is a failed transfer
              if (mFileSize >= 0 && mBytesDownloaded != mFileSize) {
                  mError = Error.OE_FILEDOWNLOAD_ERROR_CONNECTION_TIMEOUT;
              }
          } catch (Exception e) { 
              mError = Error.OE_FILEDOWNLOAD_ERROR_CONNECTION_TIMEOUT;
          } finally {
              if (HttpConn != null) {
                  HttpConn.disconnect();
              }
              if (OutStream != null) {
                  try {
                      OutStream.close();
                  } catch (IOException e) {
                  }
              }
          }
      } else {
          if (HttpConn != null) {
              HttpConn.disconnect();                  
          }
          if (OutStream != null) {
              try {
              OutStream.close();
              } catch (IOException e) {
              }
          }
      }
   }
   
   private void SendEventFileDownloadFinished() {
       if (mCallbackObj != null) {
           mCallbackObj.DownloadFinished(this); 
       }
   }
   
   public Error GetError() {
       return mError;
   }
   
   /**
    * Holds -1 when the server sent no length, and 0 if connecting failed or the server answered
    * an error status.
    */
   public int GetURLFileSize() {
       return mFileSize;
   }
   
   public int GetExpectedFileSize() {
       return mExpectedFileSize;
   }
   
   public int GetBytesDownloaded() {
       return mBytesDownloaded;
   }
   
   
   
   private OEFileDownloadCB mCallbackObj;
   private String mURL;
   private String mFilename;
   private DownloadThreadHandler mDownloadThreadHandler;
   private Error mError;
   private int mBytesDownloaded = 0;
   private int mFileSize = 0;
   private int mExpectedFileSize = -1;
}
