/*
 * Wraps a file as a multipart FilePart that reports the content type stored in this object,
 * falling back to a default from Strings.text when the given type is null or empty.
 */
package frame.http.model;

import android.text.TextUtils;

import cn.pelderix.meetoftuhao.Strings;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.commons.httpclient.methods.multipart.FilePart;

/**
 * file request part with a content type
 */
public class FileRequestPart extends FilePart {

    String contentType = Strings.text("");

    public FileRequestPart(String name, File source, String contentType) throws FileNotFoundException {
        super(name, source);
        if (TextUtils.isEmpty(contentType)) contentType = Strings.text("");
        this.contentType = contentType;
        setContentType(contentType);
    }

    /**
     * Overridden so the value read back is the field set in the constructor, not whatever the
     * parent holds.
     */
    @Override
    public String getContentType() {
        return contentType;
    }
}
