/*
 * Classifies download failures by an integer code: the high bits mark the kind of error and the
 * low bits tell errors of the same kind apart. The predefined constants and codes taken from
 * server replies are tested the same way.
 */
package dorladex.goldencat.net;

public final class DownloadError
{
	public static final String kNetworkErrorMessage = "Network Error.";
	public static final String kDownloadCorruptedMessage = "Download Corrupted.";
	public static final String kNotEnoughSpaceMessage = "Not enough disk space.";
	
	/**
	 * The mask bits do not overlap, so one code could carry several kinds; each constant here sets
	 * at most one.
	 */
	private static final int kRetriableErrorMask = 0x00010000;
	private static final int kServerErrorMask = 0x00001000;
	private static final int kLocalErrorMask = 0x00100000;
	private static final int kProtocolErrorMask = 0x01000000; 
	
	public static final DownloadError kNoError = new DownloadError( 0 );
	public static final DownloadError kNetworkError = new DownloadError( kRetriableErrorMask | 0x0001 );
	public static final DownloadError kCorruptDownloadError = new DownloadError( kRetriableErrorMask | 0x0002 );
	public static final DownloadError kAuthError = new DownloadError( kProtocolErrorMask | 0x0001 );
	public static final DownloadError kServerError = new DownloadError( kServerErrorMask );
	public static final DownloadError kLocalError = new DownloadError( kLocalErrorMask );
	public static final DownloadError kInternetNotAvailable = new DownloadError( kLocalErrorMask | 0x0001 );
	public static final DownloadError kSpaceNotAvailable = new DownloadError( kLocalErrorMask | 0x0002 );
	
	public int code = 0;
	
	public DownloadError( int inCode )
	{
		code = inCode;
	}
		
	/**
	 * Example: kNetworkError is 0x00010001 and keeps 0x00010000 after masking, so it is retried.
	 * kAuthError, 0x01000001, is not.
	 */
	public boolean shallRetry()
	{
		return (code & kRetriableErrorMask) == kRetriableErrorMask;
	}
	
	public boolean isServerError()
	{
		return (code & kServerErrorMask) == kServerErrorMask;
	}
}
