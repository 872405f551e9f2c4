/*
 * Runs a request by posting its extras and body to its url through HttpUtil.postFormWithType,
 * returning the wrapper for RequestTask.run to judge.
 */
package frame.http.task;

import frame.http.HttpUtil;
import frame.http.model.HttpRequest;
import frame.http.model.ResponseWrapper;

public class JsonRequestTask extends RequestTask {
    @Override
    public ResponseWrapper doRequest(HttpRequest request, Boolean cancelled) {
        HttpUtil helper = new HttpUtil(cancelled);
        ResponseWrapper raw = helper.postFormWithType(request.getUrl(), request.getExtras(), request.getBody());
        return raw;
    }
}
