/*
 * Signs a request's parameter list in place. The values are sorted by name, ignoring case, and
 * joined with colons, then run through HMAC-SHA1 under a key derived from the "seq" value and the
 * token (or a built-in string when there is no token). The Base64 result is appended as "hsh". A
 * null key or hash becomes an exception.
 */
package dorladex.goldencat.net;

import android.util.Base64;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class RequestHash {
	
	final static String kDefaultSigningKey = "SIGNING_KEY_PLACEHOLDER";
	/**
	 * computeKey picks a row; each entry is a character index into the token, so the token must be
	 * longer than every index in that row or charAt throws.
	 */
	final static int[][] kMatrix = {
		{ 2,8,6,19,12,11,7,21,9,9,13,13,19 },
		{ 12,18,16,9,13,1,0,12,19,17,10,6,9 },
		{ 5,18,4,19,21,13,14,15,19,3,16,4,2 },
		{ 0,21,14,9,1,17,19,16,12,3,5,8,15 },
		{ 21,18,16,9,2,1,17,5,8,15,15,8,7 },
		{ 13,13,16,16,12,7,7,19,9,13,6,2,1 },
		{ 5,5,17,13,12,1,7,8,9,11,16,3,14 },
		{ 0,8,6,9,12,1,0,21,9,19,13,3,18 },
		{ 9,3,4,1,2,11,17,5,15,20,12,13,19 },
		{ 12,18,6,7,1,10,17,20,11,0,1,15,1 }
	};
	
	public static void signRequest( ArrayList<NameValuePair> inParams, String inToken ) throws Exception {
		// This sorts the caller's list as a side effect, and an empty list throws here from
		// deleteCharAt(-1), before the seq check.
		String		params = getParamsString(inParams);

		String		seq = null;
		for ( Iterator<NameValuePair> i=inParams.iterator(); i.hasNext(); ) {
			NameValuePair	nvp = i.next();
			
			if ( nvp.getName().equals("seq") ) {
				seq = nvp.getValue();
				break;
			}
		}
		if ( seq == null ) throw new Exception("Internal Error");
		
		String		signingKey = null;
		if ( inToken != null ) {
			signingKey = getUserSigningKey( inToken, seq );
		} else {
			signingKey = getDefaultSigningKey( seq );
		}
		if ( signingKey == null ) throw new Exception("Internal Error");
		
		String		hmac = computeHash(params, signingKey);
		if ( hmac == null ) throw new Exception("Internal Error");
		
		// Added after hashing, so "hsh" is not covered; a second call would include this pair in
		// the new hash.
		inParams.add( new BasicNameValuePair("hsh", hmac) );
	}
	
	static String getParamsString( ArrayList<NameValuePair> inParams ) {
		sortParams(inParams);

		StringBuffer	buff = new StringBuffer(100);
		for ( Iterator<NameValuePair> i=inParams.iterator(); i.hasNext(); ) {
			NameValuePair	nvp = i.next();
			
			buff.append( nvp.getValue() );
			buff.append( ":" );
		}
		// Drops the trailing colon; values "a", "b" give "a:b".
		buff.deleteCharAt( buff.length()-1 );
		
		return buff.toString();
	}

	
	static String computeHash( String inString, String inKey ) {
		Mac mac;
		String outHash = null;
		try {
			mac = Mac.getInstance( "HmacSHA1" );
			SecretKeySpec signingKey = new SecretKeySpec(inKey.getBytes("UTF-8"), mac.getAlgorithm() );
			mac.init(signingKey);
			byte hash[] = mac.doFinal( inString.getBytes("UTF-8") );
			
			outHash = Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure yields null, which signRequest turns into an exception.
			e.printStackTrace();
		}
		
		return outHash;
	}
	
	static void sortParams( ArrayList<NameValuePair> inParams ) {
	    Collections.sort( inParams, new Comparator<NameValuePair>() {
	        @Override
	        public int compare(NameValuePair c1, NameValuePair c2) {
	            // Collections.sort is stable, so names differing only in case keep their insertion
	            // order.
	            return c1.getName().compareToIgnoreCase(c2.getName());
	        }
	    });
	}
	
	
	static String getUserSigningKey( String inToken, String inSequenceId ) {
		return computeKey( inToken, inSequenceId );
	}
	
	
	static String getDefaultSigningKey( String inSequenceId ) {
		return computeKey( kDefaultSigningKey, inSequenceId );
	}
	
	static String computeKey( String inToken, String inSequenceId ) {

		// A non-numeric seq throws NumberFormatException and a negative one gives a negative row
		// index. Example: seq "23" gives 23 % 10 = 3, so the key is the token's characters at row
		// 3's 13 indices 0, 21, 14 and onward.
		int sequence_number = Integer.parseInt( inSequenceId );
		int offset = sequence_number % kMatrix.length;
		
		StringBuffer buff = new StringBuffer( kMatrix[offset].length );
		for ( int column : kMatrix[offset] ) {
			buff.append( inToken.charAt(column) );
		}
		
		return buff.toString();
	}
}
