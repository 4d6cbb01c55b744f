/*
 * Settings screen for the downloader: six preference rows go into a PreferenceListAdapter, and
 * clicking a row either toggles its boolean preference or opens a dialog to pick a value. Clicks
 * are routed by list position, so the order of the addListItem calls must match the switch cases
 * in ItemClickListner. After each change the adapter is invalidated so the rows redraw with the
 * stored values. The parallel-download, Wifi and roaming settings also notify a running
 * DownloaderService.
 */
package dorladex.goldencat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import dorladex.comicreader.utils.PreferenceUtils;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.service.DownloaderService;

public class DownloadSettings extends ReaderActivityWithActionBar
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.genericlist);
        
        ListView lv = (ListView) findViewById(R.id.categories);
        
        ArrayList<PreferenceItem> list = new ArrayList<PreferenceItem>();
        // The last argument is true exactly for the four rows toggled on click and false for the
        // two rows that open a dialog.
        PreferenceUtils.addListItem(list, "Maximum Parallel Downloads", null, "max-parallel-downloads", false);
        PreferenceUtils.addListItem(list, "Enqueue Comics As Paused", "New comic downloads will be added to the queue in paused mode.", "add-paused", true);
        PreferenceUtils.addListItem(list, "Use Only Wifi For Downloads", "Downloads will only make use of Wifi network.", "download-only-on-wifi", true);
        PreferenceUtils.addListItem(list, "Don't Download While Roaming", "Avoid downloading data on romaing networks.", "dont-download-on-roaming", true);
        PreferenceUtils.addListItem(list, "Auto Clear Completed Downloads", "Completed ones will be removed automatically.", "auto-clear-completed", true);
        PreferenceUtils.addListItem(list, "Comic Downloaded Notificaitons", null, "notify", false);
        
        lv.setAdapter(new PreferenceListAdapter(this, list));
        
        lv.setOnItemClickListener(new ItemClickListner());
    }
    
    /**
     * When getInstance gives null the preference is only stored and no service is notified.
     */
    private void pingDownloaderService()
    {
        DownloaderService service = DownloaderService.getInstance();
        if(service != null)
        {
            service.preferenceUpdated();
        }
    }
    
    private class ItemClickListner implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(final AdapterView<?> parent, View view, int position, long rowid)
        {
            // Positions are the row indices in the order the items were added in onCreate.
            switch(position)
            {
                // Maximum Parallel Downloads
                case 0:
                    CharSequence[] maxDownloads = {"1","2","3"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(DownloadSettings.this);
                    builder.setTitle("Max Parallel Downloads");
                    // A stored count of 1 to 3 maps to choice index 0 to 2; with no stored value
                    // the default of 1 preselects the first choice.
                    int maxparallel = (int) AppDatabase.instance().getAppPreferences().getIntegerPreference("max-parallel-downloads", 1L);
                    builder.setSingleChoiceItems(maxDownloads, (maxparallel - 1), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int item)
                        {
                            // Choice index 0 to 2 is stored back as the count 1 to 3, as a string.
                            AppDatabase.instance().getAppPreferences().setPreference("max-parallel-downloads", String.valueOf(item + 1));
                            // The dialog answers after onItemClick has returned, so the rows are
                            // redrawn again here to show the new value.
                            PreferenceListAdapter adapter = (PreferenceListAdapter) parent.getAdapter();
                            if(adapter != null)
                            {
                                adapter.notifyDataSetInvalidated();
                            }
                            pingDownloaderService();
                            dialog.dismiss();
                        }
                    }).create().show();
                    break;
                    
                // Enqueue Comics As Paused
                case 1:
                    // Unlike the parallel-download, Wifi and roaming settings, this toggle and
                    // auto-clear do not notify the service.
                    AppDatabase.instance().getAppPreferences().toggleBooleanPreference("add-paused");
                    break;
                    
                // Only Download On Wifi
                case 2:
                    AppDatabase.instance().getAppPreferences().toggleBooleanPreference("download-only-on-wifi");
                    pingDownloaderService();
                    break;
                    
                // Dont Download On Roaming
                case 3:
                    AppDatabase.instance().getAppPreferences().toggleBooleanPreference("dont-download-on-roaming");
                    pingDownloaderService();
                    break;
                    
                // Auto Clear Completed Downloads
                case 4:
                    AppDatabase.instance().getAppPreferences().toggleBooleanPreference("auto-clear-completed");
                    break;
                    
                // Download Notification
                case 5:
                    // The listener only redraws the rows, and only after a value has been selected
                    // in the dialog.
                    PreferenceUtils.throwNotificationPreferencesDialog(DownloadSettings.this, new PreferenceUtils.PreferenceResultListener()
                    {
                        public void onSelect(String prefId, String value)
                        {
                            PreferenceListAdapter adapter = (PreferenceListAdapter) parent.getAdapter();
                            if(adapter != null)
                            {
                                adapter.notifyDataSetInvalidated();
                            }
                        }
                    });
                    break;
            }
            
            // Redraws the rows after a toggle; for the dialog rows it runs before any choice is
            // made, which is why their callbacks redraw again.
            PreferenceListAdapter adapter = (PreferenceListAdapter) parent.getAdapter();
            if(adapter != null)
            {
                adapter.notifyDataSetInvalidated();
            }
        }
    }// ItemClickListener
    
}// DownloadSettings
