/*
 * Wraps one HTTP exchange. The caller gives a URL, adds parameters and headers, optionally signs
 * the parameters through RequestHash, then calls execute. execute creates an AndroidHttpClient and
 * stores the request, response, status and reason phrase in fields. The response accessors read
 * that stored response, so execute must have produced one first, and the body can be consumed
 * once, by convertResponseToXML, saveResponseStreamToFile or close. close drains any remaining
 * body and releases the client.
 */
package dorladex.goldencat.net;

import android.net.http.AndroidHttpClient;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import dorladex.comicreader.utils.SystemUtils;
import dorladex.comicreader.utils.XMLUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.w3c.dom.Document;

public class RestClient {
	static final String kXMLContentType = "application/xml";
	static final String kGoldenCatUserAgent = "GoldenCat Android "+SystemUtils.getAppVersion();
	
	/**
	 * In milliseconds: 30 s to connect and 90 s of socket inactivity, applied only to GET
	 * requests.
	 */
	static final int kConnectionTimeout = 30*1000;
	static final int kSocketTimeout = 90*1000;
	
    public enum RequestMethod  {
        GET,
        POST
    }
    
    public enum ResponseType {
    	UNKN,
    	TEXT,
    	DATA
    };

    private String url;

    /**
     * Replaced after each execute by the HTTP status, or by kNetworkError when the request throws.
     */
    private DownloadError responseCode = DownloadError.kNoError;
    private String message;

    private HttpResponse response;
    public HttpResponse getResponse() {
		return response;
	}

	public String getErrorMessage() {
		return message;
	}

	public DownloadError getResponseCode() {
		return responseCode;
	}
	
	private HttpUriRequest request;
	public HttpUriRequest getRequest() {
		return request;
	}

	public boolean wasSuccess() {
		// Only HTTP 200 counts; other 2xx codes such as 204 do not.
		return ( responseCode.code == HttpStatus.SC_OK );
	}

	public HttpEntity getResponseEntity() {
    	HttpEntity		entity = null;
    	
    	if ( response != null ) {
    		entity = response.getEntity();
    	}
    	
    	return entity;
    }

	private AndroidHttpClient client;
	public void close() {
		try {
			// The body is drained first so the connection is released, then the client is closed.
			// Each step is skipped when there is no response or client, so this also works after a
			// failed or unrun execute.
			HttpEntity entity = getResponseEntity();
			if ( entity != null ) getResponseEntity().consumeContent();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if ( client != null ) client.close();
	}
	
    private ArrayList<NameValuePair> params;
    private ArrayList<NameValuePair> headers;

    public RestClient(String url) {
        this.url = url;
        this.params = new ArrayList<NameValuePair>();
        this.headers = new ArrayList<NameValuePair>();
    }

    public void addParam(String name, String value) {
        params.add(new BasicNameValuePair(name, value));
    }

    public void addHeader(String name, String value) {
        headers.add(new BasicNameValuePair(name, value));
    }

    /**
     * Call this after every addParam and before execute, since the hash covers only the pairs
     * present then and adds its own "hsh" pair. It also re-sorts the list by name.
     */
    public void addHash( String inToken ) throws Exception {
    	RequestHash.signRequest(params, inToken);
    }

    /*****
     * hook for signing the query string; currently returns it unchanged
     */
    private String signParams( String inParamsString ) {
    	return inParamsString;
    }
    
    
    /*********
     * require the response in the same thread (synchronously)
     * @param method
     * @throws Exception
     */
    public void execute(RequestMethod method) throws Exception {
    	// A new client is made on each call and kept for executeRequest and close.
    	client = AndroidHttpClient.newInstance(kGoldenCatUserAgent);
        execute( client, method );
    }
    
    
    private void execute(HttpClient client, RequestMethod method) throws Exception {
        switch(method) {
            case GET: {
            	//add parameters
                String combinedParams = "";
                if(!params.isEmpty()){
                	for ( NameValuePair p : params ) {
	                    String paramString = p.getName() + "=" + URLEncoder.encode(p.getValue(),"UTF-8");
	                    // The first pair goes in without a separator; names are not encoded, so
	                    // a=1 then b="x y" gives "a=1&b=x+y".
	                    if(combinedParams.length() > 1) {
	                        combinedParams += "&" + paramString;
	                    } else {
	                        combinedParams += paramString;
	                    }
                	}
                }

                // With no parameters no "?" is appended.
                if(combinedParams.length() > 0) {
                	combinedParams = "?" + signParams( combinedParams );
                }
                
                HttpGet request = new HttpGet(url + combinedParams);

                //add headers
                for(NameValuePair h : headers) {
                    request.addHeader(h.getName(), h.getValue());
                }

                HttpParams httpParams = new BasicHttpParams();
        		HttpConnectionParams.setConnectionTimeout( httpParams, kConnectionTimeout );
        		HttpConnectionParams.setSoTimeout( httpParams, kSocketTimeout );
        		request.setParams(httpParams);

                executeRequest(request, url);
                
                break;
            }
            case POST: {
                // POST sends the parameters as a UTF-8 form body instead of a query string.
                HttpPost request = new HttpPost(url);

                //add headers
                for(NameValuePair h : headers) {
                    request.addHeader(h.getName(), h.getValue());
                }

                if(!params.isEmpty()){
                    request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                }

                executeRequest(request, url);
                break;
            }
        }
    }

    private void executeRequest(HttpUriRequest inRequest, String url) {
    	try {
    		request = inRequest;
			response = client.execute(request);

			if ( response != null ) {
				responseCode = new DownloadError( response.getStatusLine().getStatusCode() );
				message = response.getStatusLine().getReasonPhrase();

				// A non-200 body is drained here, so later reads of the entity find nothing.
				if ( response.getStatusLine().getStatusCode() != HttpStatus.SC_OK ) {
					if ( response.getEntity() != null ) {
						response.getEntity().consumeContent();
					}
				}
			}
			
    	} catch ( Exception e ) {
    		// Timeouts and I/O errors end here. response keeps its earlier value, which is null on
    		// a first call.
    		responseCode = DownloadError.kNetworkError;
            message = e.getMessage();
			e.printStackTrace();
		}
    }
    
    public ResponseType getResponseType() {
    	ResponseType	outType = ResponseType.UNKN;
    	    	
    	// Throws NullPointerException if execute never produced a response.
    	HttpEntity entity = response.getEntity();
    	if ( entity != null ) {
	    	Header contentType = entity.getContentType();
	    	if ( contentType != null ) {
	    		String value = contentType.getValue();
	    		if ( value != null ) {
	    			// Any type containing "application/xml", charset suffix or not, is TEXT, and
	    			// every other type is DATA. No entity or header gives UNKN.
	    			if ( value.contains("application/xml") ) {
	    				outType = ResponseType.TEXT;
	    			} else {
	    				outType = ResponseType.DATA;
	    			}
	    		}
	    	}
    	}
    	
    	return outType;
    }
    
    public Document convertResponseToXML() {
    	Document outDocument = null;
    	
    	HttpEntity entity = response.getEntity();
    	if ( entity != null ) {
    		try {
    			// Returns null on IOException, and the finally block drains the entity either way,
    			// so the body cannot be read again.
    			outDocument = XMLUtils.parseXML( entity.getContent() );
    		} catch ( IOException e ) {
    			e.printStackTrace();
    		} finally {
				try {
					entity.consumeContent();
				} catch ( IOException e ) {
					e.printStackTrace();
				}
    		}
        }
        
        return outDocument;
    }
    
    public long getContentLength() {
		long outLength = 0;
		
    	HttpEntity entity = response.getEntity();
    	if ( entity != null ) {
    		try {
				// HttpEntity gives a negative value when the length is unknown; this returns 0
				// when there is no entity.
				outLength = entity.getContentLength();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
    	}
    	
    	return outLength;
	}

    public boolean saveResponseStreamToFile( String saveAs ) {
    	boolean outStatus = false;
    	FileOutputStream out = null;
    	
    	try {
        	HttpEntity entity = response.getEntity();
        	if ( entity != null ) {
        		// A path that cannot be opened returns false without logging. true means the
        		// entity existed and was fully written.
        		out = new FileOutputStream( saveAs );
				entity.writeTo( out );
				entity.consumeContent();
	        	outStatus = true;
        	}
    	} catch ( FileNotFoundException e1 ) {
    		//ignore it - keep status to FALSE;
		} catch ( IOException e ) {
			e.printStackTrace();
    	} finally {
    		// The stream is closed whether writing succeeded or not.
    		if ( out != null ) {
    			try {
					out.close();
				} catch ( Exception e2 ) {
					e2.printStackTrace();
				}
    		}
    	}
    	
    	return outStatus;
    }
    
}
