package cn.pelderix.meetoftuhao.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import cn.pelderix.meetoftuhao.Strings;
import frame.util.AppUtils;
import frame.util.HashUtil;
import frame.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

public class FileDownloader {
	
	public static final String CACHE_DIR = MyApplication.downloadDir + Strings.text("");
	public static final String DOWNLOAD_DIR = Environment.getExternalStorageDirectory() + Strings.text("");
	
	public interface DownloadCallback {
		void onDownloadReady(String filePath);
	}
	/**
	 * The Handler made by this initializer is replaced by the constructor argument, which is the
	 * one that receives progress messages.
	 */
	private Handler handler = new Handler();
	public FileDownloader(Handler handler) {
		this.handler = handler;
	}
	public String filePath = "";
	/**
	 * The download thread reads this after each chunk; setting it to true ends the download with
	 * -2.
	 */
	public Boolean cancelled = false;
	
	/**
	 * Returns 1 for a cache hit or a completed download, -2 when cancelled mid-stream, and -1 for
	 * a non-200 answer or any exception.
	 */
	int downloadToCache(String url) {
        int ret = -1;
        try {
            File dir = new File(CACHE_DIR);
            dir.mkdirs();
            filePath = CACHE_DIR + HashUtil.hash(url);
        	File targetCacheFile = new File(filePath);
            if (targetCacheFile.exists()) {
            	ret = 1;
            } else {
            	
            	Logger.log(Strings.text(""), url);
            	
            	File downloadDir = new File(DOWNLOAD_DIR);
            	if (!downloadDir.exists()) {
            		downloadDir.mkdirs();
            	}
            	// Appending the current time keeps concurrent downloads of one URL from sharing a
            	// temporary file.
            	String downloadPath = DOWNLOAD_DIR + HashUtil.hash(url) + System.currentTimeMillis();
                URL myURL = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
                
                ret = -1;
            	if (conn.getResponseCode() == 200) {
            		InputStream is = conn.getInputStream();
            		FileOutputStream fos = new FileOutputStream(downloadPath);
            		byte[] bs = new byte[1024];
                	int len;
                	long total = conn.getContentLength();
                	long downloaded = 0;
	            	while ((len = is.read(bs)) != -1) {
	            		fos.write(bs, 0, len);
	            		downloaded += len;
	            		
	            		android.os.Message message = new android.os.Message();
	    				// Progress is sent as what=124 with the percentage as a string, computed
	    				// in long arithmetic: 1,024 of 2,048 bytes gives "50".
	    				message.obj = downloaded*100/total+"";
	    				message.what = 124;
	    				handler.sendMessage(message);
	    				
	            		if(cancelled) {
	            			Logger.log("", Strings.text(""));
	            			fos.close();
	    	            	is.close();
	            			return -2;
	            		}
					}
	            	fos.close();
	            	is.close();
	            	
	            	AppUtils.moveFile(new File(downloadPath), new File(filePath));
            		ret = 1;
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            ret = -1;
        } catch (Exception e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }
    
    public String fetchFile(final String url, final DownloadCallback callback) {
    	{
    		File dir = new File(CACHE_DIR);
    		dir.mkdirs();
    		filePath = CACHE_DIR + HashUtil.hash(url);
    		File targetCacheFile = new File(filePath);
    		if (targetCacheFile.exists()) {
    			
        		Logger.log("", Strings.text(""));
        		callback.onDownloadReady(filePath);
        		return filePath;
        	} else {
        		
        		final Handler handler = new Handler() {
        			@Override
        			public void handleMessage(Message msg) {
        				super.handleMessage(msg);
        				if (msg.what == -1) {
        					File file = new File(filePath);
        					file.delete();
        					callback.onDownloadReady("");
        				} else if (msg.what == -2){
        					File file = new File(filePath);
        					file.delete();
        				} else if (1 == msg.what){
        					callback.onDownloadReady(filePath);
        				}
        			};
        		};
        		
        		new Thread() {
        			@Override
        			public void run() {
        				int result = -1;
        				try {
        					result = downloadToCache(url);
        				} catch (Exception e) {
        				}
        				
        				android.os.Message message = handler.obtainMessage();
        				message.obj = filePath;
        				message.what = result;
        				handler.sendMessage(message);
        			}
        		}.start();
        	}
        	
    	}
    	
        return null;
    }
    
}
