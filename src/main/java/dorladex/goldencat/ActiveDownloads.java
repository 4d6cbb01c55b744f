/*
 * Shows the DownloaderService queue in a list and lets the user pause, resume, cancel, clear, open
 * or reprioritise downloads. Individual items can be acted on through a quick-action bar (tap) or
 * a context menu (long press), and the whole queue through the options menu. The activity
 * registers itself as the service's QueueUpdateListener in onCreate and onContinueResume, and
 * clears it in onPause and onDestroy, so service callbacks only arrive while the screen is active.
 * Each callback either patches one adapter row or reloads the whole queue via updateQueue, which
 * posts the refresh to the UI thread, and the summary line is rebuilt by updateStatusText.
 */
package dorladex.goldencat;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import greendroid.widget.QuickAction;
import greendroid.widget.QuickActionBar;
import greendroid.widget.QuickActionWidget;

import java.util.ArrayList;
import java.util.List;

import dorladex.comicreader.utils.CatalogUtils;
import dorladex.comicreader.utils.MiscUtils;
import dorladex.comicreader.utils.PreferenceUtils;
import dorladex.comicreader.utils.WidgetUtils;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.Downloads;
import dorladex.goldencat.net.ConnectivityReceiver;
import dorladex.goldencat.service.Download;
import dorladex.goldencat.service.DownloaderService;
import dorladex.goldencat.service.QueueUpdateListener;
import dorladex.goldencat.ui.dialogs.MiscDialogs;

//------------------------------------------------------------------------------------------
// Displays the download queue and lets the user manage its downloads.
//------------------------------------------------------------------------------------------
public class ActiveDownloads extends ReaderActivityWithActionBar implements QueueUpdateListener 
{
	/**
	 * The list view that shows the queue. It also provides the UI-thread handler that updateQueue
	 * posts its refreshes to.
	 */
	ListView mDownloadList;
	/**
	 * Holds the rows shown in the list. Its position indexes are what the click, quick-action and
	 * context-menu handlers use to look up a Download.
	 */
	DownloadListAdapter mAdapter;
	/**
	 * The service singleton that every action and queue read goes through.
	 */
	DownloaderService mService;

	//----------------------------------------------------------------------------------------
	// Set up the download list and listen to queue updates.
	//----------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activedownloads);

		mDownloadList = (ListView)findViewById(R.id.downloadQueue);
		
		// Grab a hold of the service.
		mService = DownloaderService.getInstance();	
		
		// The queue is read once here to fill the adapter. Later changes arrive through the
		// listener callbacks.
		List<Download> downloadQueue = mService.getDownloadQueue();

		// The activity closes with a toast only on a fresh start with an empty queue. After a
		// restart such as rotation, kRestarted is set, so an empty list stays on screen instead of
		// the activity closing.
		if ((savedInstanceState == null || !savedInstanceState.getBoolean(kRestarted)) && 
			(downloadQueue == null || downloadQueue.isEmpty()))
		{
			WidgetUtils.shortToast(ComicReaderApp.getContext(), "No downloads in queue");
			// finish() only asks for the activity to close. The rest of onCreate still runs, so
			// the fields below are set either way.
			finish();
		}

		// Create the adapter and bind it to the list.
		mAdapter = new DownloadListAdapter(this, (downloadQueue != null ? downloadQueue : new ArrayList<Download>()));
		// A null queue is replaced by an empty list so the adapter never holds null.
		mDownloadList.setAdapter(mAdapter);
		
		mDownloadList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> arg0, View itemView, int position, long id) 
            {
            	// A tap opens the quick-action bar for that row. A long press opens the context
            	// menu registered below.
            	popQuickActionMenu(position, itemView);
            }
        });

		// The empty view is shown in place of the list whenever the adapter has no rows.
		mDownloadList.setEmptyView(findViewById(android.R.id.empty));
		
		updateStatusText();
		// The listener is registered only after the adapter exists, because every callback uses
		// mAdapter.
		mService.setQueueUpdateListener(this);
		// Long-pressing a row opens the context menu built in onCreateContextMenu.
		registerForContextMenu(mDownloadList); 
	}

	//----------------------------------------------------------------------------------------
	// Remember that the activity is being restarted.
	//----------------------------------------------------------------------------------------
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		// This flag is read back by onCreate to tell a restart apart from a fresh launch.
		savedInstanceState.putBoolean(kRestarted, true);
	}
	
	//----------------------------------------------------------------------------------------
	// Re-register for queue updates and refresh the queue.
	//----------------------------------------------------------------------------------------
	@Override
	public void onContinueResume() 
	{
		// Registers again because onPause cleared the listener. Changes made while paused were not
		// delivered, so updateQueue reloads the full queue.
		if (mService != null)
			mService.setQueueUpdateListener(this);
		updateQueue();
	}

	//----------------------------------------------------------------------------------------
	// Stop listening to queue updates.
	//----------------------------------------------------------------------------------------
	@Override
	protected void onPause()
	{
		// Clears the listener so the service stops calling back into a screen that is not in
		// front.
		if (mService != null)
			mService.setQueueUpdateListener(null);
		
		super.onPause();
	}

	//----------------------------------------------------------------------------------------
	// Stop listening to queue updates.
	//----------------------------------------------------------------------------------------
	@Override
	protected void onDestroy()
	{
		// Clears the listener again, in case the activity is destroyed without a matching onPause
		// having cleared it.
		if (mService != null)
			mService.setQueueUpdateListener(null);
		
		super.onDestroy();
	}
	
	//----------------------------------------------------------------------------------------
	// ActiveDownloads menu 
	//----------------------------------------------------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
        getSupportMenuInflater().inflate(R.menu.activedownloadsoptionsmenu, menu);

		return true;
	}

	//----------------------------------------------------------------------------------------
	// Enable/disable the menu.
	//----------------------------------------------------------------------------------------
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// The bulk pause, resume and cancel actions are disabled when the list is empty. Clear,
		// sort and settings stay enabled.
		boolean enabled = mAdapter.getCount() > 0;
		menu.findItem(R.id.pauseAll).setEnabled(enabled);
		menu.findItem(R.id.resumeAll).setEnabled(enabled);
		menu.findItem(R.id.cancelAll).setEnabled(enabled);
		return true;
	}

	//----------------------------------------------------------------------------------------
	// Handle menu items.
	//----------------------------------------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Pause-all and cancel-all act only after the user confirms. Resume-all and
		// clear-downloaded act at once. Items not handled here go to the superclass.
		boolean result = true;
		switch (item.getItemId()) 
		{
			case R.id.pauseAll:
				// Throw a confirmation.
				MiscDialogs.throwConfirmationDialog(this, "Pause Downloads", "This will pause all the downloads, you can resume them later without loosing already downloaded data, continue?", new MiscDialogs.DialogResultListener() 
				{	
					@Override
					public void onDialogResult(boolean inStatus) 
					{
						if (inStatus)
							mService.pauseAllDownloads();
					}	
				});
				break;
				
			case R.id.resumeAll:
				mService.resumeAllDownloads();
				break;
				
			case R.id.cancelAll:
				// Throw a confirmation.
				MiscDialogs.throwConfirmationDialog(this, "Cancel Downloads", "This will cancel all the downlaods, you will lose any data downloaded so far, continue?", new MiscDialogs.DialogResultListener() 
				{	
					@Override
					public void onDialogResult(boolean inStatus) 
					{
						if (inStatus)
							mService.cancelAllDownloads();
					}	
				});
				break;
				
			case R.id.clearDownloaded:
				mService.clearAllDownloaded();
				break;
				
			case R.id.sortDownloads:
				PreferenceUtils.throwSortDownloadPreferencesDialog(this, new PreferenceUtils.PreferenceResultListener() {
					
					@Override
					public void onSelect(String prefId, String value) {
						// After the sort preference changes, the queue is reloaded from the
						// service.
						updateQueue();
					}
				});
				break;
				
			case R.id.downloadSettings:
				startActivity(new Intent(this, DownloadSettings.class));
				break;
				
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		
		return result;
	}

	
	//----------------------------------------------------------------------------------------
	// ActiveDownloads Context Menu.
	//----------------------------------------------------------------------------------------
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// The menu position from the long press is used to look up the Download under it.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		Download dl = (Download)mAdapter.getItem(info.position);
		
		if (dl != null)
		{
			MenuInflater inflater = getMenuInflater();
			
			// If we've completed the download, display the completed download options.
			if (dl.Data.isCompleted() == false)
			{		
				// Inflet the menu first
				inflater.inflate(R.menu.downloaditemcontextmenu, menu);
				menu.setHeaderTitle("Download Options");
				
				// Items in the processing state keep the menu's default item visibility and title.
				if (dl.Status != Download.DownloadStatus.ekProcessing)
				{
					// Paused or failed downloads show Start instead of Pause. Every other state
					// shows Pause.
					boolean canpause = !(dl.Status == Download.DownloadStatus.ekPaused || dl.Status == Download.DownloadStatus.ekError);
					
					// Now set visibility for options.
					menu.findItem(R.id.pause).setVisible(canpause);
					menu.findItem(R.id.start).setVisible(!canpause);
					
					// High-priority items show an option to drop back to normal. Both titles map
					// to the same R.id.priority toggle.
					if (dl.Data.isHighPriority())
						menu.findItem(R.id.priority).setTitle("Set Normal Priority");
				}
			}
			else
			{
				inflater.inflate(R.menu.completeddownloadcontextmenu, menu);
				menu.setHeaderTitle("Download Options");
			}
		}
	}
	
	//----------------------------------------------------------------------------------------
	// Saved state key and quick action ids.
	//----------------------------------------------------------------------------------------
	static final String kRestarted = "restarted";
	/**
	 * Quick-action ids that handleAction switches on. Each must be distinct.
	 */
	static final int kMenuIdPause = 1;
	static final int kMenuIdStart = 2;
	static final int kMenuIdCancel = 3;
	static final int kMenuIdMakeHighPriority = 4;
	static final int kMenuIdMakeNormalPriority = 5;
	static final int kMenuIdOpen = 6;
	static final int kMenuIdShowInSeries = 7;
	static final int kMenuIdClear = 8;

	//----------------------------------------------------------------------------------------
	// Popup a context sensitive menu.
	//----------------------------------------------------------------------------------------
	private void popQuickActionMenu(int position, View view)
	{
		// In case we're attempting to pop the menu on a non-enabled item.
		if (mAdapter.isEnabled(position) == false)
		   return;
		
		// The isEnabled guard above stops the bar from opening on rows the adapter reports as
		// disabled.
		Download dl = (Download)mAdapter.getItem(position);
		
		if (dl != null)
		{
			final ArrayList<QuickAction> actions = new ArrayList<QuickAction>();

			// If we've completed the download, display the completed download options.
			if (dl.Status == Download.DownloadStatus.ekCompleted)
			{
				actions.add(new QuickAction(this, R.drawable.ic_menu_view, "Open", kMenuIdOpen));
				actions.add(new QuickAction(this, R.drawable.ic_menu_slideshow, "Open Series", kMenuIdShowInSeries));
				actions.add(new QuickAction(this, R.drawable.ic_menu_mark, "Clear", kMenuIdClear));
			}
			else
			{
				// This applies the same rule as the context menu: paused or failed downloads can
				// be resumed, and all others can be paused.
				boolean canpause = !(dl.Status == Download.DownloadStatus.ekPaused || dl.Status == Download.DownloadStatus.ekError);
				
				// Now set visibility for options.
				if (canpause)
					actions.add(new QuickAction(this, R.drawable.ic_menu_stop, "Pause", kMenuIdPause));
				else
					actions.add(new QuickAction(this, R.drawable.ic_menu_play_clip, "Resume", kMenuIdStart));
				
				actions.add(new QuickAction(this, R.drawable.ic_menu_close_clear_cancel, "Cancel", kMenuIdCancel));

				if (dl.Data.isHighPriority())
					actions.add(new QuickAction(this, R.drawable.ic_menu_sort, "Normal Priority", kMenuIdMakeNormalPriority));
				else
					actions.add(new QuickAction(this, R.drawable.ic_menu_sort, "High Priority", kMenuIdMakeHighPriority));
			}
					
			QuickActionBar bar = new QuickActionBar(this);
			
			bar.setDismissOnClick(true);
		    
		    // Actions are added to the bar in list order, so the position given to the click
		    // listener indexes straight into actions.
		    for (QuickAction qa : actions)
		    	bar.addQuickAction(qa);
		    
		    // A final copy is made so the anonymous listener can capture the download.
		    final Download dl2 = dl;
		    
		    bar.setOnQuickActionClickListener(new QuickActionWidget.OnQuickActionClickListener() 
		    {
				@Override
				public void onQuickActionClicked(QuickActionWidget widget, int position) 
				{
					// Widget clicked.
					handleAction(actions.get(position), dl2);
				}
			});
			
		    bar.show(view);
		}
	}
	
	//----------------------------------------------------------------------------------------
	// Handle a quick action picked for a download.
	//----------------------------------------------------------------------------------------
	void handleAction(QuickAction inAction, final Download inDownload)
	{
		// Switches on the id set when each QuickAction was created.
		switch (inAction.mId)
		{
			// Resume and pause go straight to the service without confirmation.
			case kMenuIdStart:
				mService.resumeDownload(inDownload);
				break;
				
			case kMenuIdPause:
				mService.pauseDownload(inDownload);
				break;
				
			case kMenuIdCancel:
				// Throw a confirmation.
				MiscDialogs.throwConfirmationDialog(this, "Cancel Download", "This will cancel the downlaod, you will lose any data downloaded so far, continue?", new MiscDialogs.DialogResultListener() 
				{	
					@Override
					public void onDialogResult(boolean inStatus) 
					{
						if (inStatus)
							mService.cancelDownload(inDownload);
					}	
				});
				break;
				
			// Both ids do the same thing: flip the high-priority flag, persist it, tell the service
			// so it can reorder, then reload the list.
			case kMenuIdMakeHighPriority:
			case kMenuIdMakeNormalPriority:
				// Toggle the priority flag.
				inDownload.Data.flags.toggle(Downloads.DownloadData.kHighPriority);
				AppDatabase.instance().getDownloadsQueue().updateDownload(inDownload.Data);
				mService.priorityChanged(inDownload);
				updateQueue();
				break;
				
			case kMenuIdOpen:
				// Only comic downloads open; any other type does nothing.
				if (inDownload.Data.type == DownloaderService.kDownloadTypeComic)
					CatalogUtils.displayComics(this, inDownload.Data.refid, false);
				break;
				
			// Unlike Open, this case does not check the download type.
			case kMenuIdShowInSeries:
				CatalogUtils.displayComicInCatalog(this, inDownload.Data.refid);
				break;
				
			case kMenuIdClear:
				// Removes a finished download from the queue. The list updates through the
				// downloadRemoved callback.
				mService.clearDownload(inDownload);
				break;
		}
	}
	
	//----------------------------------------------------------------------------------------
	// Handle context item selection.
	//----------------------------------------------------------------------------------------
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) 
	{
		// Returns true when this class handled the item, and otherwise the superclass result.
		// Nothing is handled if the download or service is missing.
		boolean result = false;
		
		// Retrieve the download item.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final Download download = (Download)mAdapter.getItem(info.position);
		
		if (download != null && mService != null)
		{
			switch (item.getItemId())
			{
				case R.id.cancel:
					// Throw a confirmation.
					MiscDialogs.throwConfirmationDialog(this, "Cancel Download", "This will cancel the downlaod, you will lose any data downloaded so far, continue?", new MiscDialogs.DialogResultListener() 
					{	
						@Override
						public void onDialogResult(boolean inStatus) 
						{
							if (inStatus)
								mService.cancelDownload(download);
						}	
					});
					result = true;
					break;
					
				case R.id.open:
					// In the context menu, both Open and Show In Series act only on comic
					// downloads.
					if (download.Data.type == DownloaderService.kDownloadTypeComic)
						CatalogUtils.displayComics(this, download.Data.refid, false);
					result = true;
					break;
					
				case R.id.showInSeries:
					if (download.Data.type == DownloaderService.kDownloadTypeComic)
						CatalogUtils.displayComicInCatalog(this, download.Data.refid);
					result = true;
					break;
					
				case R.id.clear:
					mService.clearDownload(download);
					result = true;
					break;
					
				case R.id.pause:
					mService.pauseDownload(download);
					result = true;
					break;
					
				case R.id.start:
					mService.resumeDownload(download);
					result = true;
					break;
					
				case R.id.priority:
					// Toggle the priority flag.
					download.Data.flags.toggle(Downloads.DownloadData.kHighPriority);
					AppDatabase.instance().getDownloadsQueue().updateDownload(download.Data);
					mService.priorityChanged(download);
					updateQueue();
					result = true;
					break;
					
				default: 
					result = super.onContextItemSelected(item);
					break;
			}
		}
		
		return result;
	}
	
	//----------------------------------------------------------------------------------------
	// Each time the service updates/changes state we update the queue.
	//----------------------------------------------------------------------------------------
	private void updateQueue()
	{
		// Posting to the list view runs the refresh on the UI thread, so this can be called from
		// any thread, including a service callback.
		mDownloadList.post(new Runnable() 
		{
	        public void run() 
	        {
	        	// The adapter is refilled from the service's current queue rather than patched, so
	        	// added, removed and reordered items all show.
	        	mAdapter.resetDownloadList(mService.getDownloadQueue());
	        	updateStatusText();
	        }
		});
	}
	
	//----------------------------------------------------------------------------------------
	// Update status text
	//----------------------------------------------------------------------------------------
	private void updateStatusText()
	{
		// Does nothing until the adapter exists.
		if (mAdapter != null)
		{
			ConnectivityReceiver cr = ConnectivityReceiver.instance();
			TextView status = (TextView) findViewById(R.id.downloadStatus);
		
			// Counts and sizes come from the service's queue, not from the adapter's rows.
			List<Download> downloads = mService.getDownloadQueue();
			
			int activedownloads = 0;
			long size = 0;
			if (downloads.size() > 0)
			{
				for (Download download : downloads)
				{
					// Only downloads that are neither completed nor processing count. For example,
					// a 10 MB queued, a 5 MB paused and a 20 MB completed download give "2
					// downloads in queue" with the size of 15 MB.
					if (download.Status != Download.DownloadStatus.ekCompleted && download.Status != Download.DownloadStatus.ekProcessing)
					{
						size += download.Data.size;
						++activedownloads;
					}
				}
			}
			
			String message = "Preferred Network ";
			// The network part of the message is "Available" only when the connectivity receiver
			// reports ekOK.
			message += (cr.hasSuitableConnection() == ConnectivityReceiver.ConnectivityState.ekOK) ? "Available. " : "Unavailable. ";
			
			if (activedownloads > 0)
				message += String.valueOf(activedownloads) + " downloads in queue with size " + MiscUtils.getFilesizeString(size) + ".";
			else
				message += "No downloads in queue.";
			
			status.setText(message);
		}
	}
	
	//----------------------------------------------------------------------------------------
	// QueueUpdateListener methods.
	//----------------------------------------------------------------------------------------
	@Override
	public void downloadAdded(Download item) 
	{
		// Additions and removals reload the whole list.
		updateQueue();
	}

	@Override
	public void downloadRemoved(int id) 
	{
		updateQueue();
	}

	@Override
	public void downloadStateChanged(int inDownloadId, Download.DownloadStatus inNewState) 
	{
		// The row's status is patched at once, then the summary is rebuilt, and then a full reload
		// picks up any change in order or membership.
		mAdapter.updateStatus(inDownloadId, inNewState);
		updateStatusText();
		updateQueue();
	}

	@Override
	public void downloadSizeReceived(int inDownloadId, int inSize) 
	{
		// A new size changes the total in the summary line, so the summary is rebuilt after the
		// row.
		mAdapter.updateSize(inDownloadId, inSize);
		updateStatusText();
	}

	@Override
	public void bytesReceived(int inDownloadId, int inTotalDownloaded, int inSpeed) 
	{
		// Progress only changes that download's row. The summary totals use Data.size, not the
		// bytes received.
		mAdapter.updateDownloadProgress(inDownloadId, inTotalDownloaded, inSpeed);
	}

	@Override
	public void processingUpdateReceived(int inDownloadId, int inPercentageDone) 
	{
		// Processing progress is shown as a percentage on that download's row only.
		mAdapter.updateProcessingProgress(inDownloadId, inPercentageDone);
	}
}
