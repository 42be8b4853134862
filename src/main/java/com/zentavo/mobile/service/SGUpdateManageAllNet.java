/*
 * Downloads a URL to a local file on a background thread and reports progress by posting Message
 * objects to an SGUpdateHandler. It resumes from an existing partial file unless a restart is
 * asked for. startDownload picks a task id, registers the worker thread and returns the id. The
 * worker builds the connection, follows at most one 301/302 hop and streams the body into a
 * RandomAccessFile. Per-task records (connection, thread, headers, final path, total size) live in
 * static maps keyed by task id and shared by all instances; clearDownload drops a task's thread
 * and connection entries.
 */
package com.zentavo.mobile.service;

import android.content.Context;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;

import com.zentavo.mobile.log.SGLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class SGUpdateManageAllNet 
{ 
	/**
	 * Static, so the task ids and their records are visible to every instance; the worker threads
	 * and the caller's thread read and write these maps at the same time.
	 */
	private static Map<Integer, HttpURLConnection> mConnectionMap = null;
	private static Map<Integer, String> mFilePath = null;
	private static Map<Integer, Long> mDownloadFilesSizeMap = null; 
	private static Map<Integer, Thread> mThreadMap = null;
	private static Map<Integer, HashMap<String, Object>> mHttpHeaderMap = null;
	private static Map<Integer, Map<String, List<String>>> mHeaderFieldsMap = null;
	/**
	 * Milliseconds to sleep before each progress message, where 0 means no pause; the sleep runs
	 * on the download thread, so a nonzero value also slows the transfer.
	 */
	private static long mIntervalTime = 0;
	private static boolean isAddHeadFieldsMap = false;
	/**
	 * Scale for progress values: with 100, a task that has written 512000 of 1024000 bytes reports
	 * 50. It is static, so setPercent changes it for every task.
	 */
	private static int PERCENT = 100;
	private static final int TIME_OUT = 30 * 1000;
	
	/**
	 * Each map is wrapped with Collections.synchronizedMap so that single get, put and remove
	 * calls from different threads don't corrupt it.
	 */
	static 
	{	
		if(mConnectionMap == null)
		{
			mConnectionMap = Collections.synchronizedMap(new HashMap<Integer, HttpURLConnection>());			
		}		
		if(mFilePath == null)
		{
			mFilePath = Collections.synchronizedMap(new HashMap<Integer, String>());			
		}		
		if(mDownloadFilesSizeMap == null) 
		{
			mDownloadFilesSizeMap = Collections.synchronizedMap(new HashMap<Integer, Long>());
		}
		if(mThreadMap == null)
		{
			mThreadMap = Collections.synchronizedMap(new HashMap<Integer, Thread>());
		}
		if(mHttpHeaderMap == null)
		{
			mHttpHeaderMap = Collections.synchronizedMap(new HashMap<Integer, HashMap<String,Object>>());
		}
		if(mHeaderFieldsMap == null)
		{
			mHeaderFieldsMap = Collections.synchronizedMap(new HashMap<Integer, Map<String,List<String>>>());
		}
	}	
	protected void setIntervalTime(long time)
	{
		mIntervalTime = time;
	}
	public void setPercent(int percent) 
	{
		PERCENT = percent;
	}
	public HttpURLConnection getConnection(int taskId)
	{
		return mConnectionMap.get(taskId);
	}
	public Map<String, List<String>> getHeaderFieldsMap(int taskId)
	{
		return mHeaderFieldsMap.get(taskId);
	}
	public void setAddHeaderFieldsMap(boolean isAdd)
	{
		isAddHeadFieldsMap = isAdd;
	}
	public String getFilePath(int taskId)
	{
		return mFilePath.get(taskId);
	}		
	/**
	 * Caller-side cancel, which does nothing when the task has no stored connection: that is the
	 * case before download stores one and after the task has been cleared.
	 */
	protected void stopURLConnection(int taskId,final SGUpdateHandler handler) 
	{
		HttpURLConnection connection = mConnectionMap.get(taskId);
		if (connection == null) 
		{
			return;
		}
		try 
		{
			clearDownload(connection, taskId,handler);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Posts message -1 with the given type only while the thread is still registered, so the
	 * exceptions caused by a cancel's interrupt or disconnect are not reported once clearDownload
	 * has removed the thread.
	 */
	private void handleException(int taskId, Exception e, int type,SGUpdateHandler handler) 
	{
		if(mThreadMap.containsKey(taskId))
		{
			e.printStackTrace();
			sendMessage(-1, taskId, type, e, 0, handler);
		}
	}

	/**
	 * Locks on the connection so a cancel and the worker's own cleanup don't interleave. Message
	 * -2 goes out only when a handler is passed, with a 50 ms delay; the worker's finally block
	 * passes null, so -2 marks a cancel from stopURLConnection.
	 */
	private void clearDownload(HttpURLConnection connection, int taskId,SGUpdateHandler handler) 
	{
		if(connection == null)
		{
			return;
		}
		synchronized (connection)
		{
			try
			{
				Thread thread = mThreadMap.get(taskId);
				if (thread != null){
					thread.interrupt();
					mThreadMap.remove(taskId);
				}
				if(connection != null)
				{
					connection.disconnect();
				}
				mConnectionMap.remove(taskId);
				if(handler != null) 
				{
					sendMessage(-2, taskId, 0, null, 50, handler);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the task id at once and results arrive later on the handler; the thread is put into
	 * mThreadMap before start so that handleException and clearDownload can already find it.
	 */
	protected int startDownload(final String url,final String path, final boolean restart, final HashMap<String, Object> map,
			final SGUpdateHandler handler, final Context context) 
	{
		final int taskId = getRandomNumber();
		final Thread thread = new Thread(new Runnable() 
		{
			public void run() 
			{
				try 
				{
					download(url, path, restart, map, handler,
							context, taskId, null, null);
				} 
				catch (ProtocolException e) 
				{
					handleException(taskId, e, -2,handler);
				} 
				catch (SocketTimeoutException e) 
				{
					handleException(taskId, e, -1,handler);
				} 
				catch (Exception e) 
				{
					handleException(taskId, e, -1,handler);
				}
				finally
				{
					// Runs on success and failure alike; if a cancel has already removed the
					// connection, get returns null and clearDownload returns at once.
					clearDownload(mConnectionMap.get(taskId), taskId, null);
				}
			}
		});
		mThreadMap.put(taskId, thread);
		thread.start();
		return taskId;

	}	
	private void download(final String url,final String path, final boolean restart,
			final HashMap<String, Object> map, final SGUpdateHandler handler,
			final Context context, final int taskId, RandomAccessFile netTransfer,
			HttpURLConnection connection)throws Exception 
	{			
		connection = createHttpURLConnection(context, url, map, taskId, handler);
		if (connection == null) 
		{
			SGLog.e("download createHttpURLConnection fail");
			return;
		}	
		// Redirects are left to getRedirectConnection so that the original request properties,
		// including Range, are copied onto the new request.
		connection.setInstanceFollowRedirects(false);

		String filePath = toFilePath(url, path);
		
		// -1 means the file could not be prepared and an error was already posted; otherwise this
		// is the byte count to resume from, or 0.
		long fileLength = getCurrentFileLength(filePath, restart, taskId, handler);
		if (fileLength == -1) 
		{
			SGLog.e("download create download file fail");
			return;
		}
		netTransfer = createRandomAccessFile(filePath, taskId, "CNetHttpTransfer.netGetFile", handler);
		if(netTransfer == null) 
		{
			SGLog.e("download createRandomAccessFile fail");
			return;
		}
		
		try
		{
			String method = "GET";
			connection.setRequestMethod(method);
			if(fileLength > 0)
			{	
				// Resuming re-requests the last stored byte: with 1000 bytes on disk the header is
				// bytes=999-, and writeDownLoadFile truncates the file to 999 and writes from
				// there, so the range is not empty even for a complete file.
				fileLength -= 1;
				connection.setRequestProperty("RANGE", "bytes=" + fileLength +"-");
			}
			
			// Stored before connecting so that stopURLConnection can cancel a request that is
			// still waiting on the server.
			mConnectionMap.put(taskId, connection);
			Map<String, List<String>> requestProperties = connection.getRequestProperties();
			// getResponseCode connects and reads the status; the request properties are captured
			// on the line above because an HttpURLConnection no longer hands them out once
			// connected.
			connection = getRedirectConnection(context, 
					url, connection, getResponseCode(taskId, connection, "CNetHttpTransfer.netGetFile", handler), taskId, handler, method, requestProperties);
			addHeaderFields2Map(taskId, connection.getHeaderFields());
			writeDownLoadFile(filePath, netTransfer, connection, fileLength, taskId, handler);
		}
		finally
		{
			// Also closes the file when a step above throws; on success writeDownLoadFile has
			// already closed it, and a second close of a RandomAccessFile has no effect.
			netTransfer.close();
		}
		
	}		
	private void writeDownLoadFile(String filePath, RandomAccessFile netTransfer,
			HttpURLConnection connection, long downSize,
			int taskId, SGUpdateHandler handler)throws Exception 
	{				
		// The header map is only needed for a redirect, which has already been handled by now, so
		// it is dropped.
		mHttpHeaderMap.remove(taskId);
		int status = connection.getResponseCode();
		if(status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_PARTIAL)
		{	
			// A 200 answer to a range request is the whole file, written from the start
			if(status == HttpURLConnection.HTTP_OK)
				downSize = 0;
			// Counts only this response's body, which on resume is the remaining bytes. It is -1
			// when the server sends no length; that passes the disk check and turns percentages
			// off.
			long contentLength = connection.getContentLength();
			if(!isMemoryEnough(filePath, contentLength, handler, taskId)) 
			{
				SGLog.e("writeDownLoadFile disk size is not enough.");
				return;
			}			
			// Example: 999 bytes kept and a 206 body of 1001 bytes give a total of 2000.
			long fileTotalSize = contentLength < 0 ? contentLength : contentLength + downSize;
			InputStream inputStream = connection.getInputStream();
			boolean isCompress = inputStream instanceof GZIPInputStream;			
	        boolean isCallBackPercent = true;
			String encoding = connection.getContentEncoding();  
			int length = inputStream.available();
			// The body is wrapped for gzip only when the encoding names gzip and bytes are already
			// available; percentages are then off, because the length counts compressed bytes.
			if (encoding != null && encoding.toLowerCase().indexOf("gzip") != -1 && length > 0)
			{
		        inputStream = new GZIPInputStream(inputStream);
		        isCompress = true;		
				isCallBackPercent = false;
			}
			if(fileTotalSize < 1)
			{
	        	isCallBackPercent = false;
			}
			else 
			{
				mDownloadFilesSizeMap.put(taskId, fileTotalSize);
			}
			// Cuts off anything past the resume offset before writing from it; for a 200 answer
			// downSize is 0, so the old file is emptied.
			if (downSize >= 0) 
			{   	          
				if(netTransfer.length() > downSize)
					netTransfer.setLength(downSize);			
				netTransfer.seek(downSize);
			}		
			byte[] buffer = new byte[8 * 1024];
	        int byteAmount = 0;
	        int percentCount = 0;
	        int lastPercent = 0;
	        while ((byteAmount =inputStream.read(buffer)) > 0) 
	        {				
	        	netTransfer.write(buffer, 0, byteAmount);
	        	downSize += byteAmount;
	        	// A progress message goes out only when the percentage rises, so a task sends at
	        	// most PERCENT of them.
	        	if(isCallBackPercent && (handler.onlyPercentCallback != null || handler.detailPercentCallback != null))
	            {
	                percentCount = (int) (PERCENT * downSize / fileTotalSize);
	                if(percentCount > lastPercent)
	                {
	                	if(mIntervalTime > 0)
	                	{
	                		SystemClock.sleep(mIntervalTime);
	                	}
	                	sendMessage(2, taskId, percentCount, null, 0, handler);
	                	if(handler.detailPercentCallback != null)
	                	{
		                	sendPercent(percentCount, fileTotalSize, taskId, handler);
	                	}
	                	lastPercent = percentCount;
	                }
	            }
	        }
	        // Recorded before the length check, so getFilePath returns the path even when the
	        // download ends in a size error.
	        mFilePath.put(taskId, filePath);
	        netTransfer.close();
	        inputStream.close();
	        
			// A byte count that differs from the expected total is error -4. This is skipped when
			// the total is unknown or the body was decompressed.
			if(downSize != fileTotalSize && fileTotalSize > 0 && !isCompress) 
			{
				SGLog.w("writeFile", "file error!");
				sendMessage(-1, taskId, -4, null, 0, handler);
				return;
			}
			SGLog.d("writeFile", "success!");
			sendMessage(3, taskId, 0, null, 0, handler);
			return;
		}
		// Any other status ends as error -1 with type -1, including a second redirect, which is
		// not followed.
		sendMessage(-1, taskId, -1, null, 0, handler);
	}	

	/**
	 * Message 4 carries the percentage and the expected total together in a Long array.
	 */
	private void sendPercent(long percent, long total, int taskId, SGUpdateHandler handler)
	{
		sendMessage(4, taskId, 0, new Long[]{percent, total}, 0, handler);
	}	
	/**
	 * Only the bytes still to come must fit, since the resumed part is already on disk; the check
	 * is skipped when the file system reports no blocks at all.
	 */
	private boolean isMemoryEnough(String fileName, long totalSize,
			SGUpdateHandler handler, int taskId)
	{
		StatFs statFs = new StatFs(fileName);
		long size = statFs.getBlockSize();  		
		long freeBlocks = statFs.getAvailableBlocks();
		
		if((statFs.getBlockCount() > 0 && (size * freeBlocks < totalSize)))
		{
			sendMessage(-1, taskId, -7, null, 0, handler);
			return false;
		}		
		return true;
	}	
	/**
	 * Header fields are kept per task only while setAddHeaderFieldsMap(true) is in effect;
	 * otherwise getHeaderFieldsMap returns null for the task.
	 */
	private void addHeaderFields2Map(int taskId, Map<String, List<String>> headerFields)
	{
		if(isAddHeadFieldsMap)
		{
			mHeaderFieldsMap.put(taskId, headerFields);	
		}	
	}
	/**
	 * Follows one 301 or 302 only. The new connection gets the task's stored header map plus the
	 * first value of each captured request property. Its URL and status are posted as messages 5
	 * and 1, and it replaces the old connection in mConnectionMap.
	 */
	private HttpURLConnection getRedirectConnection(final Context context,
			final String url, HttpURLConnection connection, int responseCode,
			final int taskId, final SGUpdateHandler handler, String method,
			Map<String, List<String>> requestProperties)throws Exception 
	{
		if(responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP)
		{
			connection.disconnect();
			String headLine = connection.getHeaderField("location");
			String target = getRedirectUrl(headLine, url);
			target=target.replace(" ", "%20");
			connection = createHttpURLConnection(context, target, mHttpHeaderMap.get(taskId), taskId, handler);
			for (Map.Entry<String, List<String>> entry : requestProperties.entrySet()) 
			{
				connection.setRequestProperty(entry.getKey(), entry.getValue().get(0));
			}
			sendMessage(5, taskId, 0, connection.getURL().toString(), 0, handler);
			connection.setRequestMethod(method);
			connection.connect();
			int status = connection.getResponseCode();
			sendMessage(1, taskId, status, null, 0, handler);
		}
		mConnectionMap.put(taskId, connection);
		return connection;
	}	
	private String getRedirectUrl(String target, String url) throws MalformedURLException
	{
		if(target == null) 
		{
			return target;
		}		
		// A relative location is resolved against the original URL
		if(target.startsWith("http://") || target.startsWith("https://"))
		{
		}
		else if(url.startsWith("http://") || url.startsWith("https://"))
		{
			target = new URL(new URL(url), target).toString();
		}
		
		return target;
	}	
	private int getResponseCode(int taskId, HttpURLConnection connection,
			final String fileName, SGUpdateHandler handler)throws Exception
	{
		connection.connect();		
		int resultCode = connection.getResponseCode();
		// -1 means no valid HTTP response was read, so no status message is posted for it.
		if(resultCode != -1){
			sendMessage(1, taskId, resultCode, null, 0, handler);
		}
		return resultCode;	
	}	

	private HttpURLConnection createHttpURLConnection(Context context,
			String source, HashMap<String, Object> map, int taskId, SGUpdateHandler handler)
	{
		// Spaces become %20 before the URL is parsed; encodeNonAscii then handles characters above
		// 127.
		source=source.replace(" ", "%20");
		source = encodeNonAscii(source);
		URL url = null;
		HttpURLConnection connection = null;
		try 
		{
			url = new URL(source);
			String host = url.getHost();
			// When the host text holds a colon, the part after it is parsed as the port. A
			// non-numeric port throws NumberFormatException, which is posted as -5 and leaves the
			// returned connection null.
			if(null != host && host.indexOf(":") != -1)
			{
				String[] hostAndPort = host.split(":");
				url = new URL(url.getProtocol(), hostAndPort[0], Integer.parseInt(hostAndPort[1]), url.getFile());
			}
			connection = SGBaseNet.createConnection(context, url);
			if(connection == null)
			{						
				sendMessage(0, taskId, -5, null, 0, handler);
				return null;
			}
			sendMessage(0, taskId, 0, null, 0, handler);
			connection.setConnectTimeout(TIME_OUT);
			connection.setReadTimeout(TIME_OUT);			
			// Boolean values set the connection flag whose name matches the uppercased key, and
			// unknown Boolean keys are ignored; every other value is cast to String and sent as a
			// request header.
			HashMap<String, Object> header = getHttpHeadMap(map);
			for(Map.Entry<String, Object> entry : header.entrySet())
			{
				Object value = entry.getValue();
				String key = entry.getKey().toUpperCase();
				if(value instanceof Boolean)
				{
					if(key.equals("DOINPUT"))
					{
						connection.setDoInput(Boolean.valueOf(value.toString()));
					}
					else if(key.equals("DOOUTPUT"))
					{
						connection.setDoOutput(Boolean.valueOf(value.toString()));
					}
					else if(key.equals("USECACHES"))
					{
						connection.setUseCaches(Boolean.valueOf(value.toString()));
					}
					else if(key.equals("ALLOWUSERINTERACTION")) 
					{
						connection.setAllowUserInteraction(Boolean.valueOf(value.toString()));
					}
					
					continue;
				}
				connection.setRequestProperty(key, ((String)value));
			}
			// Kept for the task so that a redirect's new connection gets the same headers.
			mHttpHeaderMap.put(taskId, header);
		} 
		catch (NumberFormatException e) 
		{
			e.printStackTrace();
			sendMessage(0, taskId, -5, e, 0, handler);
		} 
		catch (MalformedURLException e)
		{
			e.printStackTrace();
			sendMessage(0, taskId, -5, e, 0, handler);
		} 
		return connection;
	}		

	/**
	 * The defaults go in first, so a caller entry with the same name in any letter case replaces
	 * them; all keys come out uppercased.
	 */
	private HashMap<String, Object> getHttpHeadMap(HashMap<String, Object> header) 
	{
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ACCEPT", "*/*");
		map.put("CONNECTION", "Keep-Alive");
		map.put("CONTENT-TYPE", "application/x-www-form-urlencoded");
		map.put("ACCEPT-LANGUAGE", "zh-cn");
		map.put("ACCEPT-CHARSET", "UTF-8");
		if(header != null && !header.isEmpty())
		{
			for (Map.Entry<String, Object> entry : header.entrySet()) 
			{
				map.put(entry.getKey().toUpperCase(), entry.getValue());
			}
		}
		return map;
	}

	private RandomAccessFile createRandomAccessFile(String filePath, int taskId, String fileName, SGUpdateHandler handler)
	{				
		try 
		{
			return new RandomAccessFile(filePath, "rw");			
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			sendMessage(-1, taskId, -4, e, 0, handler);	
		}
		return null;		
	}	

	/**
	 * Returns the existing length to resume from, 0 for a new or restarted file, or -1 after
	 * posting error -4. A file is created here only when its parent directory was missing;
	 * otherwise the rw RandomAccessFile creates it.
	 */
	private long getCurrentFileLength(String filePath, boolean restart, int taskId, SGUpdateHandler handler) 
	{		
		File path = new File(filePath);
		if(path.exists()) 
		{
			if(!restart)
			{
				return path.length();
			}
			else 
			{
				path.delete();
				try
				{
					path.createNewFile();
				} 
				catch (Exception e) 
				{
					sendMessage(-1, taskId, -4, e, 0, handler);
					return -1;
				}
			}
		}
		else 
		{
			try 
			{
				File parentDir = new File(path.getParent());
				if(!parentDir.exists())
				{
					parentDir.mkdirs();
					path.createNewFile();
				}
			} 
			catch (Exception e) 
			{
				sendMessage(-1, taskId, -4, e, 0, handler);
				return -1;
			}	
			
		}
		return 0;
	}	
	private String toFilePath(String url, String path) 
	{
		String temp = null;
		int lastIndex = path.lastIndexOf("/");
		if(lastIndex != -1)
		{
			temp = path.substring(lastIndex + 1);
			if(temp.indexOf(".") != -1)
			{
				temp = path.substring(0, lastIndex +1);
				if(temp != null && temp.length() > 0)
					new File(temp).mkdirs();
				return path;
			}
		}		
	
		if(path != null && path.length() > 0)
			new File(path).mkdirs();
		lastIndex = url.lastIndexOf("?");
		if(lastIndex != -1) 
		{
			temp = url.substring(lastIndex + 1);
			
			if(temp.indexOf(".") != -1)
			{	
				path = path + "/" + temp;
				return path;
			}
		}
		else 
		{
			lastIndex = url.lastIndexOf("/");
			if(lastIndex != -1) 
			{
				temp = url.substring(lastIndex + 1);
				path = path + "/" + temp;
				return path;
			}		
		}		
		path = path + "/untitle";
		return path;		
	}

	/**
	 * Only characters above 127 are encoded, through their UTF-8 bytes and URLEncoder, so existing
	 * escapes and reserved ASCII characters in the URL stay as they are.
	 */
	private String encodeNonAscii(String source) 
	{
		StringBuffer buffer = new StringBuffer();
		for(int i = 0; i < source.length(); i++){
			char ch = source.charAt(i);
			if(ch >= 0 && ch <= 127){
				buffer.append(ch);
			} else {
				byte[] byt = new byte[]{};
				try {
					byt = Character.toString(ch).getBytes("UTF-8");
				} catch (Exception e) {}

				for(int j = 0;j < byt.length;j++){
					int code = byt[j];
					if(code < 0){
						code += 256;
					}
					byt[j] = (byte) code;
				}
				buffer.append(URLEncoder.encode(new String(byt)));
			}
		}		
		return buffer.toString();
	}
	/**
	 * Starts at a random value from 0 to 999 and counts up past ids in use and past 0, so 0 is
	 * never returned; if 999 is taken, for example, the result is 1000.
	 */
	private int getRandomNumber()
	{
		int taskId = (int)(Math.random() * 1000);
		while(mConnectionMap.containsKey(taskId) || mThreadMap.containsKey(taskId) || taskId == 0)
		{
			taskId++;
		}
		return taskId;
	}	
	/**
	 * A zero delay becomes 10 ms. The Message's what, arg1, arg2 and obj are status, taskId,
	 * percent and object.
	 */
	private void sendMessage(int status, int taskId, int percent, Object object, long intervalTime, SGUpdateHandler handler) 
	{
		if(handler == null) 
		{
			return;
		}
		intervalTime = intervalTime == 0 ? 10 : intervalTime;
		Message message = handler.obtainMessage(status, taskId, percent, object);
        handler.sendMessageDelayed(message, intervalTime);
	}
}
