package cn.pelderix.meetoftuhao.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import cn.pelderix.meetoftuhao.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppUtil {
	private static List<String> downLoadLis = new ArrayList<String>();
	private static List<String> downIgnoreLis = new ArrayList<String>();

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, and
	 * catching it leaves the result false.
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		boolean result = false;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 0);
			if (pi != null) {
				result = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Does nothing when the package has no launcher entry and getLaunchIntentForPackage returns
	 * null.
	 */
	public static void launchPackage(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(packageName);
		if (intent != null) {
			context.startActivity(intent);
		}
	}
	
	/**
	 * Any exception from exists() yields false, including a NullPointerException on a null file.
	 */
	public static boolean fileExists(File file) {
		try {
			return file.exists();
		} catch (Exception e) {
			
		}
		return false;
	}
	
	/**
	 * getPackageArchiveInfo returns null for a file it cannot parse as a package archive, which
	 * maps to false; exceptions also give false.
	 */
	public static boolean isApkFile(Context context, String filePath) {
		try {
			PackageInfo packageInfo	= context.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			
		}
		return false;
	}
	
	/**
	 * Returns null when the file is not a readable archive or when parsing throws.
	 */
	public static String getApkPackageName(Context context, String filePath) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
			if (packageInfo != null) {
				return packageInfo.applicationInfo.packageName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static void installApk(Context context, Uri dataUri) {
		Intent installIntent = new Intent(Strings.text(""));
		// NEW_TASK lets the activity start from a context that is not an Activity.
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		installIntent.setDataAndType(dataUri, Strings.text(""));
		context.startActivity(installIntent);
	}
	
	public static void downloadFile(Context context, String fileUrl, String fileName) {
		String service = Strings.text("");
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(service);
		Uri uri = Uri.parse(fileUrl);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
		request.setMimeType(Strings.text(""));
		// The download may use mobile or Wi-Fi but not roaming, and it lands in the public
		// Downloads directory under fileName.
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		request.setAllowedOverRoaming(false);
		request.setVisibleInDownloadsUi(true);
		// From API 11 the notification stays visible after completion; older versions use the call
		// that shows a notification only while the download runs.
		if (Build.VERSION.SDK_INT >= 11) {
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		} else {
			request.setShowRunningNotification(true);
		}
		
		request.setTitle(Strings.text(""));
		request.setDescription(Strings.text(""));
		
		downloadManager.enqueue(request);
	}
	
	public static File getDownloadedFile(Context context, long downloadId){
    	// -1 is treated as "no download" and returns null without querying.
    	if (downloadId == -1) {
    		return null;
    	}
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query	= new DownloadManager.Query();
		query.setFilterById(downloadId);
		// Filtering on STATUS_SUCCESSFUL makes a pending, running or failed download return null,
		// and an unknown id does the same.
		query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
		Cursor c = downloadManager.query(query);
		File downloadFile = null;
		if (c != null) {
			if (c.moveToFirst()) {
				int colIndex = c.getColumnIndex(Strings.text(""));
				String downloadFileUrl = c.getString(colIndex);
				if (!TextUtils.isEmpty(downloadFileUrl)) {
					// The column value is parsed as a URI, and only its path part is used for the
					// File.
					downloadFile = new File(Uri.parse(downloadFileUrl).getPath());
				}
			}
			c.close();
		}
		return downloadFile;
	}
	
	/**
	 * The contains check keeps each guid in the list once, so a single removeTracked call clears
	 * it; addIgnored does the same for its list.
	 */
	public static void addTracked(String guid) {
		if (!downLoadLis.contains(guid)) {
			downLoadLis.add(guid);
		}
	}
	
	public static void removeTracked(String guid) {
		if (downLoadLis.contains(guid)) {
			downLoadLis.remove(guid);
		}
	}
	
	public static boolean isTracked(String guid) { 
		return downLoadLis.contains(guid);
	}
	
	public static void addIgnored(String guid) {
		if (!downIgnoreLis.contains(guid)) {
			downIgnoreLis.add(guid);
		}
	}
	
	public static void removeIgnored(String guid) {
		if (downIgnoreLis.contains(guid)) {
			downIgnoreLis.remove(guid);
		}
	}
	
	public static boolean isIgnored(String guid) { 
		return downIgnoreLis.contains(guid);
	}
}
