/*
 * Shows the user's own comics on one of two screens, chosen by the "intent-action" extra: "lists"
 * gives reading-list, open/bookmarked and history tabs, and "mycomics" gives downloaded and
 * favourites tabs. Selecting a tab sets the filter, stores it per screen and rebuilds the adapter
 * through initList. refreshList instead keeps the current adapter and only reloads its comics.
 * Both paths take every comic from the catalog, keep those that pass the tab filter and the search
 * text, and hand them to UserListAdapter, which sorts and groups them. While the activity is alive
 * it is registered as the catalog change listener, so syncs and entry changes reload the list.
 */
package dorladex.goldencat;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import dorladex.comicreader.utils.PreferenceUtils;
import dorladex.goldencat.catalog.CatalogManager;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.ComicBookData;

public class UserLists extends ReaderActivityWithActionBar implements CatalogManager.CatalogChangeListener {
    /**
     * Filter codes double as tab tags and saved tab values.
     */
    static final int kFilterDownloaded = 3;
    static final int kFilterFavourites = 4;
    static final int kFilterHistory = 5;
    static final int kFilterIncomplete = 2;
    static final int kFilterReadingList = 1;
    public static final String kKeyLists = "lists";
    public static final String kKeyMyComics = "mycomics";
    /**
     * initList replaces adapter on each call, so refreshList and the sort dialog always act on
     * whichever instance is current.
     */
    UserListAdapter adapter;
    String command;
    TextView emptyListView;
    /**
     * Holds the current tab's filter code. Until a tab is selected it is 0, which matches no
     * branch in getFilteredList and yields an empty list.
     */
    int filter;
    ListView list;
    SearchModeProvider searchMode;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the list exists; onDestroy sets the listener back to null when this
        // activity ends.
        CatalogManager.instance().setCatalogChangeListener(this);
        setContentView(R.layout.genericlist);
        // command picks the tab set and also suffixes the preference keys for the saved tab and
        // sort order, so each screen remembers its own choices.
        this.command = getIntent().getStringExtra("intent-action");
        if (kKeyLists.equals(this.command)) {
            this.mActionBar.setTitle("I'm Reading");
        } else {
            this.mActionBar.setTitle("My Comics");
        }
        this.list = (ListView) findViewById(R.id.categories);
        this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowid) {
                // rowid comes from UserListAdapter.getItemId, which is the comic id. Header rows
                // carry id -1 and are disabled by the adapter, and a lookup that finds no comic
                // shows no menu.
                ComicBookData comic = AppDatabase.instance().getCatalog().getComic((int) rowid);
                if (comic != null) {
                    new ComicBookQuickActionMenu(UserLists.this).display(UserLists.this, comic, view);
                }
            }
        });
        this.emptyListView = (TextView) findViewById(android.R.id.empty);
        this.list.setEmptyView(this.emptyListView);
        // Search mode must exist before the tabs and initList run, because getFilteredList queries
        // it on every load.
        setupSearchMode();
        addTabsToActionBar();
        initList();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.userlistoptionsmenu, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.sortBy:
                // The dialog's chronological option is named for the current tab: download date on
                // the Downloaded tab, last read on the others. The chosen value goes to the
                // current adapter, and refreshList re-sorts with it.
                PreferenceUtils.throwUserListSortOrderDialog(this, this.command, this.filter == kFilterDownloaded ? "Sort By Download Date" : "Sort By Last Read", new PreferenceUtils.PreferenceResultListener() {
                    public void onSelect(String key, String value) {
                        UserLists.this.adapter.setSortOrder(UserLists.this.filter, value);
                        UserLists.this.refreshList();
                    }
                });
                result = true;
                break;
            case R.id.search:
                onSearchRequested();
                result = true;
                break;
            default:
                // Unhandled items are passed to the superclass, but false is returned whatever it
                // reports.
                super.onOptionsItemSelected(item);
                result = false;
                break;
        }
        return result;
    }

    protected void onDestroy() {
        CatalogManager.instance().setCatalogChangeListener(null);
        super.onDestroy();
    }

    /**
     * Reloads the comics from the catalog whenever this callback runs, keeping the current adapter
     * and sort order.
     */
    public void onContinueResume() {
        refreshList();
    }

    void setupSearchMode() {
        // Each change of the search text, and the end of a search, reloads the list, which
        // getFilteredList narrows by the current filter text.
        this.searchMode = new SearchModeProvider(this, false, new SearchModeProvider.FilterChangeListener() {
            public void onSearchStarted() {
            }

            public void onChange() {
                UserLists.this.refreshList();
            }

            public void onSearchFinished() {
                UserLists.this.refreshList();
            }
        });
    }

    private void addTabsToActionBar() {
        this.mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Existing tabs are cleared first so that calling this again does not duplicate them.
        this.mActionBar.removeAllTabs();
        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }

            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }

            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                // The tab tag is the filter code itself, so no mapping is needed. It is saved
                // under a key suffixed with command, and initList then rebuilds the adapter for
                // the new filter.
                UserLists.this.filter = ((Integer) tab.getTag()).intValue();
                AppDatabase.instance().getAppPreferences().setPreference("list-selected-tab-" + UserLists.this.command, String.valueOf(UserLists.this.filter));
                UserLists.this.initList();
            }
        };
        // Falls back to 0 when nothing is saved. Since 0 matches no filter code, no tab is flagged
        // as selected in that case.
        int selectedTab = (int) AppDatabase.instance().getAppPreferences().getIntegerPreference("list-selected-tab-" + this.command, 0L);
        if (kKeyLists.equals(this.command)) {
            // The last argument flags the tab whose code equals the saved value; for example, a
            // stored 5 on the "lists" screen flags History.
            addTab("Reading List", R.drawable.collections_list, tabListener, kFilterReadingList, kFilterReadingList == selectedTab);
            addTab("Open/Bookmarked", R.drawable.content_read, tabListener, kFilterIncomplete, kFilterIncomplete == selectedTab);
            addTab("History", R.drawable.history, tabListener, kFilterHistory, kFilterHistory == selectedTab);
        } else if (kKeyMyComics.equals(this.command)) {
            addTab("Downloaded", R.drawable.device_access_sd_storage, tabListener, kFilterDownloaded, kFilterDownloaded == selectedTab);
            addTab("Favorites", R.drawable.rating_important, tabListener, kFilterFavourites, kFilterFavourites == selectedTab);
        }
    }

    private void initList() {
        // A new adapter is made each time, so any sort order chosen on the previous tab is dropped
        // and the stored sort order applies again.
        this.adapter = new UserListAdapter(this);
        String sortorder = AppDatabase.instance().getAppPreferences().getPreference("list-sort-order-" + this.command);
        // A missing preference defaults to alphabetical order. setSortOrder must run before
        // resetComicList, because the adapter reads the sort order there to sort the comics and
        // insert headers.
        if (sortorder == null) {
            sortorder = "Sort Alphabetically";
        }
        this.adapter.setSortOrder(this.filter, sortorder);
        this.adapter.resetComicList(getFilteredList(AppDatabase.instance().getCatalog().getAllComics(), this.filter));
        this.list.setAdapter(this.adapter);
        // The empty-list text is chosen per tab; filter 0 leaves the text unchanged.
        switch (this.filter) {
            case kFilterReadingList:
                this.emptyListView.setText("Your reading list is empty.");
                return;
            case kFilterIncomplete:
                this.emptyListView.setText("There are no incomplete or bookmarked comics.");
                return;
            case kFilterDownloaded:
                this.emptyListView.setText("You have not downloaded any comic yet.");
                return;
            case kFilterFavourites:
                this.emptyListView.setText("You have not marked any comic as favorite.");
                return;
            case kFilterHistory:
                this.emptyListView.setText("Your reading history is empty.");
                return;
            default:
                return;
        }
    }

    private void refreshList() {
        // Unlike initList, this keeps the adapter and its sort order and only swaps in a freshly
        // filtered list.
        this.adapter.resetComicList(getFilteredList(AppDatabase.instance().getCatalog().getAllComics(), this.filter));
    }

    /**
     * Builds a new list on each call, so the catalog list passed in is not altered here; the
     * adapter later sorts the returned list in place.
     */
    private List<ComicBookData> getFilteredList(List<ComicBookData> inData, int filter) {
        List<ComicBookData> outData = new ArrayList<ComicBookData>();
        if (filter == kFilterDownloaded) {
            for (ComicBookData data : inData) {
                if (data.isDownloaded()) {
                    outData.add(data);
                }
            }
        } else if (filter == kFilterReadingList) {
            for (ComicBookData data : inData) {
                if (data.state.has(ComicBookData.INREADINGLIST)) {
                    outData.add(data);
                }
            }
        } else if (filter == kFilterIncomplete) {
            for (ComicBookData data : inData) {
                // Open/Bookmarked needs a downloaded comic that is incomplete or has a bookmark.
                if (data.isDownloaded() && (data.isIncomplete() || data.bookmark != ComicBookData.kInvalidPageNumber)) {
                    outData.add(data);
                }
            }
        } else if (filter == kFilterFavourites) {
            for (ComicBookData data : inData) {
                if (data.state.has(ComicBookData.FAVOURITE)) {
                    outData.add(data);
                }
            }
        } else if (filter == kFilterHistory) {
            for (ComicBookData data : inData) {
                // History takes read or incomplete comics, minus those marked NOHISTORY.
                if ((data.isIncomplete() || data.isRead()) && !data.state.has(ComicBookData.NOHISTORY)) {
                    outData.add(data);
                }
            }
        }
        if (this.searchMode.isActive()) {
            // Matching is a case-insensitive substring test on the comic name: the text "bat"
            // keeps "Batman" but not "Robin". Empty text leaves the tab's result unchanged.
            String filterString = this.searchMode.getFilterText().toLowerCase();
            if (filterString.length() != 0) {
                List<ComicBookData> filteredList = outData;
                outData = new ArrayList<ComicBookData>();
                for (ComicBookData data : filteredList) {
                    if (data.name.toLowerCase().contains(filterString)) {
                        outData.add(data);
                    }
                }
            }
        }
        return outData;
    }

    public boolean onSearchRequested() {
        // The search action toggles: a second request ends an active search, passing true to
        // endSearch.
        if (this.searchMode.isActive()) {
            this.searchMode.endSearch(true);
        } else {
            this.searchMode.startSearch();
        }
        return true;
    }

    public void onSyncCompleted(boolean inNewEntriesAdded) {
        // A sync rebuilds the adapter through initList, while a single entry change only refilters
        // through refreshList.
        initList();
    }

    public void onEntryChanged() {
        refreshList();
    }
}
