/*
 * Builds a GreenDroid quick-action bar for one comic and carries out the entry the user taps.
 * display() picks the entries from the comic's download state and its state flags. It stores them
 * in a list in the order they are added to the bar. The click listener maps the tapped position
 * back into that list and hands the action to handleAction(). handleAction() switches on the
 * action's id, mostly flips a flag and writes the record through the AppDatabase catalog, then
 * tells the constructor's listener. The two open cases return before that notification.
 */
package dorladex.goldencat;

import android.app.Activity;
import android.view.View;

import greendroid.widget.QuickAction;
import greendroid.widget.QuickActionBar;
import greendroid.widget.QuickActionWidget;

import java.util.ArrayList;

import dorladex.comicreader.utils.CatalogUtils;
import dorladex.goldencat.catalog.CatalogManager;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.ComicBookData;
import dorladex.goldencat.ui.dialogs.MiscDialogs;

public final class ComicBookQuickActionMenu
{
/**
 * Ids carried on each QuickAction as mId; handleAction switches on them, so each value must stay
 * distinct.
 */
static final int	kMenuIdOpen						= 1;
static final int	kMenuIdOpenFromBookmark			= 2;
static final int	kMenuIdShowInSeries				= 3;
static final int	kMenuIdDownload					= 4;
static final int	kMenuIdDeleteFromDisk			= 5;
static final int	kMenuIdAddToFavourite			= 6;
static final int	kMenuIdRemoveFromFavourite		= 7;
static final int	kMenuIdAddToReadingList			= 8;
static final int	kMenuIdRemoveFromReadingList	= 9;
static final int	kMenuIdMarkRead					= 10;
static final int	kMenuIdMarkUnread				= 11;
static final int	kMenuIdRemoveFromHistory		= 12;
static final int	kMenuIdShowInfo					= 13;

/**
 * Called by handleAction after every action except the two open cases, and also from the delete
 * dialog's result callback.
 */
CatalogManager.CatalogChangeListener	mListener;

ComicBookQuickActionMenu(CatalogManager.CatalogChangeListener inListener)
{
mListener = inListener;
}

public void display(final Activity inActivity,final ComicBookData inComic,final View view)
{
// Final so the click listener can index it; its order matches the bar's positions because the
// entries are added to the bar in this same order.
final ArrayList<QuickAction> actions = new ArrayList<QuickAction>();
// A downloaded comic gets Open, plus Open bookmark when one is set; any other comic gets Download
// in their place.
if(inComic.isDownloaded())
	{
	actions.add(new QuickAction(inActivity,R.drawable.ic_menu_view,"Open",kMenuIdOpen));

	// A bookmark of kInvalidPageNumber means none, so the entry is left out.
	if(inComic.bookmark != ComicBookData.kInvalidPageNumber)
		actions.add(new QuickAction(inActivity,R.drawable.ic_menu_myplaces,"Open bookmark",kMenuIdOpenFromBookmark));
	}
else
	{
	actions.add(new QuickAction(inActivity,R.drawable.ic_menu_save,"Download",kMenuIdDownload));
	}

actions.add(new QuickAction(inActivity,R.drawable.ic_menu_info_details,"Info",kMenuIdShowInfo));
actions.add(new QuickAction(inActivity,R.drawable.ic_menu_slideshow,"Open Series",kMenuIdShowInSeries));

// FAVOURITE is the flag that the Favorite cases in handleAction toggle.
if(!inComic.state.has(ComicBookData.FAVOURITE))
	actions.add(new QuickAction(inActivity,R.drawable.ic_menu_star,"Make Favorite",kMenuIdAddToFavourite));
else
	actions.add(new QuickAction(inActivity,R.drawable.ic_menu_block,"Rem. Favorite",kMenuIdRemoveFromFavourite));

if(!inComic.state.has(ComicBookData.INREADINGLIST))
	actions.add(new QuickAction(inActivity,R.drawable.ic_menu_agenda,"Add to RL",kMenuIdAddToReadingList));
else
	actions.add(new QuickAction(inActivity,R.drawable.ic_menu_clear_playlist,"Remove from RL",kMenuIdRemoveFromReadingList));

// The entry offered is the opposite of the current read state.
if(inComic.isRead())
	actions.add(new QuickAction(inActivity,R.drawable.ic_menu_close_clear_cancel,"Mark Unread",kMenuIdMarkUnread));
else
	actions.add(new QuickAction(inActivity,R.drawable.ic_menu_mark,"Mark Read",kMenuIdMarkRead));

// NOHISTORY is the flag that Remove History sets, so this entry is hidden once it has been used.
if(!inComic.state.has(ComicBookData.NOHISTORY))
	actions.add(new QuickAction(inActivity,R.drawable.ic_menu_recent_history,"Remove History",kMenuIdRemoveFromHistory));

// Delete is offered only for a comic that is on disk.
if(inComic.isDownloaded())
	actions.add(new QuickAction(inActivity,R.drawable.ic_menu_delete,"Delete",kMenuIdDeleteFromDisk));

QuickActionBar bar = new QuickActionBar(inActivity);
bar.setDismissOnClick(true);
for(QuickAction qa:actions)
	bar.addQuickAction(qa);

bar.setOnQuickActionClickListener(new QuickActionWidget.OnQuickActionClickListener()
	{

		@Override
		public void onQuickActionClicked(QuickActionWidget widget,int position)
		{
		// position indexes actions; for example, 0 is Open for a downloaded comic and Download
		// otherwise.
		handleAction(inActivity,actions.get(position),inComic,view);
		}
	});

bar.show(view);

}

/**
 * Runs the action chosen in the bar; for most cases the change is written to the catalog record
 * and the listener is notified at the end.
 */
void handleAction(final Activity inActivity,QuickAction inAction,final ComicBookData inComic,View inView)
{

switch(inAction.mId)
	{
	case kMenuIdOpen:
		// return, not break, so onEntryChanged at the end is skipped for both open cases.
		CatalogUtils.displayComicsAsync(inActivity,inView,inComic.id,false);
	return;
	case kMenuIdOpenFromBookmark:
		CatalogUtils.displayComicsAsync(inActivity,inView,inComic.id,true);
	return;
	case kMenuIdShowInfo:
		CatalogUtils.displayComicInfo(inActivity,inComic.id);
	break;
	case kMenuIdShowInSeries:
		// Posted to the view's queue, so the catalog is shown after the current click callback has
		// finished rather than inside it.
		inView.post(new Runnable()
			{
				@Override
				public void run()
				{
				CatalogUtils.displayComicInCatalog(inActivity,inComic.id);
				}
			});
		break;
	case kMenuIdDownload:
		CatalogUtils.addComicToDownloadQueue(inActivity,inComic);
		break;
	case kMenuIdDeleteFromDisk:
		MiscDialogs.doDeleteFile(inActivity,inComic,new MiscDialogs.DialogResultListener()
			{
				@Override
				public void onDialogResult(boolean inStatus)
				{
				// Called whatever inStatus is; the onEntryChanged at the end of handleAction also
				// runs right after the dialog is started.
				mListener.onEntryChanged();
				}
			});
		break;
	case kMenuIdAddToFavourite:
	case kMenuIdRemoveFromFavourite:
		// Both ids toggle the same flag; display offered only the entry matching the current
		// state, so the toggle acts as either add or remove.
		inComic.state.toggle(ComicBookData.FAVOURITE);
		AppDatabase.instance().getCatalog().updateRecord(inComic);
		break;
	case kMenuIdAddToReadingList:
	case kMenuIdRemoveFromReadingList:
		inComic.state.toggle(ComicBookData.INREADINGLIST);
		// Adding to the reading list also clears READ. Removing leaves READ alone.
		if(inComic.state.has(ComicBookData.INREADINGLIST))
			inComic.state.reset(ComicBookData.READ);
		AppDatabase.instance().getCatalog().updateRecord(inComic);
		break;
	case kMenuIdMarkRead:
	case kMenuIdMarkUnread:
		// Holds the current read state; passing its negation flips it, so a read comic gets
		// setReadState(false).
		boolean notread = inComic.isRead();
		inComic.setReadState(!notread);
		break;
	case kMenuIdRemoveFromHistory:
		// Set rather than toggled, because display hides this entry once the flag is on.
		inComic.state.set(ComicBookData.NOHISTORY);
		AppDatabase.instance().getCatalog().updateRecord(inComic);
		break;
	}
mListener.onEntryChanged();
}

}
