/*
 * Collects file parts for a multipart upload in insertion order. addRequest appends a
 * FileRequestPart with the default content type, while createRequest builds a standalone part with
 * a caller-chosen type and does not add it.
 */
package frame.http.model;

import cn.pelderix.meetoftuhao.Strings;

import org.apache.commons.httpclient.methods.multipart.Part;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * multi file upload with ApacheHttpClient
 */
public class RequestBatch {

    private ArrayList<Part> requests = new ArrayList<Part>();

    public void addRequest(String name, File file) throws FileNotFoundException {
        FileRequestPart file1 = new FileRequestPart(name, file, Strings.text(""));
        requests.add(file1);
    }

    /**
     * Returns the live list, so callers see later additions and can change it.
     */
    public List<Part> getRequests() {
        return requests;
    }

    public static Part createRequest(String name, File file, String contentType) throws FileNotFoundException {
        FileRequestPart file1 = new FileRequestPart(name, file, contentType);
        return file1;
    }

}
