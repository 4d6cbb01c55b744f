/*
 * Callback that receives a DownloadError together with the URL whose request failed.
 */
package dorladex.goldencat.async;

import dorladex.goldencat.net.DownloadError;

public interface ProtocolErrorListener {

	void onError(DownloadError inError, String inTargetURL);
	
}
