/*
 * Downloads a catalog file through the resumable logic of DownloadTask, using the download's refid
 * as a quality level that selects both the final catalog path and its temp file; requests pass
 * this task as the error listener.
 */
package dorladex.goldencat.async;

import java.io.File;

import dorladex.goldencat.catalog.CatalogFolderManager;
import dorladex.goldencat.data.Downloads;
import dorladex.goldencat.net.DownloadResponse;
import dorladex.goldencat.net.ProtocolHandler;

public final class DownloadCatalogTask extends DownloadTask
{
	public DownloadCatalogTask(DownloadProgressListener inListener)
	{
		super(inListener);		
	}
	
	@Override
	protected void initSourceAndDestination(Downloads.DownloadData inDownload)
	{
		int quality = inDownload.refid;							
		mDestinationFile = new File(CatalogFolderManager.getCatalogFilePath(quality));		
		mTempFile = CatalogFolderManager.getCatalogTempFile(quality);		
	}
	
	protected DownloadResponse makeProtocolRequest(int inRefId, int inOffset)
	{
		return ProtocolHandler.downloadCatalog(inRefId, inOffset, this);
	}
}
