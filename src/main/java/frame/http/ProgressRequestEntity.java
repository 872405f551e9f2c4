/*
 * Sends a multipart HTTP request body while reporting upload progress. writeRequest wraps the
 * target stream in a counting filter, the multipart parent writes every part through that filter,
 * and the filter passes the running byte total to the listener after each write.
 */
package frame.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.params.HttpMethodParams;

public class ProgressRequestEntity extends MultipartRequestEntity
{
    private ProgressListener listener;

    public ProgressRequestEntity(Part[] parts, HttpMethodParams params, ProgressListener listener)
    {
        super(parts, params);
        this.listener = listener;
    }

    @Override
    public void writeRequest(OutputStream out) throws IOException
    {
        // A new counter is made on each call, so a request body written again reports from zero.
        CountingOutputStream countingOut = new CountingOutputStream(out, listener);
        super.writeRequest(countingOut);
    }

    public static class CountingOutputStream extends FilterOutputStream
    {
        private final ProgressListener listener;
        private long                   bytesWritten;

        public CountingOutputStream(OutputStream out, ProgressListener listener)
        {
            super(out);
            this.listener = listener;
            this.bytesWritten = 0L;
        }

        @Override
        public void write(byte[] buf, int off, int len) throws IOException
        {
            // Writes the block straight to the wrapped stream, because super.write here would
            // route each byte through write(int) and count it twice. For example, blocks of 4096
            // and then 1024 bytes report 4096, then 5120.
            out.write(buf, off, len);
            bytesWritten += len;
            listener.onProgress(bytesWritten);
        }

        @Override
        public void write(int b) throws IOException
        {
            out.write(b);
            bytesWritten++;
            listener.onProgress(bytesWritten);
        }
    }

    public static interface ProgressListener
    {
        public void onProgress(long uploaded);
    }
}
