/*
 * Runs a request as an upload: HttpUtil.uploadFile gets the url, the extras, the body and the
 * callback, and the resulting wrapper goes back to RequestTask.run to be judged.
 */
package frame.http.task;

import frame.http.HttpUtil;
import frame.http.model.HttpRequest;
import frame.http.model.ResponseWrapper;

/**
 * request task uploading the request's extras with its callback
 */
public class FormRequestTask extends RequestTask {

    @Override
    public ResponseWrapper doRequest(HttpRequest request, Boolean cancelled) {
        HttpUtil helper = new HttpUtil(cancelled);
        ResponseWrapper raw = helper.uploadFile(request.getUrl(), request.getExtras(), request.getBody(), request.callback);
        return raw;
    }
}
