/*
 * Shows the details of one comic, whose id comes from the kComicId intent extra. onCreate binds
 * the views, loads the catalog record and the ComicInfoManager info, and finishes at once when the
 * record is not found. initializeUI then fills each field through setTextField, which prefers the
 * info value, falls back to a catalog value, and hides empty fields together with their headers.
 * The options menu shows only the items that fit the comic's current state. Toggling the reading
 * list or favourite flag writes the record, refreshes the state text and invalidates the menu, so
 * onPrepareOptionsMenu swaps the visible items.
 */
package dorladex.goldencat;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import dorladex.comicreader.utils.CatalogUtils;
import dorladex.comicreader.utils.MiscUtils;
import dorladex.goldencat.catalog.ComicInfoManager;
import dorladex.goldencat.catalog.ThumbnailManager;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.ComicBookData;
import dorladex.goldencat.ui.cataloggrid.ThemeCache;

public class ComicInfo extends ReaderActivityWithActionBar
{
/**
 * Intent extra key; a caller must put the comic's int id under it.
 */
public static final String		kComicId	= "comicid";
/**
 * Loaded in onCreate and read by initializeUI and the menu handlers.
 */
ComicBookData					data;
ComicInfoManager.ComicInfoData	info;
ImageView						thumbnail;
TextView						title;
TextView						series;
TextView						publisher;
TextView						issue;
TextView						year;
TextView						editor;
TextView						writer;
TextView						genre;
TextView						pages;
TextView						synopsis;
TextView						stories;
TextView						size;
TextView						mediastate;
TextView						comicstate;

@Override
public void onCreate(Bundle inState)
{
super.onCreate(inState);
setContentView(R.layout.comic_info);

thumbnail = (ImageView)findViewById(R.id.comicThumb);
title = (TextView)findViewById(R.id.comicTitle);
series = (TextView)findViewById(R.id.comicSeries);
publisher = (TextView)findViewById(R.id.comicPublisher);
issue = (TextView)findViewById(R.id.comicIssue);
year = (TextView)findViewById(R.id.comicYear);
editor = (TextView)findViewById(R.id.comicEditor);
writer = (TextView)findViewById(R.id.comicWriter);
genre = (TextView)findViewById(R.id.comicGenre);
pages = (TextView)findViewById(R.id.comicPages);
synopsis = (TextView)findViewById(R.id.comicSynopsis);
stories = (TextView)findViewById(R.id.comicStories);
size = (TextView)findViewById(R.id.comicSize);
mediastate = (TextView)findViewById(R.id.comicMediaInfo);
comicstate = (TextView)findViewById(R.id.comicState);

// -1 when the extra is absent; whatever getComic returns for the id, a null result ends the
// activity.
int comicid = getIntent().getIntExtra(kComicId,-1);
data = AppDatabase.instance().getCatalog().getComic(comicid);
if(data == null)
	{
	finish();
	// Returning here keeps initializeUI and setTitle from reading data.
	return;
	}
info = ComicInfoManager.instance().getInfoFor(comicid);

initializeUI();
setTitle(data.name);

}

void initializeUI()
{
setThumbnail();

// Title, series and publisher fall back to the catalog names, so they still show when info has no
// value; header id 0 means there is no header to hide.
setTextField(title,info.title,data.name,0);
setTextField(series,info.series,AppDatabase.instance().getSeries().getSeries(data.seriesid).name,0);
setTextField(publisher,info.publisher,AppDatabase.instance().getPublishers().getPublisher(data.publisherid).name,0);
setTextField(issue,info.issue,null,R.id.hdrIssue);
setTextField(year,info.year,null,R.id.hdrYear);
setTextField(editor,info.editors,null,R.id.hdrEditors);
setTextField(writer,info.writers,null,R.id.hdrWriters);
setTextField(genre,info.genres,null,R.id.hdrGenres);
// The page count is always a non-empty string, so this field is always visible.
setTextField(pages,String.valueOf(data.pages),null,0);
setTextField(synopsis,info.synopsis,null,R.id.hdrSynopsis);
setTextField(stories,info.stories,null,R.id.hdrStories);
setTextField(size,MiscUtils.getFilesizeString(data.size),null,0);
// Both values are null, so the media field is always hidden.
setTextField(mediastate,null,null,0);
setTextField(comicstate,getStateString(),null,0);
}

/**
 * Joins the download-state and reading-state lines, and appends a third line only when
 * getListStateString returns non-null.
 */
String getStateString()
{
String outString = MiscUtils.getDownloadStateString(data)+"\n"+MiscUtils.getReadingStateString(data,false);
String lists = MiscUtils.getListStateString(data);

if(lists != null)
	{
	outString += "\n"+lists;
	}
return outString;
}

/**
 * When no cover bitmap is available, the theme's blank cover is shown instead.
 */
void setThumbnail()
{
Bitmap cover = ThumbnailManager.instance().getComicCover(data.id);
thumbnail.setImageBitmap(cover != null ? cover : ThemeCache.mComicBlank);
}

/**
 * Shows the primary value when it is non-empty, otherwise the alternate. For example, ("",
 * "Batman", 0) shows "Batman", while (null, null, R.id.hdrIssue) hides both the view and its
 * header.
 */
void setTextField(TextView inView,String inPrimaryVal, String inAlternateVal,int headerid)
{
boolean hasPrimaryVal = inPrimaryVal != null && inPrimaryVal.length() > 0;
boolean hasVal = hasPrimaryVal || (inAlternateVal != null && inAlternateVal.length() > 0);

if(hasVal)
	{
	inView.setVisibility(View.VISIBLE);
	inView.setText(hasPrimaryVal ? inPrimaryVal : inAlternateVal);
	}
else
	{
	inView.setVisibility(View.GONE);
	
	if(headerid != 0)
		findViewById(headerid).setVisibility(View.GONE);
	}
}

@Override
public boolean onCreateOptionsMenu(Menu menu)
{
getSupportMenuInflater().inflate(R.menu.infoviewoptionsmenu,menu);
return true;
}

@Override
public boolean onPrepareOptionsMenu(Menu menu)
{
// A downloaded comic hides Download and shows Open bookmark only when bookmarked; for any other
// comic both open items are hidden.
if(data.isDownloaded())
	{
	menu.findItem(R.id.download).setVisible(false);
	menu.findItem(R.id.openBookmark).setVisible(data.isBookmarked());
	}
else
	{
	menu.findItem(R.id.openComic).setVisible(false);
	menu.findItem(R.id.openBookmark).setVisible(false);
	}

// Each add/remove pair shows exactly one item, chosen by the current flag.
boolean inrl = data.state.has(ComicBookData.INREADINGLIST);
menu.findItem(R.id.addToRL).setVisible(!inrl);
menu.findItem(R.id.removeFromRL).setVisible(inrl);

boolean fav = data.state.has(ComicBookData.FAVOURITE);
menu.findItem(R.id.makeFavorite).setVisible(!fav);
menu.findItem(R.id.removeFavorite).setVisible(fav);

return true;
}

@Override
public boolean onOptionsItemSelected(MenuItem item)
{

switch(item.getItemId())
	{
	case R.id.download:
		CatalogUtils.addComicToDownloadQueue(ComicInfo.this,data);
		break;
	case R.id.openComic:
		CatalogUtils.displayComics(ComicInfo.this,data.id,false);
		break;
	case R.id.openBookmark:
		CatalogUtils.displayComics(ComicInfo.this,data.id,true);
		break;
	case R.id.addToRL:
	case R.id.removeFromRL:
		data.state.toggle(ComicBookData.INREADINGLIST);
		AppDatabase.instance().getCatalog().updateRecord(data);
		// Rebuilds the state text so the new list or favourite state is visible at once.
		setTextField(comicstate,getStateString(),null,0);
		// Makes onPrepareOptionsMenu run again so the add/remove pair swaps.
		invalidateOptionsMenu();
		break;
	case R.id.makeFavorite:
	case R.id.removeFavorite:
		data.state.toggle(ComicBookData.FAVOURITE);
		AppDatabase.instance().getCatalog().updateRecord(data);
		setTextField(comicstate,getStateString(),null,0);
		invalidateOptionsMenu();
		break;
	case R.id.openSeries:
		CatalogUtils.displayComicInCatalog(ComicInfo.this,data.id);
		// Closes this screen after handing off to the catalog view.
		finish();
		break;
	}

// Every case falls through to the parent's handling, and its result is returned.
return super.onOptionsItemSelected(item);
}

}
