/*
 * Runs a request as a GET of its url with its headers through HttpUtil.doGet, logging a line
 * first; body and extras are not sent, and the wrapper goes back to RequestTask.run.
 */
package frame.http.task;

import cn.pelderix.meetoftuhao.Strings;

import frame.util.Logger;
import frame.http.HttpUtil;
import frame.http.model.HttpRequest;
import frame.http.model.ResponseWrapper;

/**
 * A simple request task sending the url with its headers
 */
public class SimpleRequestTask extends RequestTask {

    @Override
    public ResponseWrapper doRequest(HttpRequest request, Boolean cancelled) {
        HttpUtil helper = new HttpUtil(cancelled);
        Logger.log(Strings.text(""), Strings.text(""));
        return helper.doGet(request.getUrl(), request.getHeaders());
    }
}
