/*
 * Downloads one comic through the resumable logic of DownloadTask, using the catalog entry for the
 * refid to get the final file path and a per-comic temp file.
 */
package dorladex.goldencat.async;

import java.io.File;

import dorladex.goldencat.catalog.CatalogFolderManager;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.ComicBookData;
import dorladex.goldencat.data.Downloads;
import dorladex.goldencat.net.DownloadResponse;
import dorladex.goldencat.net.ProtocolHandler;

public final class DownloadComicTask extends DownloadTask
{	
	public DownloadComicTask(DownloadProgressListener inListener)
	{
		super(inListener);		
	}	
	
	@Override
	protected void initSourceAndDestination(Downloads.DownloadData inDownload)
	{
		// The refid must name a comic in the catalog, since the result is used without a null
		// check.
		ComicBookData comic = AppDatabase.instance().getCatalog().getComic(inDownload.refid);
		mDestinationFile = new File(comic.absolutePath());				
		mTempFile = CatalogFolderManager.getComicTempFile(comic.id);		
	}
	
	@Override
	protected DownloadResponse makeProtocolRequest(int inRefId, int inOffset)
	{
		return ProtocolHandler.downloadComic(inRefId, inOffset, this);
	}
}
