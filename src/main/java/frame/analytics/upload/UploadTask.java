/*
 * Sends a report request by posting its encoding text, with its URL and headers, through
 * HttpUploader and returns that upload's response wrapper; the cancelled flag is never read.
 */
package frame.analytics.upload;

import cn.pelderix.meetoftuhao.Strings;

import frame.analytics.report.HttpUploader;
import frame.http.model.HttpRequest;
import frame.http.model.ResponseWrapper;
import frame.http.task.RequestTask;

/**
 * 上报请求的任务：把请求中的 json 文本（encoding 字段）连同请求头 POST 出去
 */
public class UploadTask extends RequestTask {

    @Override
    public ResponseWrapper doRequest(HttpRequest request, Boolean cancelled) {
        return new HttpUploader().postText(request.getUrl(), request.getHeaders(),
                request.getEncoding(), Strings.text(""));
    }
}
