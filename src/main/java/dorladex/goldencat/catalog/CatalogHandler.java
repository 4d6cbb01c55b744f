/*
 * Imports a comic catalog packed as a zip archive into the app database. When the archive holds
 * catalog.xml, process runs a SAX parse with this object as the content handler. startElement then
 * handles publisher, series and comic elements in document order, and the current publisher and
 * series kept in mParseState become the parents of the elements that follow them. Without
 * catalog.xml but with more than one entry, process instead refreshes cover images for the comics
 * already in the database. Either way the publisher, series and catalog tables are then reloaded,
 * and close releases the zip file.
 */
package dorladex.goldencat.catalog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import dorladex.comicreader.utils.StreamUtils;
import dorladex.comicreader.utils.XMLUtils;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.ComicBookData;
import dorladex.goldencat.data.Comics;
import dorladex.goldencat.data.Publishers;
import dorladex.goldencat.data.Series;
import dorladex.goldencat.ui.cataloggrid.ICatalogItem;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public final class CatalogHandler implements ContentHandler
{
	/**
	 * Receives import progress as a percentage from 0 to 100; in this class only updateCovers
	 * reports to it.
	 */
	public interface ProgressListener
	{
		void update(int inProgress);
	}
	
    /**
     * State data related to parsing
     */
	class ParseStateData 
	{	    					
	    /**
	     * Counts comics that were newly created or given a new cover file; process returns it, and
	     * a failed XML parse resets it to zero.
	     */
	    public  int						EntriesAdded;
	    
		/**
		 * Set by each accepted publisher element; every series element parsed afterwards is
		 * attached to it.
		 */
		public	Publishers.PublisherData CurrentPublisher;
		/**
		 * Set by each accepted series element; every comic element parsed afterwards is attached
		 * to it.
		 */
		public	Series.SeriesData 		 CurrentSeries;
	    
	    ParseStateData() 
	    {
	      EntriesAdded = 0;
	    }
	};
	
    ProgressListener		mListener;
    ZipFile					mCatalogFile;
    ParseStateData			mParseState;
    
    AppDatabase				mDB;
    
    /**
     * Set when the archive holds more than one entry; every thumbnail lookup is gated on it.
     */
    boolean 				mHasThumbs;
    /**
     * During an XML import, comic covers are written only when thumbnails exist and the caller
     * asked for covers.
     */
    boolean 				mHasCovers;
    boolean 				mHasCatalogXML;
    
    /**
     * Stays false when the zip cannot be opened, or when it has neither catalog.xml nor a second
     * entry.
     */
    public	boolean			Valid = false;
	
	public CatalogHandler(File inCatalogFile, boolean inHasComicCovers, ProgressListener inListener) 
	{
		super();
		
		mParseState = new ParseStateData();
		mListener = inListener;
		
		mDB = AppDatabase.instance();
		
		try 
		{
			// An IOException here leaves mCatalogFile null and Valid false.
			mCatalogFile = new ZipFile(inCatalogFile, ZipFile.OPEN_READ);
			
			// A zip holding only catalog.xml has size 1, so no thumbnails are assumed; catalog.xml
			// plus one image gives size 2 and true.
			mHasThumbs     = (mCatalogFile.size() > 1);
			mHasCovers     = (mHasThumbs && inHasComicCovers);
			mHasCatalogXML = (mCatalogFile.getEntry("catalog.xml") != null);
			
			Valid = mHasThumbs || mHasCatalogXML;
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * catalog.xml takes precedence, so inForceUpdateThumbs only matters on the cover-refresh path.
	 */
	public int process(boolean inForceUpdateThumbs)
	{
		if (mHasCatalogXML)
			processCatalogXML();
		else if (mHasThumbs)
			updateCovers(inForceUpdateThumbs);
		
		// Reloading makes the in-memory tables reflect the rows written during the import.
		mDB.getPublishers().load();
		mDB.getSeries().load();
		mDB.getCatalog().load();
		
		return mParseState.EntriesAdded;
	}
	
	void processCatalogInfo(Attributes inAttributes)
	{
		String timestamp = XMLUtils.getAttributeValue(inAttributes, "timestamp");
		// An absent or empty timestamp leaves the stored catalog-timestamp preference unchanged.
		if (timestamp != null && timestamp.length() > 0)
			AppDatabase.instance().getAppPreferences().setPreference("catalog-timestamp", timestamp);
	}
	
	void processPublisher(Attributes inPublisher)
	{
		 int id = XMLUtils.getIntAttributeValue(inPublisher, "id");
		 
		 // An element whose id reads as -1 is skipped, and CurrentPublisher keeps pointing at the
		 // previous publisher.
		 if (id != -1)
	     {
			Publishers					publisherDB = mDB.getPublishers();
			Publishers.PublisherData	publisher   = publisherDB.getPublisher(id);
			 
			// Existing publishers are reused by id, so importing the same catalog twice adds no
			// duplicate, and the stored name is kept.
			if (publisher == null)
				publisher = publisherDB.newPublisher(id, inPublisher.getValue("name"));
		  
			// A publisher thumbnail present in the archive is written on every import, replacing
			// any earlier file.
			if (mHasThumbs)
			{
				byte[] thumbdata = getThumb(id, ICatalogItem.ItemType.ekPublisher);
			  
				if (thumbdata != null)
				{
					String file = CatalogFolderManager.getPublisherThumbnailPath(id);
					CatalogFolderManager.saveToFile(file, thumbdata);
				}
			}
		  
			mParseState.CurrentPublisher = publisher;
		}
	}
	
	void processSeries(Attributes inSeries, Publishers.PublisherData inPublisher)
	{
		 int id = XMLUtils.getIntAttributeValue(inSeries, "id");
		 
		 if (id != -1)
	     {
			Series			 	seriesDB  = mDB.getSeries();
			Series.SeriesData	series    = seriesDB.getSeries(id);
			 
			// As with publishers, an existing series is reused by id and keeps its stored name and
			// publisher.
			if (series == null)
				series = seriesDB.newSeries(id, inSeries.getValue("name"), inPublisher);
		  
			if (mHasThumbs)
			{
				byte[] thumbdata = getThumb(id, ICatalogItem.ItemType.ekSeries);
			  
				if (thumbdata != null)
				{
					String file = CatalogFolderManager.getSeriesThumbnailPath(id);
					CatalogFolderManager.saveToFile(file, thumbdata);
				}
			}
		  
			mParseState.CurrentSeries = series;
		}
	}
	
	/**
	 * Adds at most 1 per comic: outAdded is set to 1, not incremented, so a new comic that also
	 * gets a cover still counts once.
	 */
	void processComic(Attributes inComic, Series.SeriesData inSeries)
	{
		int				outAdded = 0;
		int             id       = XMLUtils.getIntAttributeValue(inComic, "id");
		
		if (id != -1)
		{
			Comics 			catalogDB = mDB.getCatalog();
			ComicBookData	comic     = catalogDB.getComic(id);
			
			if (comic == null)
			{
				String		title     = XMLUtils.getAttributeValue(inComic, "title");
				int			pages     = XMLUtils.getIntAttributeValue(inComic, "pages");
				int			size      = XMLUtils.getIntAttributeValue(inComic, "size");
				int			mediastate= XMLUtils.getIntAttributeValue(inComic, "media");
				
				comic = catalogDB.newComic(id, inSeries, title, pages, size, mediastate);
				
				outAdded = 1;
			}
			
			// Covers are written without force here, so a cover file already on disk is left as it
			// is.
			if (mHasCovers && updateComicThumb(comic, catalogDB, false) == true)
			{
				outAdded = 1;
			}
		}
		
		mParseState.EntriesAdded += outAdded;
	}
	
	void updateCovers(boolean inForceUpdateThumbs)
	{
		int								nIndex = 0;
		Comics							catalogDB = AppDatabase.instance().getCatalog();
		int								nProgress;
		
		// The loop reports progress every 20 comics; with 50 comics the listener gets 0, 40 (at
		// 20), 80 (at 40), then 100.
		mListener.update(0);
		
		// All cover updates run inside one transaction, which is committed after the loop.
		AppDatabase.instance().startTrasaction();
		
		List<ComicBookData>				comics    = catalogDB.getAllComics();

		for(ComicBookData comic: comics)
		{
			++nIndex;
			
			if (updateComicThumb(comic, catalogDB, inForceUpdateThumbs) == true)
				mParseState.EntriesAdded++;
			
			if ((nIndex % 20) == 0)
			{
				// Multiplying before dividing keeps integer precision: 20 of 50 gives 2000 / 50 =
				// 40. An empty list never reaches this division.
				nProgress = ((nIndex * 100) / comics.size());
				mListener.update(nProgress);
			}
		}
		
		AppDatabase.instance().endTrasaction(true);
		
		mListener.update(100);
	}
	
	boolean updateComicThumb(ComicBookData inComic, Comics catalogDB, boolean inForce)
	{
		boolean outAdded = false;
		
		// Without inForce an existing cover is kept and not counted.
		if (mHasThumbs && (inForce || !new File(CatalogFolderManager.getCoverPath(inComic.id)).exists()))
		{
			// Returns true only when a cover file was actually written.
			byte[] thumbdata = getThumb(inComic.id, ICatalogItem.ItemType.ekComic);
			
			if (thumbdata != null)
			{
				String			file = CatalogFolderManager.getCoverPath(inComic.id);

				if (CatalogFolderManager.saveToFile(file, thumbdata))
					outAdded = true;
			}
		}
		
		return outAdded;
	}
	
	void processCatalogXML()
	{
		ZipEntry catalogentry = mCatalogFile.getEntry("catalog.xml");
		
		if (catalogentry != null)
		{
			// The database lock is released for the parse; endDocument and the finally block both
			// set it back.
			AppDatabase.instance().setLockState(false);
			
			InputStream catalogStream = null;
			try
			{
				catalogStream = mCatalogFile.getInputStream(catalogentry);
				
				if (catalogStream != null)
				{
					// A configured SAX driver takes priority; otherwise the XmlPull SAX2 driver is
					// requested.
					String		driver    = System.getProperty("org.xml.sax.driver");
					
					if (driver == null)
						driver = "org.xmlpull.v1.sax2.Driver";
					
		            XMLReader	catalogReader = XMLReaderFactory.createXMLReader(driver);
		            
		            catalogReader.setContentHandler(this);
		            catalogReader.parse(new InputSource(catalogStream));
				}
			}
			 catch (Exception e)
		     {
		       e.printStackTrace();
		       // A failed parse counts as no import, so the catalog is not taken as ready.
		       mParseState.EntriesAdded = 0;
		     }
			finally 
			{
				// These steps run whether or not the parse throws.
				StreamUtils.safeCloseStream(catalogStream);
				AppDatabase.instance().setLockState(true);
				AppDatabase.instance().clearTransactions();
			}
		}
	}
	
	byte[] getThumb(int inItemId, ICatalogItem.ItemType inItemType)
	{
		byte[]				outData = null;
		
		// ekComic maps to "comic", ekPublisher to "publisher", and any other type to "series";
		// comic 42 becomes thumbs/comic/42.jpg.
		String				entrytype = (inItemType == ICatalogItem.ItemType.ekComic) ? "comic": ((inItemType == ICatalogItem.ItemType.ekPublisher ) ? "publisher" : "series");
		ZipEntry			thumbentry = mCatalogFile.getEntry("thumbs/" + entrytype + "/" + inItemId + ".jpg");
		
		if (thumbentry != null)
		{
			InputStream 		thumbStream = null;
			try 
			{
				thumbStream = mCatalogFile.getInputStream(thumbentry);
				
				// The buffer is sized from the size the zip entry records for its uncompressed
				// data.
				outData = new byte[(int)thumbentry.getSize()];
				
				// a single read may return fewer bytes than the entry holds
				int offset = 0;
				while (offset < outData.length)
				{
					int count = thumbStream.read(outData, offset, outData.length - offset);
					// If the stream ends early, the unread tail of the array stays zero and the
					// array is still returned.
					if (count < 0)
						break;
					offset += count;
				}
			} 
			catch (IOException e) 
			{
				outData = null;
				e.printStackTrace();
			}
			finally
			{
				StreamUtils.safeCloseStream(thumbStream);
			}
		}
		
		return outData;
	}
	
	/**
	 * Nulling the field after closing makes any later call do nothing.
	 */
	public void close()
	{
		if (mCatalogFile != null)
		{
			try
			{
				mCatalogFile.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			mCatalogFile = null;
		}
	}
		
	@Override
	public void startPrefixMapping(String prefix, String uri) throws SAXException 
	{
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException 
	{
	}

	@Override
	public void endPrefixMapping(String prefix) throws SAXException 
	{
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length)	throws SAXException 
	{
	}

	@Override
	public void processingInstruction(String target, String data) throws SAXException 
	{
	}

	@Override
	public void setDocumentLocator(Locator locator) 
	{
	}

	@Override
	public void skippedEntity(String name) throws SAXException 
	{
	}

	@Override
	public void startDocument() throws SAXException 
	{
	}

	/**
	 * Sets the lock back at the end of a complete parse, before processCatalogXML's finally does
	 * the same.
	 */
	@Override
	public void endDocument() throws SAXException 
	{
		AppDatabase.instance().setLockState(true);
	}

	/**
	 * Each publisher element opens a transaction that its end tag commits, so the publisher and
	 * everything parsed before its end tag are written in that transaction.
	 */
	@Override
	public void startElement(String uri, String localName, String qName,Attributes atts) throws SAXException 
	{
		if (localName.equals("comic"))
			processComic(atts, mParseState.CurrentSeries);
		else if (localName.equals("series"))
			processSeries(atts, mParseState.CurrentPublisher);
		else if (localName.equals("publisher"))
		{
			AppDatabase.instance().startTrasaction();
			processPublisher(atts);
		}
		else if (localName.equals("catalog"))
			processCatalogInfo(atts);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{
		if (localName.equals("publisher"))
			AppDatabase.instance().endTrasaction(true);
	}
}
