/*
 * Supplies descriptive details for each comic from a zip of XML files, one entry per comic id. If
 * the archive is missing, it is copied from an app resource on first use, then opened once by the
 * lazily created instance. getInfoFor looks up "<id>.xml" and parses it with the DOM API into a
 * ComicInfoData. When any step fails it returns a shared blank instance whose fields are all null.
 * Parsed text is trimmed, and list sections are joined with a comma or newline separator.
 */
package dorladex.goldencat.catalog;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import dorladex.comicreader.utils.MiscUtils;
import dorladex.comicreader.utils.StreamUtils;
import dorladex.goldencat.R;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ComicInfoManager
{
	static	ComicInfoManager 		_instance = null;
	/**
	 * Stays null when the archive could not be copied or opened; getInfoFor then returns the blank
	 * instance for every id.
	 */
	ZipFile							mInfoArchive = null;
	
	private ComicInfoManager()
	{
		initInfoFile();
	}
	
	public static ComicInfoManager instance()
	{
		if (_instance == null)
			_instance = new ComicInfoManager();
		
		return _instance;
	}

	private void initInfoFile()
	{
		File 		archive = new File(CatalogFolderManager.getInfoArchivePath());
		
		// The copy happens only when the file is missing; if it fails, the exists check below
		// skips opening.
		if (!archive.exists())
			MiscUtils.saveResourceToFile(R.raw.info, archive);
		
		if (archive.exists())
		{
			try
			{
				mInfoArchive = new ZipFile(archive, ZipFile.OPEN_READ);
			} 
			catch (Exception e)
			{
				mInfoArchive = null;
				
				e.printStackTrace();
			}
		}
	}
	
	public ComicInfoData getInfoFor(int comicid)
	{
		// The same blank instance goes to every caller when the archive, the entry or the stream
		// is unavailable.
		ComicInfoData 		outData = ComicInfoData.kBlankInfo;
		
		if (mInfoArchive != null)
		{
			// Comic 42 is looked up as the entry "42.xml".
			ZipEntry   thumbentry = mInfoArchive.getEntry(comicid + ".xml");
			
			if (thumbentry != null)
			{
				try 
				{
					InputStream datastream = mInfoArchive.getInputStream(thumbentry);
					
					if (datastream != null)
						outData = new ComicInfoData(datastream);
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			
			}
		}
		
		return outData;
	}
	
	public static class ComicInfoData
	{
		static final String				kFSIDAttributeName = "fid";
		static final String				kNewlineSeperator  = "\n";
		static final String				kCommaSeperator    = ", ";
		
		/**
		 * All of its fields are null, whereas a parsed instance gets "" for elements that are
		 * absent.
		 */
		static	ComicInfoData			kBlankInfo = new ComicInfoData();
		
		public	String					fsProductId = null;

		public	String					title       = null;
		public	String					publisher   = null;
		public	String					series      = null;
		public	String					issue       = null;
		public	String					year        = null;
		public	String					genres      = null;
		public	String					writers     = null;
		public	String					editors     = null;
		public	String					synopsis    = null;
		public	String					stories     = null;
		
		private ComicInfoData()
		{
		}
		
		/**
		 * If parsing fails, the fields stay null; the stream is closed in every case.
		 */
		public ComicInfoData(InputStream infostream)
		{
			try
			{
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	            DocumentBuilder db         = dbf.newDocumentBuilder();
	            Document        infolet = db.parse(infostream);
	            Element         root       = infolet.getDocumentElement();
	            
	            if (root != null)
	            {
					// By the DOM standard, getAttribute returns "" when the attribute is absent.
					fsProductId = root.getAttribute(kFSIDAttributeName);
					title       = getElementText(root, "title");
					series      = getElementText(root, "series");
					issue       = getElementText(root, "issue");
					year        = getElementText(root, "year");
					synopsis    = getElementText(root, "synopsis");
					stories     = aggregateChildElements(root, "stories", "story", kNewlineSeperator);
					genres      = aggregateChildElements(root, "genres", "genre", kCommaSeperator);
					publisher   = aggregateChildElements(root, "publishers", "publisher", kCommaSeperator);
					writers     = aggregateChildElements(root, "writers", "writer", kCommaSeperator);
					editors     = aggregateChildElements(root, "editors", "editor", kCommaSeperator);
	            }
			}
			 catch (Exception e)
		     {
				Log.d("Catalog Info Manager", "Failed to parse infolet", e);
		     }
			finally 
			{
				StreamUtils.safeCloseStream(infostream);
			}
		}
		
		/**
		 * getElementsByTagName searches all descendants, so the first match at any depth under
		 * root is used; "" when there is none.
		 */
		String getElementText(Element root, String childname)
		{
			String		outValue = "";
			NodeList    children = root.getElementsByTagName(childname);
			
			if (children != null && children.getLength() > 0)
				outValue = children.item(0).getTextContent().trim();
			
			return outValue;
		}
		
		/**
		 * Only the first container found is used, and empty child values are skipped: "Action", ""
		 * and "Drama" with ", " give "Action, Drama".
		 */
		String aggregateChildElements(Element root, String containername, String childname, String inSeperator)
		{
			String		outValue  = "";
			NodeList    children  = root.getElementsByTagName(containername);
			
			if (children != null && children.getLength() > 0)
			{
				Element     container = (Element)children.item(0);
				
				children = container.getElementsByTagName(childname);
				
				int			count = children.getLength();
				
				if (children != null && count > 0)
				{
					StringBuffer 	buffer = new StringBuffer();
					
					for(int nIndex = 0; nIndex < count; nIndex++)
					{
						String val = children.item(nIndex).getTextContent().trim();
						
						if (val.length() > 0)
						{
							buffer.append(val);
							buffer.append(inSeperator);
						}
					}
					
					int length = buffer.length();
					
					// drop the trailing separator, if anything was appended
					if (length > 0)
						buffer.delete(length - inSeperator.length(), length);
					
					outValue = buffer.toString();
				}
			}
			
			return outValue;
		}
	}
}
