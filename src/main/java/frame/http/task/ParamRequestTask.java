package frame.http.task;

import cn.pelderix.meetoftuhao.Strings;

import frame.util.Logger;
import frame.http.HttpUtil;
import frame.http.model.HttpRequest;
import frame.http.model.ResponseWrapper;

/**
 * A request task sending the url and headers, with the request tag set on the helper
 */
public class ParamRequestTask extends RequestTask {
    @Override
    public ResponseWrapper doRequest(HttpRequest request, Boolean cancelled) {
        Logger.log(Strings.text(""), Strings.text(""));
        HttpUtil helper = new HttpUtil(cancelled);
        if (request.tag != null) helper.sessionId = request.tag;
        return helper.postFormWithCharset(request.getUrl(), request.getHeaders(), Strings.text(""));
    }


}
