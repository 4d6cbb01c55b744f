/*
 * Wraps a RestClient whose request returned data. It exposes the body stream, the body length, and
 * the file size and checksum headers the server sent. ProtocolHandler hands the client over still
 * open, so the holder must call freeContent when finished; abort can end a transfer early before
 * that.
 */
package dorladex.goldencat.net;

import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class DownloadResponse
{
    private RestClient mClient;

    public DownloadResponse( RestClient inClient )
    {
    	mClient = inClient;
    }

    public boolean isContentAvailable()
    {
    	return mClient.getResponseEntity().isStreaming();
    }

    public InputStream getContentStream()
    {
    	HttpEntity entity = mClient.getResponseEntity();
    	InputStream outStream = null;
    	if ( entity != null )
    	{
    		try {
				outStream = entity.getContent();
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	
    	return outStream;
    }
    
    /**
     * The entity's own length. It is -1 when there is no entity, when the length is unknown, or
     * when reading it throws. getTotalLength instead comes from a header.
     */
    public long getContentLength()
    {
    	HttpEntity entity = mClient.getResponseEntity();
    	long outLength = -1;
    	if ( entity != null )
    	{
    		try {
				outLength = entity.getContentLength();
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}

    	return outLength;
    }
    
	/**
	 * Parses the first file-size header. Returns -1 when that header is missing or is not a valid
	 * long, for example the value 12a.
	 */
	public long getTotalLength()
    {
    	long outLength = -1;
    	HttpResponse response = mClient.getResponse();
    	if ( response != null )
    	{
    		Header[] hdrs = response.getHeaders(ProtocolHandler.KeyFileSizeHeaderParam);
    		if ( hdrs != null && hdrs.length > 0 )
    		{
    			Header header = hdrs[0];
    			try {
    				outLength = Long.parseLong(header.getValue());
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			
    		}
    	}

    	return outLength;
    }

	/**
	 * Null when the file-checksum header is missing; only the first such header is used.
	 */
	public String getChecksum()
    {
    	String outChecksum = null;

    	HttpResponse response = mClient.getResponse();
    	if ( response != null )
    	{
    		Header[] hdrs = response.getHeaders(ProtocolHandler.KeyFileChecksumHeaderParam);
    		if ( hdrs != null && hdrs.length > 0 )
    		{
    			Header header = hdrs[0];
    			outChecksum = header.getValue();
    		}
    	}
    	
    	return outChecksum;
    }
    
    public void abort()
    {
    	if (! mClient.getRequest().isAborted())
    		mClient.getRequest().abort();
    }

    /**
     * Closing the client releases the response this object reads from, so no other method should
     * be called after this one.
     */
    public void freeContent()
    {
    	mClient.close();
    }
}
