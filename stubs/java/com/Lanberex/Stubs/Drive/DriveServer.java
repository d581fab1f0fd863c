/*
 * Serves Drive v2 requests from in-memory maps on an ephemeral loopback port. Uploads use two
 * steps: a POST keeps the metadata under an upload ID, and a PUT to that ID stores the content.
 */
package com.Lanberex.Stubs.Drive;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/*
 * Stand-in for the Google Drive v2 server: a small in-memory replacement on 127.0.0.1 that keeps the
 * files it is given, for the calls DriveHandler makes (the two list queries, inserting a folder,
 * inserting a file with its content as the client uploads it (resumable), delete, download from the
 * file's downloadUrl). Start() returns the root URL to put in the oe.drive.url property.
 */
public class DriveServer implements HttpHandler
{
	private static final JsonFactory JSON = GsonFactory.getDefaultInstance();

	private final Map<String, File> mFiles = new LinkedHashMap<String, File>();
	private final Map<String, byte[]> mContents = new HashMap<String, byte[]>();
	private final Map<String, File> mUploads = new HashMap<String, File>();
	private HttpServer mServer = null;
	private int mNextID = 1;
	private int mRequests = 0;

	public String Start() throws IOException
	{
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", this);
		mServer.start();
		return Url();
	}

	public void Stop()
	{
		mServer.stop(0);
	}

	private String Url()
	{
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
	}

	/** Requests answered so far. */
	public synchronized int Requests()
	{
		return mRequests;
	}

	/** The files a list query q ("title='T' and trashed=false" or "'ID' in parents and trashed=false") finds. */
	public synchronized List<File> List(String q)
	{
		List<File> result = new ArrayList<File>();
		for (File file : mFiles.values())
		{
			if (q.equals("title='" + file.getTitle() + "' and trashed=false")
				|| (file.getParents() != null && q.equals("'" + file.getParents().get(0).getId() + "' in parents and trashed=false")))
				result.add(file);
		}
		return result;
	}

	public synchronized byte[] Content(String id)
	{
		return mContents.get(id);
	}

	private File Insert(File file, byte[] content)
	{
		String id = "" + mNextID++;
		file.setId(id);
		if (content != null)
		{
			mContents.put(id, content);
			file.setDownloadUrl(Url() + "download/" + id);
			file.setFileSize((long) content.length);
		}
		mFiles.put(id, file);
		return file;
	}

	private void Delete(String id)
	{
		mFiles.remove(id);
		mContents.remove(id);
		for (File child : List("'" + id + "' in parents and trashed=false"))
			Delete(child.getId());
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException
	{
		mRequests++;
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = new HashMap<String, String>();
		if (ex.getRequestURI().getRawQuery() != null)
		{
			for (String pair : ex.getRequestURI().getRawQuery().split("&"))
			{
				String[] kv = pair.split("=", 2);
				query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		InputStream in = ex.getRequestBody();
		// No Authorization header is checked, whereas Drive rejects requests that lack
		// credentials.
		if ("gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding")))
			in = new GZIPInputStream(in);
		byte[] body = in.readAllBytes();

		Object reply = null;
		int status = 200;
		if (path.equals("/drive/v2/files") && method.equals("GET"))
			reply = new FileList().setItems(List(query.get("q")));
		else if (path.equals("/drive/v2/files") && method.equals("POST"))
			reply = Insert(JSON.fromInputStream(new ByteArrayInputStream(body), File.class), null);
		else if (path.startsWith("/drive/v2/files/") && method.equals("DELETE") && mFiles.containsKey(path.substring(16)))
		{
			Delete(path.substring(16));
			status = 204;
		}
		else if (path.equals("/upload/drive/v2/files") && method.equals("POST"))
		{
			String uploadID = "" + mNextID++;
			mUploads.put(uploadID, JSON.fromInputStream(new ByteArrayInputStream(body), File.class));
			ex.getResponseHeaders().set("Location", Url() + "upload/drive/v2/files?uploadType=resumable&upload_id=" + uploadID);
		}
		else if (path.equals("/upload/drive/v2/files") && method.equals("PUT") && mUploads.containsKey(query.get("upload_id")))
			reply = Insert(mUploads.remove(query.get("upload_id")), body);
		else if (path.startsWith("/download/") && mContents.containsKey(path.substring(10)))
			reply = mContents.get(path.substring(10));
		else
			status = 404;

		byte[] out = reply == null ? null : reply instanceof byte[] ? (byte[]) reply : JSON.toByteArray(reply);
		ex.getResponseHeaders().set("Content-Type", reply instanceof byte[] ? "application/octet-stream" : "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, out == null ? -1 : out.length);
		if (out != null)
			ex.getResponseBody().write(out);
		ex.close();
	}
}
