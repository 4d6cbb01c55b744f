/*
 * Offers a "what next" menu when the reader reaches the last page of a comic. show() scans the
 * catalog once and splits the downloaded comics, other than the current one, into reading-list,
 * incomplete and unread lists. Those lists are captured by the dialog's click handler, which can
 * first mark the current comic read and then asks getNextFromList for the comic that follows the
 * current one by name. The caller hears the outcome through LastPageOptionsListener: null for "Go
 * Back", otherwise the chosen comic.
 */
package dorladex.goldencat.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import dorladex.comicreader.utils.WidgetUtils;
import dorladex.goldencat.R;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.ComicBookData;

public class LastPageOptionsDialog
{
	/**
	 * Receives the dialog's outcome: null when the user picks "Go Back", otherwise the comic to
	 * open next.
	 */
	public interface LastPageOptionsListener 
	{
		public void onResult(ComicBookData inNextComic);
	}
	
	/**
	 * These labels are shown as menu items and also compared against the selected item in onClick,
	 * so each must stay distinct.
	 */
	private final static String OPEN_NEXT_FROM_RL = "Open next comic from reading list."; 
	private final static String OPEN_NEXT_INCOMPLETE = "Open next incomplete comic."; 
	private final static String OPEN_NEXT_UNREAD = "Open next unread comic."; 
	private final static String GO_BACK = "Go Back.";
	
	Context mContext;
	ComicBookData mCurrentComic;

	public LastPageOptionsDialog(Context inContext, ComicBookData inCurrentComic)
	{
		mContext = inContext;
		mCurrentComic = inCurrentComic;
	}
	
	public void show(final LastPageOptionsListener inListener)
	{
		final ArrayList<ComicBookData> unread = new ArrayList<>();
		final ArrayList<ComicBookData> readinglist = new ArrayList<>();
		final ArrayList<ComicBookData> incomplete = new ArrayList<>();
		
		List<ComicBookData> comics = AppDatabase.instance().getCatalog().getAllComics();
		if ((comics != null) && (comics.size() > 0))
		{
			for (ComicBookData data : comics)
			{
				// The current comic is skipped by reference, not by id, and only downloaded comics
				// can be offered. One comic may land in several lists.
				if ((mCurrentComic != data) && (data.isDownloaded()))
				{
					if (!data.isRead())
						unread.add(data);
					if (data.state.has(ComicBookData.INREADINGLIST))
						readinglist.add(data);
					if (data.isIncomplete())
						incomplete.add(data);
				}
			}
		}
		
		// No dialog appears unless there is an unread or reading-list comic, even when incomplete
		// comics exist.
		if ((unread.size() == 0) && (readinglist.size() == 0)) 
			return;
		
		// Options are added only for non-empty lists, so the index "which" in onClick maps into
		// this list rather than to fixed positions. "Go Back" is always last.
		final ArrayList<CharSequence> options = new ArrayList<>();
		if (readinglist.size() != 0)
			options.add(OPEN_NEXT_FROM_RL);
		if (incomplete.size() != 0)
			options.add(OPEN_NEXT_INCOMPLETE);
		if (unread.size() != 0)
			options.add(OPEN_NEXT_UNREAD);
		options.add(GO_BACK);
		
		// toArray allocates a correctly sized array whenever this one-element array is too small.
		CharSequence optionsArray[] = new CharSequence[1];
		final CheckBox markRead = new CheckBox(mContext);
		markRead.setText("Mark Comic As Read");
		markRead.setChecked(true);
		
		final AlertDialog dialog  = new AlertDialog.Builder(mContext)
		    .setTitle(R.string.lastPageDialogPrompt)
		    .setView(markRead)
		    .setItems(options.toArray(optionsArray), new DialogInterface.OnClickListener() 
			{
		        public void onClick(DialogInterface dialog, int which) 
		        {
		        	// Marking read happens before the choice is handled, so it also applies when
		        	// the user picks "Go Back".
		        	if (markRead.isChecked())
		        	{
		        		mCurrentComic.setReadState(true);
		        		WidgetUtils.toast(mContext, mCurrentComic.name + " marked as read.");
		        	}
		        	
		        	ComicBookData comic = null;
		        	CharSequence selected = options.get(which);
		        	if (selected.equals(GO_BACK)) 
		        		inListener.onResult(null);
		        	else if (selected.equals(OPEN_NEXT_FROM_RL))
		        		comic = getNextFromList(readinglist, mCurrentComic);
		        	else if (selected.equals(OPEN_NEXT_INCOMPLETE)) 
		        		comic = getNextFromList(incomplete, mCurrentComic);
		        	else if (selected.equals(OPEN_NEXT_UNREAD))
		        		comic = getNextFromList(unread, mCurrentComic);
		        	
		        	// The chosen list was non-empty when its option was added, so a comic is
		        	// normally found here.
		        	if (comic != null)
		        		inListener.onResult(comic);
		        }
		    }).create();
		
		dialog.show();
	}
	
	/**
	 * Sorts inList in place by case-insensitive name, then returns the entry just after the
	 * current comic's position, wrapping to the first. Example: for [Alpha, Delta, Gamma] and
	 * current "Beta", the index moves to 2 at Delta, Beta<Delta steps it back to 1, and Delta is
	 * returned. For current "Zulu" the loop ends at 3 and wraps to Alpha. An empty list gives
	 * null.
	 */
	ComicBookData getNextFromList(ArrayList<ComicBookData> inList, ComicBookData inCurrentComic)
	{
		Collections.sort(inList, new Comparator<ComicBookData>()
		{
			@Override
			public int compare(ComicBookData c1, ComicBookData c2) 
			{
				return c1.name.compareToIgnoreCase(c2.name);
			}
		});
		
		int nIndex = 0;
		for (ComicBookData comic : inList)
		{
			nIndex++; 
			// On an id match the index already points one past that entry, i.e. at its successor.
			if (comic.id == inCurrentComic.id)
				break;
			
			// This is the first comic that sorts after the current name, so the index is stepped
			// back to land on it.
			if (inCurrentComic.name.compareToIgnoreCase(comic.name) < 0)
			{
				nIndex--;
				break;
			}
		}
		
		// Falling off the end, or matching the last entry, wraps around to the first comic.
		if (nIndex >= inList.size())
			nIndex = 0;
		
		return (nIndex < inList.size()) ? inList.get(nIndex) : null;
	}
}
