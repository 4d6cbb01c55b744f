/*
 * Builds and sends GET requests to the content service for device registration, covers, the
 * catalog and comics. Each call first picks a host from the pool that resolves by name. getClient
 * then adds the account id where needed, a protocol-version header, the application id, the device
 * id and a sequence number kept in preferences. Each method adds its own parameters and then calls
 * addHash with the account token before execute. A data reply goes to the caller as a
 * DownloadResponse that owns the open client; an XML reply or a failure goes to the
 * ProtocolErrorListener, and the client is closed.
 */
package dorladex.goldencat.net;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.locks.ReentrantLock;

import dorladex.comicreader.utils.SystemUtils;
import dorladex.comicreader.utils.XMLUtils;
import dorladex.goldencat.AppVersion;
import dorladex.goldencat.async.ProtocolErrorListener;
import dorladex.goldencat.catalog.AccountManager;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.Preferences;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class ProtocolHandler
{
	static final String kProtocolPrefix = "http://";

	static final String kCoverService = "/getcover.ashx";
	static final String kCatalogService = "/getcatalog.ashx";
	static final String kComicService = "/getcomic.ashx";
	static final String kRegistrationService = "/account.ashx";
	
	/**
	 * Header names that DownloadResponse reads back from replies for the full file size and the
	 * checksum.
	 */
	static final String KeyFileSizeHeaderParam = "file-size";
	static final String KeyFileChecksumHeaderParam = "file-checksum";
	static final String KeyProtocolVersionHeaderParam = "protocol-version";
	
	static final String KeySuccessStatus = "success";
	static final String KeyFailureStatus = "failure";
	static final String KeyComicIdQueryParam = "cid";
	static final String KeyPublisherIdQueryParam = "pid";
	static final String KeyApplicationIdQueryParam = "aid";
	static final String KeyDeviceIdQueryParam = "did";
	static final String KeySequenceIdQueryParam = "seq";
	static final String KeyAccountIdQueryParam = "acid";
	static final String KeyRequestHashQueryParam = "hsh";
	static final String KeyCatalogTypeQueryParam = "cty";
	static final String KeyRequestDataQueryParam = "req";
	static final String KeyThumbnailQualityQueryParam = "thq";
	static final String KeyRestartMarkerQueryParam = "rst";
	static final String KeyRequestTypeQueryParam = "rqt";
	static final String KeyDeviceModelQueryParam = "dmd";
	static final String KeyDeviceNameQueryParam = "dnm";
	static final String KeyRequestTypeRegister = "register";

	static final int kReachableTimeout = 2000;
	/**
	 * The number of pool hosts getServiceEndpoint tries on each call before it gives up.
	 */
	static final int kMaxRetry = 3;
	
	static final String[] kServicePointPool = new String[]
	{
		"node1.service.example",
		"node2.service.example",
		"node3.service.example",
		"node4.service.example"
	};
	
	/**
	 * Serializes getSequenceId so that two threads cannot read the same stored value and hand out
	 * the same number.
	 */
	static ReentrantLock _sequencelock = new ReentrantLock(); 

	/**
	 * Returns null when no host resolves or the request throws. Otherwise Status and Data start
	 * from the HTTP outcome and, on success, are replaced by the XML reply's status, code and
	 * data. No account id is required here, so getClient cannot return null.
	 */
	public static XMLResponse registerDevice(String inAccountIdFound, String inTokenFound)
	{
		XMLResponse outData = null;
		
		String service = getServiceEndpoint(kRegistrationService);
		if ( service != null )
		{
			RestClient client = getClient(service, false);
			client.addParam(KeyRequestTypeQueryParam, KeyRequestTypeRegister);
			client.addParam(KeyDeviceModelQueryParam, SystemUtils.getDeviceInternalName());
			client.addParam(KeyDeviceNameQueryParam, SystemUtils.getDeviceName());
			
			// The account id is sent only when one is passed and it is not empty.
			if ( inAccountIdFound != null && inAccountIdFound.length() > 0 )
				client.addParam(KeyAccountIdQueryParam, inAccountIdFound);

			try
			{
		    	client.addHash( inTokenFound );
				client.execute( RestClient.RequestMethod.GET );
				outData = new XMLResponse();
				outData.Status = client.wasSuccess();
				outData.Data = client.getErrorMessage();
	
				if ( outData.Status )
				{
					Document response = client.convertResponseToXML();
					parseResponse(response, outData);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				client.close();
			}
		}
	
		return outData;
	}

	
	public static DownloadResponse downloadCover( int inComicId, ProtocolErrorListener inListener )
	{
		DownloadResponse outResponse = null;
		
		String service = getServiceEndpoint(kCoverService);
		if ( service != null )
		{
			RestClient client = getClient(service, true);
			if ( client != null )
			{
				client.addParam(KeyComicIdQueryParam, String.valueOf(inComicId));
	
				try
				{
					client.addHash(AccountManager.instance().getToken());

					client.execute( RestClient.RequestMethod.GET );
					// Unlike the catalog and comic calls, there is no wasSuccess check here. Any
					// reply that is not DATA is read as an XML error reply, and its code becomes
					// the DownloadError.
					if ( client.getResponseType() == RestClient.ResponseType.DATA )
					{
						outResponse = new DownloadResponse( client );
						// Clearing the local reference stops finally from closing the client,
						// which the DownloadResponse now owns; the caller frees it with
						// freeContent.
						client = null;
					}
					else
					{
						XMLResponse data = new XMLResponse();
						parseResponse(client.convertResponseToXML(), data);
						inListener.onError(new DownloadError(data.Code), data.Data);
					}
				}
				catch (Exception ex)
				{
					inListener.onError(DownloadError.kNetworkError, ex.getMessage());
					ex.printStackTrace();
					client.close();
				}
				finally
				{
					if ( client != null )
						client.close();
				}
			}
			else
			{
				// getClient returns null when AccountManager has no account id.
				inListener.onError(DownloadError.kAuthError, "Account registration failed.");	
			}
		}	
		else
		{
			inListener.onError(DownloadError.kInternetNotAvailable, "Service Unreachable.");
		}
		
		return outResponse;
	}

	public static DownloadResponse downloadCatalog(int inThumbnailQuality, int startIndex, ProtocolErrorListener inListener)
	{
		DownloadResponse outResponse = null;
		
		String service = getServiceEndpoint(kCatalogService);
		if ( service != null )
		{
			RestClient client = getClient(service, true);
			if ( client != null )
			{
				client.addParam(KeyCatalogTypeQueryParam, "all");
				client.addParam(KeyThumbnailQualityQueryParam, String.valueOf(inThumbnailQuality));
				client.addParam(KeyRestartMarkerQueryParam, String.valueOf(startIndex));
	
				try
				{
					client.addHash(AccountManager.instance().getToken());
					client.execute( RestClient.RequestMethod.GET );
					// A successful HTTP outcome can still carry an XML error reply instead of
					// data, so the response type is checked next.
					if ( client.wasSuccess() )
					{
						if ( client.getResponseType() == RestClient.ResponseType.DATA )
						{
							outResponse = new DownloadResponse( client );
							client = null;
						}
						else
						{
							XMLResponse data = new XMLResponse();
							parseResponse(client.convertResponseToXML(), data);
							inListener.onError(new DownloadError(data.Code), data.Data);
							client.close();
						}
					}
					else
					{
						// Non-success HTTP outcome: the listener gets the client's response code
						// and error message, and finally closes the client.
						inListener.onError(client.getResponseCode(), client.getErrorMessage());
					}
				}
				catch (Exception ex)
				{
					// Any exception, including from addHash or execute, is reported as
					// kNetworkError, which carries the retriable bit.
					inListener.onError(DownloadError.kNetworkError, ex.getMessage());
					ex.printStackTrace();
				}
				finally
				{
					if ( client != null )
						client.close();
				}
			}
			else
			{
				inListener.onError(DownloadError.kAuthError, "Account registration failed.");	
			}
		}	
		else
		{
			inListener.onError(DownloadError.kInternetNotAvailable, "Service Unreachable.");
		}
		
		return outResponse;
	}
	
	public static DownloadResponse downloadComic( int inComicId, int startIndex, ProtocolErrorListener inListener )
	{
		DownloadResponse outResponse = null;
		
		String service = getServiceEndpoint(kComicService);
		if ( service != null )
		{
			RestClient client = getClient(service, true);
			if ( client != null )
			{
				client.addParam(KeyComicIdQueryParam, String.valueOf(inComicId));
				client.addParam(KeyRestartMarkerQueryParam, String.valueOf(startIndex));
	
				try
				{
					client.addHash(AccountManager.instance().getToken());

					client.execute( RestClient.RequestMethod.GET );
					if ( client.wasSuccess() )
					{
						if ( client.getResponseType() == RestClient.ResponseType.DATA )
						{
							outResponse = new DownloadResponse( client );
							client = null;
						}
						else
						{
							XMLResponse data = new XMLResponse();
							parseResponse(client.convertResponseToXML(), data);
							inListener.onError(new DownloadError(data.Code), data.Data);
							client.close();
						}
					}
					else
					{
						inListener.onError(client.getResponseCode(), client.getErrorMessage());
					}
				}
				catch (Exception ex)
				{
					inListener.onError(DownloadError.kNetworkError, ex.getMessage());
					ex.printStackTrace();
				}
				finally
				{
					if ( client != null )
						client.close();
				}
			}
			else
			{
				inListener.onError(DownloadError.kAuthError, "Account registration failed.");	
			}
		}	
		else
		{
			inListener.onError(DownloadError.kInternetNotAvailable, "Service Unreachable.");
		}
		
		return outResponse;
	}
	
	/**
	 * Returns null only when inAddAccount is true and no account id is stored; the callers turn
	 * that into kAuthError. Every client built here uses up a fresh sequence number.
	 */
	private static RestClient getClient( String inEndPoint, boolean inAddAccount )
	{
		RestClient client = new RestClient(inEndPoint);
		
		if ( inAddAccount )
		{
			String accountid = getAccountId();
			if ( accountid != null )
			{
				client.addParam(KeyAccountIdQueryParam, accountid);
			}
			else
			{
				client = null;
			}
		}
		
		if ( client != null )
		{
			client.addHeader(KeyProtocolVersionHeaderParam, "1");
			client.addParam(KeyApplicationIdQueryParam, AppVersion.getApplicationId());
			client.addParam(KeyDeviceIdQueryParam, 
					AppDatabase.instance().getAppPreferences().getPreference("device-id"));
			client.addParam(KeySequenceIdQueryParam, 
					String.valueOf(getSequenceId()));
		}
		
		return client;
	}
	
	private static String getAccountId()
	{
		return AccountManager.instance().getAccountId();
	}
	
	/**
	 * Returns the stored sequence-id and stores the next value. For example, a stored 7 returns 7
	 * and leaves 8; with nothing stored, the default passed is 1.
	 */
	private static int getSequenceId()
	{
		_sequencelock.lock();
		
		try
		{
			Preferences prefs = AppDatabase.instance().getAppPreferences();
			int seqid = (int)prefs.getIntegerPreference("sequence-id", 1);
			prefs.setPreference("sequence-id", String.valueOf(seqid + 1));

			return seqid;
		}
		finally
		{
			_sequencelock.unlock();
		}
	}
	
	/**
	 * Leaves inResponseData unchanged when there is no document or no root element. Otherwise it
	 * reads the status, code and data values, and Status is true only for the exact text success.
	 */
	private static void parseResponse( Document inResponseXml, XMLResponse inResponseData )
	{
		if ( inResponseXml != null )
		{
			Element response = inResponseXml.getDocumentElement();
			if ( response != null )
			{
				inResponseData.Status = KeySuccessStatus.equals(XMLUtils.getNodeValue(response, "status"));
				inResponseData.Code = XMLUtils.getIntNodeValue(response, "code");
				inResponseData.Data = XMLUtils.getNodeValue(response, "data");
			}
		}
	}
	
	// Starts at a time-based host of the pool and takes the first one that resolves, trying up to kMaxRetry hosts.
	private static String getServiceEndpoint( String inService )
	{
		String outEndpoint = null;

		int count = kServicePointPool.length;
		// Example: with four hosts and a clock value of 1003 ms, 1003 % 4 is 3, so node4, node1
		// and node2 are tried in that order. With kMaxRetry at 3, one host is never tried on a
		// given call.
		int index = (int) (System.currentTimeMillis() % count);
		int retrycount = 0;
		do
		{
			String endpoint = kServicePointPool[index];
			try
			{
				InetAddress address = InetAddress.getByName(endpoint);
				if ( address != null )
					outEndpoint = endpoint;
			}
			catch (UnknownHostException e)
			{
				e.printStackTrace();
			}
			
			retrycount++;
			// Wraps from the last host back to the first.
			index = ++index % count;
		}
		while ( outEndpoint == null && retrycount < kMaxRetry );
		
		return outEndpoint != null 
				? kProtocolPrefix + outEndpoint + inService 
				: null;
	}

}
