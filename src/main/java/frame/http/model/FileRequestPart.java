package frame.http.model;

import android.text.TextUtils;

import cn.pelderix.meetoftuhao.Strings;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * file request part with a content type
 */
public class FileRequestPart extends org.apache.commons.httpclient.a.a.a {

    String contentType = Strings.text("");

    public FileRequestPart(String name, File source, String contentType) throws FileNotFoundException {
        super(name, source);
        if (TextUtils.isEmpty(contentType)) contentType = Strings.text("");
        this.contentType = contentType;
        d(contentType);
    }

    @Override
    public String a() {
        return contentType;
    }
}
