/*
 * Buffered input stream whose read(byte[]) gives a network read one second chance before failing
 * with ReadFailedException.
 */
package dorladex.goldencat.net;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import dorladex.comicreader.utils.SystemUtils;

public class NetStream extends BufferedInputStream
{
	public class ReadFailedException extends IOException
	{		
		private static final long serialVersionUID = 4024129715088066070L;

		public ReadFailedException(String string) {
			super(string);
		}
	}

    private static final int kRetryWaitInterval = 500;
    
    public NetStream(InputStream in) {
		super(in);
	}
    
    // Returns the first successful read; a failed or empty read is retried once after a short wait.
    @Override
    public int read(byte[] buffer) throws IOException 
    {
        int nretries = 0;
        
        while (true)
        {
	    	try
	    	{
	    		int data = super.read(buffer);
	    		// A result of zero or -1 counts as a failure, just like an exception. At end of
	    		// stream the caller therefore gets ReadFailedException after the wait, not -1.
	    		if (data > 0)
	    			return data;
	    	}
	    	catch (Exception e)
	    	{
	    		e.printStackTrace();
	    	}
	    	
	    	if (nretries != 0)
	    		throw new ReadFailedException("Error reading data");

	    	// Waits kRetryWaitInterval, 500 ms, before the single retry.
	    	SystemUtils.safeSleep(kRetryWaitInterval);
	    	nretries++;
        }
    }
}
