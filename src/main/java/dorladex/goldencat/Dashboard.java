/*
 * Home screen: registers itself as the app's base activity and wires each dashboard button to
 * start another activity. It also manages a last-read bar whose cover opens the comic id stored
 * under the "Last Incomplete Comic" preference. On resume the bar is shown only when that comic
 * exists, is downloaded and is unread. showHideLastReadBar then pads the button container on the
 * side the bar occupies. The options menu handles catalog stats and deleting read comics itself
 * and passes every other item to the parent.
 */
package dorladex.goldencat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import dorladex.comicreader.utils.BitmapUtils;
import dorladex.comicreader.utils.CatalogUtils;
import dorladex.comicreader.utils.WidgetUtils;
import dorladex.goldencat.catalog.ThumbnailManager;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.ComicBookData;
import dorladex.goldencat.subscription.SubscriptionManager;
import dorladex.goldencat.ui.dialogs.MiscDialogs;

public class Dashboard extends ReaderActivityWithActionBar
{
@Override
public void onCreate(Bundle inState)
{
super.onCreate(inState);
ComicReaderApp.instance().setBaseActivity(this);

View view = getLayoutInflater().inflate(R.layout.dashboard,null);
setContentView(view);

// Catalog passes null data, so its launcher puts the int 0 under "intent-action"; the other
// buttons pass a string.
attachActivityLauncher(R.id.catalog,Catalog.class,null,0);
attachActivityLauncher(R.id.help,Help.class,"",0);
attachActivityLauncher(R.id.settings,SettingsHome.class,"",0);
attachActivityLauncher(R.id.mydownloads,UserLists.class,"mycomics",0);
attachActivityLauncher(R.id.readingList,UserLists.class,"lists",0);
attachActivityLauncher(R.id.downloads,ActiveDownloads.class,"",0);

ImageButton img = (ImageButton)findViewById(R.id.cover);
img.setOnClickListener(new View.OnClickListener()
	{
		@Override
		public void onClick(View inView)
		{
		// 0, the default, means no comic id is stored.
		int lastreadid = (int)AppDatabase.instance().getAppPreferences().getIntegerPreference("Last Incomplete Comic",0);
		if(lastreadid != 0)
			{
			// Redraws the cover with the selected background before opening it.
			setLastReadCover(lastreadid,true);
			ComicBookData comic = AppDatabase.instance().getCatalog().getComic(lastreadid);
			// Opens the comic only if it is still in the catalog.
			if(comic != null)
				CatalogUtils.displayComics(Dashboard.this,lastreadid,false);
			}
		}
	});
}

@Override
public void onRestartApp()
{
	// Before the parent's restart handling, prompts for a subscription when downloads are waiting
	// in the queue.
	if (CatalogUtils.hasPendingComicInDownloadQueue())
	{
		SubscriptionManager.instance().checkAndPromptForSubscription(this,R.string.downloadsAwaitingSubscription);
	}
	super.onRestartApp();
}

@Override
public void onContinueResume()
{
boolean showLastReadBar = false;

int lastreadid = (int)AppDatabase.instance().getAppPreferences().getIntegerPreference("Last Incomplete Comic",0);
if(lastreadid != 0)
	{
	ComicBookData comic = AppDatabase.instance().getCatalog().getComic(lastreadid);
	// For example, a comic that is read or no longer downloaded leaves the bar hidden.
	if(comic != null && comic.isDownloaded() && !comic.isRead())
		{
		showLastReadBar = true;
		setLastReadCover(lastreadid,false);				
		}
	}

showHideLastReadBar(showLastReadBar);
}

@Override
public boolean onOptionsItemSelected(MenuItem item)
{
// Handled items return true; any other item returns the parent's result.
boolean doParent = true;

switch(item.getItemId())
	{
	case R.id.showStats:
		MiscDialogs.showCatalogStats(this,null);
		break;
	case R.id.deleteRead:
		MiscDialogs.deleteReadComics(this,null);
		break;
	default:
		doParent = super.onOptionsItemSelected(item);
	break;
	}

return doParent;
}



void showHideLastReadBar(boolean inShow)
{
findViewById(R.id.lastReadContainer).setVisibility(inShow ? View.VISIBLE : View.GONE);
FrameLayout buttonContainer = (FrameLayout)findViewById(R.id.buttonContainer);
// When the bar is shown, space is reserved on the right in landscape and at the bottom in
// portrait; when hidden, the padding is 0.
int padding = inShow ? (int)getResources().getDimension(R.dimen.dashboard_buttoncontainer_padding) : 0;

if(WidgetUtils.isLandscape(this))
	buttonContainer.setPadding(0,0,padding,0);
else
	buttonContainer.setPadding(0,0,0,padding);
}

@Override
public boolean onCreateOptionsMenu(Menu menu)
{
getSupportMenuInflater().inflate(R.menu.dashboardmenu,menu);
return true;
}

void setLastReadCover(int inComic,boolean inverted)
{
// inverted picks the selected background for the border, used as click feedback.
int background = inverted ? R.color.selected_background : R.color.dashboard_lastread_background;
ImageButton img = (ImageButton)findViewById(R.id.cover);
Bitmap cover = ThumbnailManager.instance().getComicCover(inComic);
// Without a cover bitmap the button keeps whatever image it already had.
if(cover != null)
	{
	Bitmap bordered = BitmapUtils.addBorderToBitmap(cover,(int)getResources().getDimension(R.dimen.dashboard_lastread_bar_thumb_padding),getResources().getColor(background));
	// Tilted -45 degrees in landscape and 45 in portrait.
	img.setImageBitmap(BitmapUtils.rotateBitmap(bordered,WidgetUtils.isLandscape(this) ? -45 : 45));
	}
}

void attachActivityLauncher(int inButtonId,final Class<?> inActivityClass,final String inData, final int inIntData)
{
ImageButton button = (ImageButton)findViewById(inButtonId);
button.setOnClickListener(new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
		Intent intent = new Intent(Dashboard.this,inActivityClass);
		// The same key carries either a string or an int, so the receiving activity must read the
		// matching type.
		if(inData != null)
			intent.putExtra("intent-action",inData);
		else
			intent.putExtra("intent-action",inIntData);
		
		startActivity(intent);
		}	
	});
}

}
