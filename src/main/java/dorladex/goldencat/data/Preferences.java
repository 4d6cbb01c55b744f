/*
 * Settings store of string keys and string values, held in a HashMap and mirrored in the settings
 * table. initializeDB creates the table and prepares an insert-or-replace statement. load then
 * reads every row into the map and writes a default for each listed key still missing. After that,
 * reads come only from the map, and each setPreference writes both the map and the table. Values
 * are stored as text: booleans as "true" or "false", and numbers as decimal strings parsed on
 * read.
 */
package dorladex.goldencat.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.HashMap;

import dorladex.comicreader.utils.PreferenceUtils;
import dorladex.comicreader.utils.SystemUtils;

public final class Preferences {
	// Private
	private HashMap<String, String> prefs = new HashMap<String, String>();
	/**
	 * Null until initializeDB succeeds; every write, including the defaults written by load, goes
	 * through it.
	 */
	private SQLiteStatement setPrefStatement = null;

	// Public
	public static final String NOCOVERS = "No Covers";
	public static final String LOWRESCOVERS = "Low Res covers";
	public static final String NORMALRESCOVERS = "Normal covers";
	
	/**
	 * These texts differ from LOWRESCOVERS and NORMALRESCOVERS, so a stored value equals only one
	 * of each pair.
	 */
	public static final String LOWRESCOVERSSTRING = "Low Res covers (65MB approx.)";
	public static final String NORMALRESCOVERSSTRING = "Normal covers (130MB approx.)";
	
	/**
	 * load sets no default for these keys, so getPreference returns null for them until something
	 * sets them.
	 */
	public static final String ACCOUNTID = "account-id";
	public static final String USERLISTSORTORDER = "list-sort-order-";
	public static final String USERLISTSELECTEDTAB = "list-selected-tab-";

	/**
	 * load gives this key the default TEXTANDVIBRATION, one of the values declared further down.
	 */
	public static final String NOTIFICATIONTYPE = "notify";

	/**
	 * load gives this key the default WOODENSHELF.
	 */
	public static final String GRIDVIEWTHEME = "gridview-theme";
	public static final String WOODENSHELF = "Wooden Shelf";
	public static final String METALSHELF = "Steel Mesh";
	public static final String TITANIUM = "Titanium";
	public static final String REDVELVET = "Red Velvet";

	/**
	 * load gives ORIENTATION the default SENSOR.
	 */
	public static final String SENSOR = "Sensor";
	public static final String LANDSCAPE = "Landscape";
	public static final String PORTRAIT = "Portrait";

	/**
	 * CROPMARGINS is the key, and DONTCROP is the default that load gives it.
	 */
	public static final String DONTCROP = "Don't Crop";
	public static final String CROPMARGINS = "crop-margins";

	public static final String LIST = "List";
	public static final String THUMBNAILS = "Thumbnails";

	public static final String TEXTONLY = "Text Only";
	public static final String TEXTANDVIBRATION = "Text and Vibration";
	public static final String TEXTANDSOUND = "Text and Notification tone";
	public static final String NONOTIFICATION = "No Notification";

	public static final String BOOKMARK = "Bookmark";
	public static final String LASTINCOMPLETE = "Last Incomplete Comic";
	public static final String START = "Start";

	/**
	 * load gives VIEWMODE the default FITWIDTH.
	 */
	public static final String FITWIDTH = "Fit Width";
	public static final String FITHEIGHT = "Fit Height";
	public static final String FITVISIBLE = "Fit Visible";
	public static final String NOSCALE = "Original Size";

	/**
	 * load gives SEARCHFOR the default SEARCHALLOBJECTS.
	 */
	public static final String SEARCHFOR = "search-for";
	public static final String SEARCHALLOBJECTS = "Search comics, series and publishers.";
	public static final String SEARCHONLYCOMICS = "Search only comics.";
	
	/**
	 * The key text ends in a period, and rows match on exact text, so lookups must use this
	 * constant.
	 */
	public static final String SEARCHHIERARCHICAL = "search-hierarchical.";
	public static final String PREFIXSEARCH = "prefix-search";
	
	/**
	 * load gives this key the default GOUPINHIERARCHY.
	 */
	public static final String BACKBUTTONBEHAVIOR = "back-button-behavior";
	public static final String GOUPINHIERARCHY = "Go Up In Hierarchy";
	public static final String BACKTOPREVIOUSSCREEN = "Back To Previous Screen";
	
	/**
	 * CATALOGVERSION and CATALOGTIMESTAMP default to "0" and SEQUENCEID to "1". DEVICEID is filled
	 * from SystemUtils.getDeviceId only while it is absent, so the first stored id persists across
	 * later loads.
	 */
	public static final String CATALOGVERSION = "catalog-version";
	public static final String CATALOGTIMESTAMP = "catalog-timestamp";
	public static final String DEVICEID = "device-id";
	public static final String SEQUENCEID = "sequence-id";
	public static final String APPTOKEN = "token";
	
	/**
	 * The subscription and purchase keys default to "false", "0" or an empty string.
	 */
	public static final String HASSUBSCRIPTION = "has-subscription";
	public static final String LASTSUBSCRIPTIONCHECK = "last-subscription-check";
	public static final String PURCHASEREF = "purchase-ref";
	public static final String PURCHASETIMESTAMP = "purchase-timestamps";
	public static final String PURCHASEDPRODUCT = "purchased-product";
	

	/**
	 * load gives OPENCOMICAT the default AUTOSAVE, so AUTOSAVE's text is stored as a value, not
	 * used as a key.
	 */
	public static final String OPENCOMICAT = "open-position";
	public static final String CATALOGVIEW = "catalog-view";
	public static final String AUTOSAVE = "Last Read Page";

	public static final String ONROTATE = "fit-width-on-rotate";
	public static final String VIEWMODE = "view-mode";
	public static final String ORIENTATION = "orientation";
	public static final String BLANK = "Black";
	public static final String USEANIMATION = "use-animation";
	public static final String SPLIT2UPS = "split-2-ups";
	public static final String RIGHTTOLEFT = "right-to-left";
	/**
	 * load fills this from PreferenceUtils.getOptimumMaxImageSize only while it is absent, storing
	 * it as decimal text for getIntegerPreference to read back.
	 */
	public static final String MAXIMAGEMEMORY = "max-image-memory";
	
	public static final String COMICCOVERS = "comic-covers";
	/**
	 * load sets the default to "true" only when SystemUtils.largeHeap() is true.
	 */
	public static final String AGGRESSSIVECACHING = "aggressive-caching";
	public static final String AGGRESSIVE = "Aggressive";
	public static final String AUTO = "Auto";
	public static final String NOSWIPEONZOOM = "no-swipe-on-zoom";
	public static final String LOCKZOOMLEVEL = "lock-zoom-level";
	public static final String ALWAYSHIDETITLEBAR = "always-hide-title-bar";
	public static final String USEVOLUMECONTROLSFORNAVIGATION = "volume-control-for-navigation";

	/**
	 * PASSWORDPROTECT defaults to "false" and UNLOCKCODE to an empty string; an empty string is
	 * non-null, so it counts as present.
	 */
	public static final String PASSWORDPROTECT = "password-protect";
	public static final String UNLOCKCODE = "unlock-code";
	public static final String CURRENTHIDDENSTATE = "current-hidden-state";

	public static final String ENABLEHIDDENFOLDERS = "enable-hidden-folders";
	public static final String UNHIDECODE = "unhide-code";
	public static final String HIDEONRELAUNCH = "hide-on-relaunch";
	public static final String FOLDERSHIDDEN = "folders-hidden";

	/**
	 * COMICSORTORDER defaults to SORTBYRECENTLYDOWNLOADED, and the series and publisher orders
	 * default to SORTBYFAVOURITESFIRST.
	 */
	public static final String COMICSORTORDER = "comic-sort-order";
	public static final String SERIESSORTORDER = "series-sort-order";
	public static final String PUBLISHERSORTORDER = "publisher-sort-order";
	public static final String SELECTEDPUBLISHER = "selected-publisher";
	public static final String SELECTEDSERIES = "selected-series";
	
	public static final String SORTBYDOWNLOADDATE = "Sort By Download Date";
	public static final String SORTBYLASTREAD = "Sort By Last Read";
	public static final String SORTBYFAVOURITESFIRST = "Sort By Favorites First";
	public static final String SORTBYCOMICCOUNT = "Sort By Comic Count";
	public static final String SORTBYRECENTLYDOWNLOADED = "Sort By Recently Downloaded";
	public static final String SORTBYPUBLISHER = "Sort By Publisher";
	public static final String SORTBYSERIES = "Sort By Series";

	/**
	 * BRIGHTNESSLEVEL defaults to "0" and LIMITTOUCHZONE to NOLIMIT.
	 */
	public static final String BRIGHTNESSLEVEL = "brightness-level";
	public static final String LIMITTOUCHZONE = "limit-touchzone";
	public static final String DONOTHING = "Do Nothing";
	public static final String GALLERY = "Gallery";
	public static final String NOLIMIT = "Don't Limit";

	public static final String TOP25 = "Top 25%";
	public static final String BOTTOM25 = "Bottom 25%";

	/**
	 * The default "2" is decimal text, so getIntegerPreference(MAXPARALLELDOWNLOADS, d) returns 2
	 * whatever d is.
	 */
	public static final String MAXPARALLELDOWNLOADS = "max-parallel-downloads";
	public static final String DOWNLOADONLYONWIFI = "download-only-on-wifi";
	public static final String DONOTDOWNLOADONROAMING = "dont-download-on-roaming";

	public static final String AUTOCLEARCOMPLETED = "auto-clear-completed";
	public static final String ADDINPAUSEDMODE = "add-paused";

	/**
	 * load gives this key the default SORTDOWNLOADSBYSTATUS.
	 */
	public static final String SORTDOWNLOADSBY = "sort-downloads-by";
	public static final String SORTDOWNLOADSBYSTATUS = "Sort By Download Status";
	public static final String SORTDOWNLOADSBYADDEDORDER = "Sort By Added First";
	public static final String SORTALPHABETICALLY = "Sort Alphabetically";
	public static final String SORTCHRONOLOGICAL = "Sort Chronologically";
	/**
	 * Same text as SORTALPHABETICALLY, so stored values from the two constants compare equal.
	 */
	public static final String SORTDOWNLOADSALPHABETICALLY = "Sort Alphabetically";

	public static final String CLEARBOOKMARKONCOMPLETE = "clear-bookmark-on-read";
	public static final String DEFAULTHTMLFONTSIZE = "default-html-font-size";
	
	/**
	 * load sets no default for this key, so it reads as null until set.
	 */
	public static final String LASTINSTALLEDVERSION = "last-installed-version";
	
	
	// Private
	private void setPreferenceIfNotExists(String id, String value) {
		// Only a missing key (null) gets the default; a stored empty string or any other value is
		// kept.
		String currentValue = getPreference(id);
		if(currentValue == null) {
			setPreference(id, value);
		}
	}
	
	// Public
	public boolean initializeDB(int version) {
		// settingId is the primary key, so the table holds one row per key.
		String createDB =
			"CREATE TABLE IF NOT EXISTS settings (" +
		    "    settingId TEXT PRIMARY KEY, " +
		    "    value TEXT)";

		boolean result = AppDatabase.instance().execNonDataSql(createDB, null);
		if(result) {
			// INSERT OR REPLACE swaps out any row with the same settingId, so setPreference both
			// adds new keys and overwrites existing ones.
			setPrefStatement = AppDatabase.instance().createStatement(
				"INSERT OR REPLACE INTO settings ('settingId', 'value') VALUES (?, ?)");
		}
		return result;
	}
	
	public void load() {
		// initializeDB must have succeeded first, since the defaults below write through
		// setPrefStatement.
		Cursor data = AppDatabase.instance().createCursor("SELECT settingId, value FROM settings", null);			
		if(data != null) {
			if(data.moveToFirst()) {
				do {
					prefs.put(data.getString(0), data.getString(1));
				} while(data.moveToNext());
			}
			data.close();
		}

		// Here we must set the defaults
		setPreferenceIfNotExists(OPENCOMICAT, AUTOSAVE);		
		setPreferenceIfNotExists(CATALOGVIEW, THUMBNAILS);
		
		setPreferenceIfNotExists(ONROTATE, "true");
		setPreferenceIfNotExists(USEANIMATION, "true");
		setPreferenceIfNotExists(VIEWMODE, FITWIDTH);
		setPreferenceIfNotExists(CROPMARGINS, DONTCROP);
		setPreferenceIfNotExists(SPLIT2UPS, "true");
		setPreferenceIfNotExists(RIGHTTOLEFT, "false");
		setPreferenceIfNotExists(ORIENTATION,SENSOR);
		setPreferenceIfNotExists(MAXIMAGEMEMORY, String.valueOf(PreferenceUtils.getOptimumMaxImageSize()));
		setPreferenceIfNotExists(COMICSORTORDER, SORTBYRECENTLYDOWNLOADED); 
		setPreferenceIfNotExists(SERIESSORTORDER, SORTBYFAVOURITESFIRST);
		setPreferenceIfNotExists(PUBLISHERSORTORDER, SORTBYFAVOURITESFIRST);
		setPreferenceIfNotExists(NOSWIPEONZOOM, "false");
		setPreferenceIfNotExists(LOCKZOOMLEVEL, "false");
		setPreferenceIfNotExists(ALWAYSHIDETITLEBAR, "false");
		setPreferenceIfNotExists(USEVOLUMECONTROLSFORNAVIGATION, "true");
		setPreferenceIfNotExists(PASSWORDPROTECT, "false");
		setPreferenceIfNotExists(UNLOCKCODE,"");
		setPreferenceIfNotExists(GRIDVIEWTHEME, WOODENSHELF);
		setPreferenceIfNotExists(CLEARBOOKMARKONCOMPLETE, "true");
		setPreferenceIfNotExists(ENABLEHIDDENFOLDERS, "false");
		setPreferenceIfNotExists(UNHIDECODE,"");
		setPreferenceIfNotExists(HIDEONRELAUNCH, "true");
		setPreferenceIfNotExists(FOLDERSHIDDEN,"");
		setPreferenceIfNotExists(CURRENTHIDDENSTATE, "true");
		setPreferenceIfNotExists(BRIGHTNESSLEVEL, "0");
		setPreferenceIfNotExists(AGGRESSSIVECACHING, (SystemUtils.largeHeap() ? "true" : "false") );
		setPreferenceIfNotExists(LIMITTOUCHZONE, NOLIMIT);
		setPreferenceIfNotExists(MAXPARALLELDOWNLOADS, "2");
		setPreferenceIfNotExists(DOWNLOADONLYONWIFI, "false");
		setPreferenceIfNotExists(DONOTDOWNLOADONROAMING, "true");
		setPreferenceIfNotExists(SELECTEDSERIES, "0");
		setPreferenceIfNotExists(COMICCOVERS, NOCOVERS);
		setPreferenceIfNotExists(ADDINPAUSEDMODE, "false");
		setPreferenceIfNotExists(SORTDOWNLOADSBY, SORTDOWNLOADSBYSTATUS);
		setPreferenceIfNotExists(AUTOCLEARCOMPLETED, "false");
		setPreferenceIfNotExists(NOTIFICATIONTYPE, TEXTANDVIBRATION);
		setPreferenceIfNotExists(SEARCHFOR, SEARCHALLOBJECTS);
		setPreferenceIfNotExists(SEARCHHIERARCHICAL, "true");
		setPreferenceIfNotExists(PREFIXSEARCH, "false");
		setPreferenceIfNotExists(BACKBUTTONBEHAVIOR, GOUPINHIERARCHY);
		setPreferenceIfNotExists(SEQUENCEID, "1");
		setPreferenceIfNotExists(DEVICEID, SystemUtils.getDeviceId());
		setPreferenceIfNotExists(CATALOGVERSION, "0");
		setPreferenceIfNotExists(CATALOGTIMESTAMP, "0");
		setPreferenceIfNotExists(HASSUBSCRIPTION, "false");
		setPreferenceIfNotExists(PURCHASEREF, "");
		setPreferenceIfNotExists(PURCHASEDPRODUCT, "");
		setPreferenceIfNotExists(PURCHASETIMESTAMP, "0");
		setPreferenceIfNotExists(LASTSUBSCRIPTIONCHECK, "0");
	}
	
	/**
	 * Returns null for a key that is neither stored nor defaulted.
	 */
	public String getPreference(String prefId) {
		return prefs.get(prefId);
	}

	public boolean getBooleanPreference(String prefId) {
		// Only the exact lowercase "true" counts: a missing key, "TRUE" or "1" all give false.
		return "true".equals(prefs.get(prefId));
	}
	
	/**
	 * Falls back to inDefault for a missing, empty or unparsable value: "2" gives 2, while "abc"
	 * prints a stack trace and returns inDefault.
	 */
	public long getIntegerPreference(String prefId, long inDefault) {
		long outValue = inDefault;
		
		String value = getPreference(prefId);
		if(value != null && value.length() > 0) {
			try {
				outValue = Long.parseLong(value);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return outValue;
	}
	
	public void setBooleanPreference(String prefId, boolean inValue) {
		setPreference(prefId, inValue ? "true" : "false");
	}
	
	public void toggleBooleanPreference(String prefid)
	{
		// A missing key reads as false, so toggling it stores "true".
		boolean value = getBooleanPreference(prefid);
		setBooleanPreference(prefid, !value);
	}
	
	public void setPreference(String prefId, String prefValue) {
		// The map is updated before the table, so later reads see the new value straight away.
		prefs.put(prefId, prefValue);

		setPrefStatement.clearBindings();
		setPrefStatement.bindString(1, prefId);		
		setPrefStatement.bindString(2, prefValue);
		
		setPrefStatement.execute();
	}
	
	@Override
	protected void finalize() 
	{
	    if (setPrefStatement != null)
	        setPrefStatement.close();
	}

}
