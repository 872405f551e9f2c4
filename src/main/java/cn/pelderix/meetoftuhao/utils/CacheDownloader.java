package cn.pelderix.meetoftuhao.utils;

import android.os.Handler;
import android.os.Message;

import cn.pelderix.meetoftuhao.Strings;
import frame.util.HashUtil;
import frame.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

public class CacheDownloader {
	
	public static final String CACHE_DIR = MyApplication.logDir + Strings.text("");
	
	public String filePath = "";
	
	public interface CacheCallback {
		void onCacheReady(String filePath);
	}
	
	/**
	 * Returns 1 when the file is already cached, or when the server answered 200 and the body was
	 * copied. Returns -1 otherwise, including on any exception.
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
                
                URL myURL = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
                
                conn.setConnectTimeout(10000);
                
                // The output file is created before the response code is checked. On a non-200
                // answer it stays empty, and fetchFile's handler deletes it on the -1 result.
                FileOutputStream fos = new FileOutputStream(filePath);
                
                ret = -1;
            	if (conn.getResponseCode() == 200) {
            		InputStream is = conn.getInputStream();
            		byte[] bs = new byte[1024];
                	int len;
	            	while ((len = is.read(bs)) != -1) {
	            		fos.write(bs, 0, len);
					}
	            	fos.close();
	            	is.close();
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
    
    /**
     * Returns the path only on a cache hit. After starting a download it returns null, and the
     * result comes through the callback.
     */
    public String fetchFile(final String url, final CacheCallback callback) {
    	{
    		File dir = new File(CACHE_DIR);
    		dir.mkdirs();
    		filePath = CACHE_DIR + HashUtil.hash(url);
    		File targetCacheFile = new File(filePath);
    		if (targetCacheFile.exists()) {
    			
        		Logger.log("", Strings.text(""));
        		callback.onCacheReady(filePath);
        		return filePath;
        	} else {
        		
        		final Handler handler = new Handler() {
        			@Override
        			public void handleMessage(Message msg) {
        				super.handleMessage(msg);
        				// On failure the partial file is removed, and the callback gets an empty
        				// string instead of a path.
        				if (msg.what == -1) {
        					File file = new File(filePath);
        					file.delete();
        					callback.onCacheReady("");
        				} else if (1 == msg.what){
        					callback.onCacheReady(filePath);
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
