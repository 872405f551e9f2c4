/*
 * Sends HTTP requests through Apache Commons HttpClient 3 and wraps each outcome in a
 * ResponseWrapper. The wrapper holds the response body on status 200 and null on other statuses or
 * caught exceptions. GET requests carry a query built by buildQuery, string and JSON posts are
 * funneled into postBytes, and form posts and uploads build a multipart body from a map of text
 * fields, files and RequestBatch groups. Each call creates its own HttpClient with the instance
 * timeouts, while sessionId, cancelled, lastStatusCode and totalLength are instance state shared
 * across calls.
 */
package frame.http;

import android.text.TextUtils;

import cn.pelderix.meetoftuhao.Strings;

import frame.callback.Callback;
import frame.util.Logger;
import frame.util.PrefsStore;
import frame.http.model.RequestBatch;
import frame.http.model.ResponseWrapper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.http.HttpHost;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class HttpUtil {
	/**
	 * Used as HttpClient's connection-manager timeout, the wait in milliseconds for a connection
	 * from the manager, not a socket connect timeout.
	 */
	private int connectTimeout = 20000; // 连接超时
	/**
	 * Checked just before execution in doGet and postBytes only; when true they return an empty
	 * wrapper without sending.
	 */
	private Boolean cancelled = false; // 是否取消任务
	private int readTimeout = 20000;
	/**
	 * Only uploads set this: -100 at entry, then the HTTP status, so -100 afterwards means no
	 * response arrived.
	 */
	int lastStatusCode; // 最后一次的httpcode
	/**
	 * Divisor for upload progress; set before sending.
	 */
	long totalLength = 0; //上传文件总长度
	/**
	 * Sent as a request header on multipart posts and uploads whenever non-null.
	 */
	public String sessionId;

	public HttpUtil() {
	}

	public HttpUtil(Boolean cancelled) {
		this.cancelled = cancelled;
	}

	/**
	 * Appends the encoded query, adding a joining string only when the URL does not end with
	 * either checked suffix; only status 200 yields a body, which may be empty.
	 */
	public ResponseWrapper doGet(String url, Map<String, String> params) {
		String query = buildQuery(params);
		if (query != null && query.length() > 0) {
			if (url.endsWith(Strings.text("")) || url.endsWith(Strings.text("")))
				url += query;
			else
				url += Strings.text("") + query;
		}

		Logger.log("", Strings.text("")+url+Strings.text("")+ query);
		try {
			GetMethod getMethod = new GetMethod(url);
			HttpClient httpClient = new HttpClient();

			// A non-empty stored proxy host routes the request through that host and the stored
			// port; otherwise it goes direct.
			if (!TextUtils.isEmpty(PrefsStore.getString(Strings.text("proxyHost")))) {
				HttpHost httpHost=new HttpHost(PrefsStore.getString(Strings.text("proxyHost")),PrefsStore.getInt(Strings.text("proxyPort")));
				httpClient.getHostConfiguration().setProxy(httpHost.getHostName(), httpHost.getPort());
			}

			httpClient.getParams()
					.setConnectionManagerTimeout((long) connectTimeout);
			httpClient.getParams()
					.setSoTimeout(readTimeout);

			if (cancelled)
				return new ResponseWrapper(null);

			// Any status but 200, such as 201 or 204, falls through to the empty wrapper.
			int statusCode = httpClient.executeMethod(getMethod);
			if (statusCode == 200) {
				String res = getMethod.getResponseBodyAsString();
				Logger.log(Strings.text(""), Strings.text("")+res);
				return new ResponseWrapper(res);
			} else
				Logger.log(Strings.text(""), Strings.text("") +statusCode);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(Strings.text(""), Strings.text("") +e.getMessage());
		}
		return new ResponseWrapper(null);
	}

	/**
	 * Encodes each key and value with URLEncoder's platform-default form encoding, skipping pairs
	 * with a null key or value, appends a separator after every pair and drops the final
	 * character. A null or empty map, or one whose pairs are all skipped, returns an empty string;
	 * a value of "1 2" is encoded as "1+2".
	 */
	public static String buildQuery(Map<String, String> params) {
		if (params == null || params.size() <= 0)
			return "";
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getKey() == null || entry.getValue() == null)
				continue;
			sb.append(URLEncoder.encode(entry.getKey().toString()) + Strings.text("")
					+ URLEncoder.encode(entry.getValue().toString()));
			sb.append(Strings.text(""));
		}
		return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
	}

	@SuppressWarnings("deprecation")
	public ResponseWrapper postJson(String url, JSONObject json) {
		return postString(url, json.toString());
	}

	public ResponseWrapper postString(String url, String content) {
	  return postStringWithCharset(url,content,Strings.text(""));
	}

    /**
     * Logs the URL and body, converts content to bytes and passes them to postBytes; only an
     * unsupported charset is caught here, ending in an empty wrapper.
     */
    public ResponseWrapper postStringWithCharset(String url, String content,String charset) {
       try {
        Logger.log("", Strings.text("")+url+Strings.text("")+ content);
        return postBytes(url,content.getBytes(Strings.text("")),Strings.text(""));
       } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
        return new ResponseWrapper(null);
       } 
    }

    @SuppressWarnings("deprecation")
    public ResponseWrapper postBytes(String url,byte[] buf,String encode){
        try {
            PostMethod postMethod = new PostMethod(url);
             // 设置请求体
            ByteArrayRequestEntity reqEntity = new ByteArrayRequestEntity(buf, encode);
            postMethod.setRequestEntity(reqEntity);
            HttpClient httpClient = new HttpClient();

            if (!TextUtils.isEmpty(PrefsStore.getString(Strings.text("proxyHost")))) {
                HttpHost httpHost=new HttpHost(PrefsStore.getString(Strings.text("proxyHost")),PrefsStore.getInt(Strings.text("proxyPort")));
                httpClient.getHostConfiguration().setProxy(httpHost.getHostName(), httpHost.getPort());
            }

             httpClient.getParams().setConnectionManagerTimeout((long) connectTimeout);
             httpClient.getParams().setSoTimeout(readTimeout);

             if (cancelled)
             return new ResponseWrapper(null);

             int statusCode = httpClient.executeMethod(postMethod);
             if (statusCode == 200) {
             String res = postMethod.getResponseBodyAsString();
             Logger.log(Strings.text(""), Strings.text("")+res);
             return new ResponseWrapper(res);
             } else
             Logger.log(Strings.text(""), Strings.text(""));
        } catch(Exception e) {
        e.printStackTrace();
        }
        
        return new ResponseWrapper(null);
    }
    
	public ResponseWrapper postForm(String url, Map<String, String> params) {
	       return postFormRaw(url, params);
	}
	
	public ResponseWrapper postFormWithCharset(String url, Map<String, String> params,String encode) {
        return postFormWithType(url, params, encode);
    } 
	
	/**
	 * postForm reaches doMultipart through here and postFormWithType, with a fixed encode value.
	 */
	@SuppressWarnings("rawtypes")
    public ResponseWrapper postFormRaw(String url, Map fields) {
	    return postFormWithType(url, fields, Strings.text(""));
	}
	@SuppressWarnings("rawtypes")
    public ResponseWrapper postFormWithType(String url, Map fields,String encode) {
		return doMultipart(Strings.text(""), url, fields, encode);
	}

	@SuppressWarnings("rawtypes")
    private ResponseWrapper doMultipart(String type, String url, Map fields,String encode) {
		long startTime = System.currentTimeMillis();
		try {
			// A matching type builds a PutMethod; anything else builds a PostRequest.
			boolean isGet = Strings.text("").equals(type) ? true : false;
			EntityEnclosingMethod multipartMethod;
			if (isGet) {
				multipartMethod = new PutMethod(url);
			} else {
				multipartMethod = new PostRequest(url);
			}

			@SuppressWarnings("unchecked")
			List<Part> parts = new ArrayList<Part>();

			// Keys must be Strings or the cast throws into the catch. Classes are compared
			// exactly, so a File subclass falls to the last branch and is sent as a text field of
			// its toString().
			for (Object key : fields.keySet()) {
				if (key == null)
					continue;
				String fkey = (String) key;
				Object ob = fields.get(fkey);
				if (ob == null)
					continue;

				if (ob.getClass() == RequestBatch.class)
					parts.addAll(((RequestBatch) ob).getRequests());
				
		         else if(ob.getClass() == File.class)
		             parts.add(RequestBatch.createRequest(fkey,(File)ob,encode));
		         else if(ob.getClass() == File[].class)
		         {
		             // Each non-null file in the array becomes its own part under the same key, so
		             // two files under one key give two parts; an empty array adds none.
		             File[] files_array = (File [])(File[])ob;
		             if(files_array != null && files_array.length > 0){
		                 for(int i = 0;i < files_array.length;i++){
		                     File _file = files_array[i];
		                     if(_file != null)
		                     {
		                         Part _part = RequestBatch.createRequest(fkey,_file,encode);
		                         parts.add(_part);
		                     }
		                 }
		             }
		         }
				else
					parts.add(new FormPart(fkey, ob.toString()));
			}

			// With no parts the array is empty, not null.
			Part[] dArray = new Part[parts.size()];
			if (parts.size() > 0)
				for (int i = 0; i < parts.size(); i++)
					dArray[i] = parts.get(i);
			
			if(sessionId != null)
			{
				Logger.log(Strings.text(""), Strings.text(""));
				multipartMethod.setRequestHeader(Strings.text(""), ""+sessionId);
			}

			// MultipartRequestEntity reads settings such as the boundary from the method params.
			MultipartRequestEntity multipartRequestEntity = new MultipartRequestEntity(dArray, multipartMethod.getParams());
			multipartMethod.setRequestEntity(multipartRequestEntity);

			HttpClient httpClient = new HttpClient();

			httpClient.getParams().setConnectionManagerTimeout((long) connectTimeout);
			httpClient.getParams()
					.setSoTimeout(readTimeout);

			int statusCode = httpClient.executeMethod(multipartMethod);
			if (statusCode == 200) {
				String res = multipartMethod.getResponseBodyAsString();
				Logger.log(Strings.text(""), Strings.text("")+res);
				long endTime = System.currentTimeMillis();
				Logger.log(Strings.text(""), Strings.text("")+url+Strings.text("")+
						endTime);
				Logger.log(Strings.text(""), Strings.text("")+(endTime - startTime)+Strings.text(""));

				// Here a 200 with a blank body counts as failure, unlike doGet.
				if (res == null || res.trim().length() <= 0)
					return new ResponseWrapper(null);

				return new ResponseWrapper(res);
			} else
				Logger.log(Strings.text(""), Strings.text("")+statusCode);
		} catch (Exception e) {
			Logger.log(Strings.text(""), "" + e );
			e.printStackTrace();
			Logger.log(Strings.text(""), Strings.text(""));
		}
		return new ResponseWrapper(null);
	}

	@SuppressWarnings("rawtypes")
    public ResponseWrapper uploadFile(String url, Map fields,final String encode, final Callback callback) {
		return doMultipartWithListener(Strings.text(""), url, fields, encode, callback);
	}

	@SuppressWarnings("rawtypes")
    private ResponseWrapper doMultipartWithListener(String type, String url, Map fields,final String encode,
			final Callback callback) {
		long startTime = System.currentTimeMillis();
		lastStatusCode = -100; // 未得到响应时保持-100
		try {
			boolean isGet = Strings.text("").equals(type) ? true : false;
			EntityEnclosingMethod multipartMethod;
			if (isGet) {
				multipartMethod = new PutMethod(url);
			} else {
				multipartMethod = new PostRequest(url);
			}

			@SuppressWarnings("unchecked")
			List<Part> parts = new ArrayList<Part>();

			for (Object key : fields.keySet()) {
				if (key == null)
					continue;
				String fkey = (String) key;
				Object ob = fields.get(fkey);
				if (ob == null)
					continue;

				if (ob.getClass() == RequestBatch.class)
					parts.addAll(((RequestBatch) ob).getRequests());
				
		         else if(ob.getClass() == File.class)
		             parts.add(RequestBatch.createRequest(fkey,(File)ob,encode));
		         else if(ob.getClass() == File[].class)
		         {
		             File[] files_array = (File [])(File[])ob;
		             if(files_array != null && files_array.length > 0){
		                 for(int i = 0;i < files_array.length;i++){
		                     File _file = files_array[i];
		                     if(_file != null)
		                     {
		                         Part _part = RequestBatch.createRequest(fkey,_file,encode);
		                         parts.add(_part);
		                     }
		                 }
		             }
		         }
				else
					parts.add(new FormPart(fkey, ob.toString()));
			}

			Part[] dArray = new Part[parts.size()];
			if (parts.size() > 0)
				for (int i = 0; i < parts.size(); i++)
					dArray[i] = parts.get(i);
			if(sessionId != null)
			{
				Logger.log(Strings.text(""), Strings.text(""));
				multipartMethod.setRequestHeader(Strings.text(""), ""+sessionId);
			}

			// Turns bytes written into a percentage of totalLength, e.g. 512000 of 2048000 bytes
			// gives 25; the field is read at call time, so it must be assigned before
			// executeMethod.
			ProgressRequestEntity multipartRequestEntity = new ProgressRequestEntity(
					dArray, multipartMethod.getParams(),
					new ProgressRequestEntity.ProgressListener() {
						@Override
						public void onProgress(long totalWritten) {
							callback.onProgress((int) (((float) totalWritten
									/ (float) totalLength)*100));
						}
					});
			
			totalLength = multipartRequestEntity.getContentLength();
			multipartMethod.setRequestEntity(multipartRequestEntity);
			
			HttpClient httpClient = new HttpClient();
			httpClient.getParams().setConnectionManagerTimeout((long) connectTimeout);
			httpClient.getParams()
					.setSoTimeout(readTimeout);

			// Kept in the field so the status, including non-200 codes, stays readable after the
			// call.
			lastStatusCode = httpClient.executeMethod(multipartMethod);
			if (lastStatusCode == 200) {
				String res = multipartMethod.getResponseBodyAsString();
				Logger.log(Strings.text(""), Strings.text("")+res);
				long endTime = System.currentTimeMillis();
				Logger.log(Strings.text(""), Strings.text("")+url+Strings.text("")+
						endTime);
				Logger.log(Strings.text(""), Strings.text("")+(endTime - startTime)+Strings.text(""));

				if (res == null || res.trim().length() <= 0)
					return new ResponseWrapper(null);

				return new ResponseWrapper(res);
			} else
				Logger.log(Strings.text(""), Strings.text("")+lastStatusCode);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.log(Strings.text(""), Strings.text(""));
		}
		return new ResponseWrapper(null);
	}

	/**
	 * StringPart's default charset is US-ASCII, so this sets one for every plain field, that is
	 * anything not a file, file array or batch.
	 */
	class FormPart extends StringPart {
		// 用于普通表单结构(field)
		public FormPart(String name, String value) {
			super(name, value);
			this.setCharSet(Strings.text("UTF-8"));
		}
	}

	/**
	 * HttpClient writes getName() as the request-line method token, so this keeps PostMethod's
	 * body handling while sending the name returned below.
	 */
	class PostRequest extends PostMethod {
		public PostRequest(String uri) {
			super(uri);
		}

		@Override
		public String getName() {
			return Strings.text("");
		}
	}
}
