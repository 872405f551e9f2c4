package frame.http.model;

import cn.pelderix.meetoftuhao.Strings;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * multi file upload with ApacheHttpClient
 */
public class RequestBatch {

    private ArrayList<org.apache.commons.httpclient.a.a.d> requests = new ArrayList<org.apache.commons.httpclient.a.a.d>();

    public void addRequest(String name, File file) throws FileNotFoundException {
        FileRequestPart file1 = new FileRequestPart(name, file, Strings.text(""));
        requests.add(file1);
    }

    public List<org.apache.commons.httpclient.a.a.d> getRequests() {
        return requests;
    }

    public static org.apache.commons.httpclient.a.a.d createRequest(String name, File file, String contentType) throws FileNotFoundException {
        FileRequestPart file1 = new FileRequestPart(name, file, contentType);
        return file1;
    }

}
