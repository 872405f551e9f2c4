/*
 * Callbacks for one transfer: start, success or error, completion with its response, and progress.
 */
package frame.http;

import frame.http.model.ResponseWrapper;

public interface TransferListener {
	public void onStart2(int arg0);
	public void onSuccess2(ResponseWrapper arg0, int arg1);
	public void onError2(int arg0);
	public void onComplete(ResponseWrapper arg0, int arg1);
	public void onProgress(int arg0);
}
