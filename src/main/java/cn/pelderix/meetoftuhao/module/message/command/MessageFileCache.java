/*
 * Downloads a URL into a local cache and returns the cached file's path, reusing an earlier
 * download when the cache entry already exists. Cache entries are named by HashUtil.hash of the
 * URL under cacheDir, so getFilePath, isCached and downloadFile all resolve a URL to the same
 * place. The body is first streamed into a separately named file under externalDir and then copied
 * into the cache entry with AppUtils.copyFile.
 */
package cn.pelderix.meetoftuhao.module.message.command;

import android.os.Environment;

import cn.pelderix.meetoftuhao.Strings;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.AppUtils;
import frame.util.HashUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;

public class MessageFileCache {

    public static final String cacheDir = MyApplication.downloadDir + Strings.text("");
    public static final String externalDir = Environment.getExternalStorageDirectory() + Strings.text("");

    public String getFilePath(String name) {
        return cacheDir + HashUtil.hash(name);
    }

    public boolean isCached(String name) {
        return (new File(getFilePath(name))).exists();
    }

    public String downloadFile(String url) {
        File cacheFile = new File(getFilePath(url));
        if(cacheFile.exists()){
            return cacheFile.getPath();
        }
        File dir = new File(cacheDir);
        if(!dir.exists()){
            dir.mkdirs();
        }
        dir = new File(externalDir);
        if(!dir.exists()){
            dir.mkdirs();
        }

        // The current time in milliseconds is appended, so downloads of the same URL started at
        // different moments write to separate temporary files.
        String filePath = externalDir + HashUtil.hash(url) + System.currentTimeMillis();
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		HttpURLConnection conn = null;
		try {
            URL realURL = new URL(url);
            conn = (HttpURLConnection)realURL.openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			int responseCode = conn.getResponseCode();
			// Only HTTP 200 writes anything; any other status, like any exception, falls through
			// to the null return at the end.
			if (responseCode == HttpStatus.SC_OK) {
				inputStream = conn.getInputStream();
				outputStream = new FileOutputStream(filePath);
				byte[] buffer = new byte[1024];
				int offset = 0;
				// read returns how many bytes it filled, so only that many are written; -1 marks
				// the end of the stream.
				while ((offset = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, offset);
				}
                AppUtils.copyFile(new File(filePath), cacheFile);
                return cacheFile.getPath();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

        return null;
    }
}
