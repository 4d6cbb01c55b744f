/*
 * Shows the comic catalog as a drill-down from publishers to series to comics, kept as a stack of
 * views in a grid holder. The action bar carries a publisher drop-down, and a text breadcrumb bar
 * sits above the grid. The selected publisher index lives in the navigation listener, while the
 * selected series and comic live in fields; the publisher name and series id are also saved as
 * preferences, so the drill-down can be rebuilt on the next launch. Each level's item list is
 * built from the app database, narrowed by publisher, series and any active search text, then
 * sorted by a user preference. Search, sync, dialog and context-menu callbacks all lead back to
 * refreshing the top view or rebuilding the stack.
 */
package dorladex.goldencat;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import dorladex.comicreader.utils.CatalogUtils;
import dorladex.comicreader.utils.MiscUtils;
import dorladex.comicreader.utils.PreferenceUtils;
import dorladex.comicreader.utils.WidgetUtils;
import dorladex.goldencat.catalog.CatalogManager;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.ComicBookData;
import dorladex.goldencat.data.Preferences;
import dorladex.goldencat.data.Publishers.PublisherData;
import dorladex.goldencat.data.Series.SeriesData;
import dorladex.goldencat.ui.cataloggrid.CatalogAdapter;
import dorladex.goldencat.ui.cataloggrid.CatalogViewHolder;
import dorladex.goldencat.ui.cataloggrid.ICatalogItem;
import dorladex.goldencat.ui.dialogs.MiscDialogs;

public class Catalog extends ReaderActivityWithActionBar implements MiscDialogs.DialogResultListener, CatalogManager.CatalogChangeListener {
	
	/**
	 * Static, so every instance shares it, and it is fetched when the class is first loaded, which
	 * needs AppDatabase to be usable by then.
	 */
	private static Preferences prefs = AppDatabase.instance().getAppPreferences();
	static final String kAll = "All Publishers";
	/**
	 * Position 0 of the drop-down is always the kAll entry. kPredefinedFilterCount is the offset
	 * between drop-down positions and filterList indices, so position 3 maps to filterList.get(2).
	 */
	static final int kPosAll = 0;
	static final int kPredefinedFilterCount = 1;
	
	CatalogViewHolder catalogGrid;
	TextView rootNavigation;
	TextView publisherNavigation;
	TextView seriesNavigation;
	ArrayAdapter<CharSequence> adapter;
	/**
	 * Holds the publishers in the same order as the drop-down entries after the predefined ones.
	 * It is rebuilt by each createListAdapter call.
	 */
	List<PublisherData> filterList = null;
	/**
	 * A value of 0 means no series or comic is chosen. selectedComic is only a one-shot scroll
	 * target that buildCatalogView clears after use.
	 */
	int selectedSeries = 0;
	int selectedComic = 0;
	/**
	 * Both flags are reloaded from preferences by initSearchType on resume and after the settings
	 * screen returns.
	 */
	boolean searchOnlyComics = true;
	boolean searchHierarchical = true;
	SearchModeProvider searchMode;
	/**
	 * Created once and then kept, so the selected publisher index survives later layout rebuilds.
	 */
	PublisherListListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.catalog);
		
		catalogGrid = (CatalogViewHolder)findViewById(R.id.catalogGrid);
		catalogGrid.setItemClickListener(new ItemClickListner());
		CatalogManager.instance().setCatalogChangeListener(this);
		setupNavigationBar();
		setupSearchMode();		
	  	mActionBar.setDisplayShowTitleEnabled(false);
	  	// This runs last because initializeLayout reads the grid, the search provider and the
	  	// breadcrumb views set up above.
	  	initializeActivity(getIntent());
	}	
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Search is ended and the stack popped down to its bottom view, so the new intent builds
		// from a known state.
		searchMode.killSearch(true);
		unwindToPublishers();
		initializeActivity(intent);
	}

	void setupSearchMode(){
		searchMode = new SearchModeProvider(this, true, new SearchModeProvider.FilterChangeListener() {
			
			@Override
			public void onSearchStarted() {
				// In comic-only search a comics view is pushed on top of the stack, and
				// onSearchFinished pops it again, so these two callbacks must stay paired.
				if(searchOnlyComics) {				
					initializeCatalogView(true);
				}
				updateNavigationBar();
			}
			
			@Override
			public void onChange() {
				refreshCatalogView();
				updateNavigationBar();
			}
			
			@Override
			public void onSearchFinished() {
				if(searchOnlyComics) {				
					catalogGrid.popView();
				}
	
				// The top view is then refilled without the search filter.
				initializeCatalogView(false);
				updateNavigationBar();
			}
		});
	}
	
	void initializeActivity(Intent intent) {
		// The extra carries a comic id; 0 or a missing extra means no comic was requested.
		int comicid = intent.getIntExtra("intent-action", 0);

		if(comicid > 0) {
			AppDatabase db = AppDatabase.instance();
			ComicBookData comic = db.getCatalog().getComic(comicid);

			if(comic != null) {
				selectedComic = comicid;
				db.getAppPreferences().setPreference("selected-series", String.valueOf(comic.seriesid));
				PublisherData publisher = db.getPublishers().getPublisher(comic.publisherid);				
				prefs.setPreference("selected-publisher", publisher.name);
			} 

			// The extra is dropped so the same comic is not selected again if the intent is
			// processed again.
			intent.removeExtra("intent-action");
		}
		// Read from preferences in every case, whether or not the intent set it just above.
		selectedSeries = (int) prefs.getIntegerPreference("selected-series", 0);
		initializeLayout();
	}
	
	/**
	 * Builds the drop-down so that position 0 is kAll and each later position holds a name from
	 * filterList in the same order. selectedPublisher and the name lookup in addListToActionBar
	 * both depend on that order.
	 */
	ArrayAdapter<CharSequence> createListAdapter() {
		ArrayAdapter<CharSequence> outAdapter = new ArrayAdapter<CharSequence>(mActionBar.getThemedContext(), R.layout.sherlock_spinner_item);
		int nIndex = -1;

		outAdapter.add(kAll);
		filterList = filterHiddenFolders(AppDatabase.instance().getPublishers().getAllPublishers());

		if (filterList != null) {
			for (nIndex = 0; nIndex < filterList.size(); nIndex++) {
				outAdapter.add(filterList.get(nIndex).name);
			}
		}
		
		outAdapter.setDropDownViewResource(R.layout.publisher_list_item);
		return outAdapter;
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters so the manager no longer calls into this destroyed activity.
		CatalogManager.instance().setCatalogChangeListener(null);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
		catalogGrid.reconfigure();
	}
	
	@Override
	public void onContinueResume() {
		// Search preferences are reloaded before the list is rebuilt, since the settings screen
		// can change them.
		initSearchType();
		refreshCatalogView();

	}
	
	@Override
	public void onRestartApp() {
		initializeLayout();
		super.onRestartApp();
	}
	
	@Override
	public void onBackPressed() {
		// Back first tries to end an active search; the hierarchy is handled only when killSearch
		// returns false.
		if(!searchMode.killSearch(false)) {
			// Going up the hierarchy is used only when a view can be popped and the back-button
			// preference holds this exact string; otherwise the default back action runs.
			boolean shallGoUp = catalogGrid.canPop() && "Go Up In Hierarchy".equals(prefs.getPreference("back-button-behavior"));
			
			if(shallGoUp) {
				catalogGrid.popView();

				// Landing on the series level clears the chosen series, and landing on the bottom
				// view silently resets the drop-down to All so no rebuild fires.
				if(catalogGrid.getCurrentViewType() == ICatalogItem.ItemType.ekSeries){
					setSelectedSeries(0);
				}

				if(!catalogGrid.canPop()) {
					selectPublisherSilently(0, false);
				}
			} else {
                super.onBackPressed();
            }
		}
	}
											
	/**
	 * Maps the drop-down position to a publisher id, returning 0 for -1 and for All. For example,
	 * position 2 returns filterList.get(1).id.
	 */
	private int selectedPublisher() {
		int position = getSelectedPublisherIndex();
		return position < kPredefinedFilterCount? 0: filterList.get(position - kPredefinedFilterCount).id;
	}
	
	/**
	 * Saves the series choice so the next launch restores it, then refreshes the breadcrumbs.
	 */
	private void setSelectedSeries(int inValue) {
		selectedSeries = inValue;
		prefs.setPreference("selected-series", String.valueOf(selectedSeries));		
		updateNavigationBar();
	}
	
	/**
	 * The drop-down is set up first because it restores the selected publisher index that
	 * buildCatalogView reads.
	 */
	private void initializeLayout() {
	  	 addListToActionBar();
   		 buildCatalogView();
	}
	
	/**
	 * Brings the view stack to the depth that fits the current selection and reuses the bottom
	 * views already present. All gives one level, a publisher gives two, and a publisher with a
	 * series gives three. The second pushView argument is the id chosen in that list, or -1 for
	 * none.
	 */
	public void buildCatalogView() {
		int viewcount = catalogGrid.getViewCount();
		int position = getSelectedPublisherIndex();
		
		if(position == -1 || position == Catalog.kPosAll) {
			if(viewcount > 1) {
				unwindToPublishers();
			}

			if(viewcount < 1) {
				catalogGrid.pushView(preparePublisherList(), -1);
			}
		} else if(position < Catalog.kPredefinedFilterCount) {
			if(viewcount < 1) {
				catalogGrid.pushView(preparePublisherList(), -1);
			}
			
			if(viewcount > 1) {
				catalogGrid.popView();
			}

			catalogGrid.pushView(prepareComicList(), -1);
		} else if(selectedPublisher() != 0 && selectedSeries == 0) {
			if(viewcount < 1) {
				catalogGrid.pushView(preparePublisherList(), selectedPublisher());
			}
			
			if(viewcount > 1) {
				catalogGrid.popView();
			}
			catalogGrid.pushView(prepareSeriesList(), -1);
		} else {
			if(viewcount < 1) {
				catalogGrid.pushView(preparePublisherList(), selectedPublisher());
			}

			// Example: with 1 view present, the series view is pushed and then the comics view,
			// giving 3 views. With 3 views present, the old comics view is popped and a fresh one
			// pushed.
			if(viewcount < 2) {
				catalogGrid.pushView(prepareSeriesList(), selectedSeries);
			}
			
			if(viewcount > 2) {
				catalogGrid.popView();
			}
			catalogGrid.pushView(prepareComicList(), selectedComic);
			// The comic is scrolled to only once.
			selectedComic = 0;
		}
	
		// This matches onSearchStarted: in comic-only search, a results view sits on top of the
		// hierarchy.
		if(searchMode.isActive() && this.searchOnlyComics) {
			catalogGrid.pushView(prepareComicList(), -1);
		}
	}
	
	private void setupNavigationBar() {
		rootNavigation = (TextView)findViewById(R.id.home);		
		rootNavigation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!searchMode.isActive()) {
					// Choosing position 0 (All) lets the navigation listener unwind to the
					// publisher list. Clicks during a search are ignored.
					setSelectedPublisherIndex(0);
				}
			}
		});

		publisherNavigation = (TextView)findViewById(R.id.publisher);
		publisherNavigation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Re-sends the current position as if it were chosen again, which clears the
				// series and rebuilds the level below the publisher. The listener ignores the
				// second argument.
				listener.onNavigationItemSelected(getSelectedPublisherIndex(), selectedPublisher());
			}
		});
		seriesNavigation = (TextView)findViewById(R.id.series);
	}

	@Override
	public boolean onSearchRequested() {
		boolean hidesearch = searchMode.isActive();

		if(hidesearch) {
			searchMode.endSearch(true);
		} else {
			searchMode.startSearch();
		}
		
		return true;
	}
	
	private void initSearchType() {
		String searchPref = prefs.getPreference("search-for");
		// These exact strings must match the values saved by the settings screen, or the defaults
		// apply (comics-only false).
		searchOnlyComics = "Search only comics.".equals(searchPref);
		searchHierarchical = prefs.getBooleanPreference("search-hierarchical.");
	}
	
	private List<PublisherData> filterHiddenFolders(List<PublisherData> inFolders) {
		List<PublisherData> outData = inFolders;
		return outData;
	}

	/**
	 * Picks the list for whatever view is on top. During comic-only search it is always comics;
	 * otherwise the selection decides.
	 */
	private List<ICatalogItem> prepareItemList() {
		List<ICatalogItem> outItems;
		
		if(searchMode.isActive() && searchOnlyComics) {
			outItems = prepareComicList();
		} else {
			int position = getSelectedPublisherIndex();		
			
			if(position == -1 || position == kPosAll){
				outItems = preparePublisherList(); 
			} else if(selectedPublisher() != 0 && selectedSeries == 0){
				outItems = prepareSeriesList();
			} else {
				outItems = prepareComicList();
			}
		}
		
		return outItems;
	}

	private List<ICatalogItem> preparePublisherList() {		
		List<ICatalogItem> outPublishers = null;
		List<PublisherData> publishers = AppDatabase.instance().getPublishers().getAllPublishers();

		if(publishers != null) {
			String text;
			boolean prefixSearch, listAll = true;
			
			outPublishers = new ArrayList<ICatalogItem>(publishers.size());
			
			// Matching is case-insensitive because both the filter text and each name are
			// lowercased. For example, the text "an" fails the prefix test on "Fantagraphics" but
			// passes the contains test.
			if(searchMode.isActive()) {		
				text = searchMode.getFilterText().toLowerCase();
				prefixSearch= searchMode.getSearchByPreifx();

				if(text.length() != 0) {
					String lcase;
					listAll = false;
					
					for(PublisherData data: publishers) {
						lcase = data.name.toLowerCase();
						
						if(prefixSearch? lcase.startsWith(text): lcase.contains(text)) {
							outPublishers.add(data.getCatalogInterface());
						}
					}						
				} 
			} 
			
			// Empty filter text, or no search at all, lists every publisher.
			if(listAll) {
				for(PublisherData publisher: publishers) {
					outPublishers.add(publisher.getCatalogInterface());	
				}	
			}
		}

		sortCatalogItemList(outPublishers, prefs.getPreference("publisher-sort-order"));
		return outPublishers;
	}
	
	private List<ICatalogItem> prepareSeriesList() {
		List<ICatalogItem> outSeries = null;
		List<SeriesData> series = AppDatabase.instance().getSeries().getAllSeries();

		// Series are narrowed to the selected publisher, except in a non-hierarchical search,
		// where every publisher's series is searched.
		if(!searchMode.isActive() || searchHierarchical) {
			List<SeriesData> filteredlist = new ArrayList<SeriesData>();
			int publisher = selectedPublisher();
			
			for(SeriesData data: series) {
				if(data.publisher == publisher) {
					filteredlist.add(data);
				}
			}			

			series = filteredlist;
		}
		
		if(series != null) {
			outSeries = new ArrayList<ICatalogItem>();
			if(searchMode.isActive()) {		
				String text = searchMode.getFilterText().toLowerCase();
				boolean prefixSearch = searchMode.getSearchByPreifx();

				if(text.length() != 0) {
					String lcase;
					
					for(SeriesData data: series) {
						lcase = data.name.toLowerCase();	
						
						if(prefixSearch? lcase.startsWith(text): lcase.contains(text)) {
							outSeries.add(data.getCatalogInterface());
						}
					}						
				} else {
					for(SeriesData data: series) {
						outSeries.add(data.getCatalogInterface());	
					}										
				}
			} else {				
				for(SeriesData data: series) {
					outSeries.add(data.getCatalogInterface());	
				}										
			}
		}
		
		sortCatalogItemList(outSeries, prefs.getPreference("series-sort-order"));
		return outSeries;
	}
	
	private List<ICatalogItem> prepareComicList() {
		List<ComicBookData> comics = AppDatabase.instance().getCatalog().getAllComics();
		ArrayList<ICatalogItem> outComics;
		
		// An empty or missing catalog gives null, which initializeCatalogView handles by hiding
		// the grid.
		if(comics != null && comics.size() != 0) {
			int position = getSelectedPublisherIndex();
			comics = this.getFilteredList(comics, position);
			// Sorting is skipped while searching, so matches keep the order that getFilteredList
			// returns.
			if(!searchMode.isActive()) {				
				sortComicsList(comics);
			}
			
			outComics = new ArrayList<ICatalogItem>(comics.size());
			
			for(ComicBookData comic: comics) {
				outComics.add(comic.getCatalogInterface());
			}
		} else {
			outComics = null;
		}
		
		return outComics;
	}
	
	private void initializeCatalogView(boolean inPush) {
		List<ICatalogItem> items = prepareItemList();

		if(items != null) {
			if(inPush) {
				catalogGrid.pushView(items, -1);
			} else {
				catalogGrid.refreshView(items);
			}
		} else {
			// A null list hides the grid instead of showing an empty view.
			catalogGrid.setVisibility(View.INVISIBLE);
		}
	}
	
	private void refreshCatalogView() {
		catalogGrid.refreshView(prepareItemList());
	}

	/**
	 * A sort order that matches none of these strings leaves the list in the order it came in.
	 */
	void sortComicsList(List<ComicBookData> inData) {
		String sortorder = prefs.getPreference("comic-sort-order"); 
		
		if("Sort By Recently Downloaded".equals(sortorder)) {
			Collections.sort(inData, new Comparator<ComicBookData>() {
				public int compare(ComicBookData c1, ComicBookData c2) {
					// Newest download first. Only the sign of the difference is kept, as narrowing
					// it to int would overflow.
					return Long.signum(c2.downloadedon - c1.downloadedon); 
				};
			});
		} else if("Sort Alphabetically".equals(sortorder)) {
			Collections.sort(inData, new Comparator<ComicBookData>() {
				public int compare(ComicBookData c1, ComicBookData c2) {
					return c1.name.compareToIgnoreCase(c2.name); 
				};
			});			
		} else if("Sort By Favorites First".equals(sortorder)) {
			Collections.sort(inData, new Comparator<ComicBookData>() {
				public int compare(ComicBookData c1, ComicBookData c2) {
					// The 1000 weight puts favourites ahead of names. Example: favourite "Zed"
					// against plain "Able" gives 25 from the names plus 0 − 1000, which is −975,
					// so "Zed" sorts first.
					int c1weight = c1.state.has(ComicBookData.FAVOURITE) ? 1000: 0;
					int c2weight = c2.state.has(ComicBookData.FAVOURITE) ? 1000 : 0;
					
					return c1.name.compareToIgnoreCase(c2.name) + (int)(c2weight - c1weight);
				};					
			});			 
		}
	}
	
	void sortCatalogItemList(List<ICatalogItem> inData, String inSortOrder) {
		if("Sort Alphabetically".equals(inSortOrder)) {
			Collections.sort(inData, new Comparator<ICatalogItem>() {
				public int compare(ICatalogItem c1, ICatalogItem c2) {
					return c1.getTitle().compareToIgnoreCase(c2.getTitle()); 
				};
			});			
		} else if("Sort By Favorites First".equals(inSortOrder)) {
			Collections.sort(inData, new Comparator<ICatalogItem>() {
				public int compare(ICatalogItem c1, ICatalogItem c2) {
					int c1weight = c1.isFavourite() ? 1000: 0;
					int c2weight = c2.isFavourite() ? 1000 : 0;
					
					return c1.getTitle().compareToIgnoreCase(c2.getTitle()) + (int)(c2weight - c1weight);
				};					
			});			 
		} else if("Sort By Comic Count".equals(inSortOrder)) {
			Collections.sort(inData, new Comparator<ICatalogItem>() {
				public int compare(ICatalogItem c1, ICatalogItem c2) {
					// On-disk count is shifted 20 bits and total count 8 bits, so on-disk count
					// dominates, then total, then title. Larger weights sort first. Example: 2 on
					// disk and 5 in total give 2097152 + 1280 = 2098432.
					int c1weight = (c1.getOnDiskCount() << 20) + (c1.getCount() << 8);
					int c2weight = (c2.getOnDiskCount() << 20) + (c2.getCount() << 8);
					
					return c1.getTitle().compareToIgnoreCase(c2.getTitle()) + (int)(c2weight - c1weight);
				};					
			});
			
		}
	}
	
	/**
	 * Returns the input list itself when the filter text is empty; otherwise it returns a new list
	 * of the matching names.
	 */
	private List<ComicBookData> applySearchFilter(List<ComicBookData> inList) {
		List<ComicBookData> outData = inList;
		String text = searchMode.getFilterText().toLowerCase();
		boolean prefixSearch = searchMode.getSearchByPreifx();
		
		if(text.length() != 0) {
			String lcase;
			outData = new ArrayList<ComicBookData>();			

			for(ComicBookData data: inList) {
				lcase = data.name.toLowerCase();
				
				if(prefixSearch? lcase.startsWith(text): lcase.contains(text)) {
					outData.add(data);
				}
			}
		} 
		return outData;
	}
	
	private List<ComicBookData> getFilteredList(List<ComicBookData> inData, int position) {
	    List<ComicBookData> outData = inData;

		boolean applyFilter = !searchMode.isActive() || searchHierarchical;
		
		// Publisher and series narrowing is skipped for All, for no selection, and during a
		// non-hierarchical search.
		if(applyFilter && position != -1  && position != kPosAll) {
			outData = new ArrayList<ComicBookData>();
			int publisherIndex =  position - kPredefinedFilterCount;

			if((filterList != null) && (filterList.size() > publisherIndex)) {
				PublisherData publisher = filterList.get(publisherIndex);

				if(publisher != null) {
					int pubid = publisher.id;
		
					if(selectedSeries != 0) {
						SeriesData series = AppDatabase.instance().getSeries().getSeries(selectedSeries);
						// A saved series that belongs to another publisher, or no longer exists,
						// is cleared and saved as 0. Comics are then narrowed by publisher instead
						// of series.
						setSelectedSeries(series != null && series.publisher == pubid? selectedSeries: 0);
					}

					if(selectedSeries != 0) {
						for(ComicBookData data: inData) {
							if(data.seriesid == selectedSeries) {
								outData.add(data);
							}
						}
					} else {
						for(ComicBookData data: inData) {
							if(data.publisherid == pubid) {
								outData.add(data);
							}
						}
					}
				}
			}
		}
		
        // The search text is applied after the hierarchy narrowing, so a hierarchical search only
        // looks inside the chosen publisher or series.
        if(searchMode.isActive()) {		
    		outData = applySearchFilter(outData);
        }
		
		return outData;
	}

	@Override
	public void onSyncCompleted(boolean inNewEntriesAdded) {
		// New entries can change the publisher list itself, so the whole stack and drop-down are
		// rebuilt. Otherwise only the top view is refilled.
		if(inNewEntriesAdded) {
			catalogGrid.clearViewStack();
			initializeLayout();
		} else {
			refreshCatalogView();
		}
	}

	@Override
	public void onEntryChanged(){
		refreshCatalogView();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.catalogviewoptionsmenu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.downloads:
				Intent intent = new Intent(this, ActiveDownloads.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				break;
				
			case R.id.settings:
				// Request code 1 marks the settings screen; onActivityResult also handles code 2,
				// where resultCode carries a comic id.
				startActivityForResult(new Intent(this, CatalogSettings.class), 1);
				break;
			
			case R.id.sortBy: {
				PreferenceUtils.PreferenceResultListener listener = new PreferenceUtils.PreferenceResultListener() {
					public void onSelect(String prefId, String value) {
						// Any new sort choice refills the top view in place.
						initializeCatalogView(false);
					}
				};
				
				switch(catalogGrid.getCurrentViewType()) {
					case ekComic:
						PreferenceUtils.throwComicSortOrderDialog(this, listener);
						break;
					case ekSeries:
						PreferenceUtils.throwSeriesSortOrderDialog(this, listener);
						break;
					case ekPublisher:
						PreferenceUtils.throwPublisherSortOrderDialog(this, listener);
						break;
					case ekInvalid:
						WidgetUtils.shortToast(this, "Nothing to sort.");
						break;
				}
				break;
			}
			
			case R.id.search:
					onSearchRequested();
					break;
					
			default:
				handled = super.onOptionsItemSelected(item);
					
				break;							
		}
		return handled;
	}
			
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			catalogGrid.reconfigure();
			initSearchType();
		} else if (requestCode == 2){
			// A nonzero result code is taken as the id of a comic to jump to.
			if(resultCode != 0) {
				showComicInSeries(resultCode);
			}
		}
	}
	
	/**
	 * Jumps to a comic's place: ends search, selects its publisher without triggering the
	 * listener, sets the series and comic, then rebuilds the full three-level stack from empty.
	 */
	public void showComicInSeries(int inComicId) {
		ComicBookData comic = AppDatabase.instance().getCatalog().getComic(inComicId);

		if(comic != null) {
			searchMode.killSearch(true);
			this.selectPublisherSilently(comic.publisherid, true);
			selectedSeries = comic.seriesid;
			selectedComic = comic.id;
			
			catalogGrid.clearViewStack();
			buildCatalogView();			
		}
	}

	@Override
	public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {
		super.onCreateContextMenu(menu, v, menuInfo);
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		
		switch(catalogGrid.getCurrentViewType()) {
			case ekComic:
				// The final flag is true only outside search and with a series chosen.
				CatalogItemContextMenuHelper.createComicContextMenu(this, menu, (int)info.id, !searchMode.isActive() && selectedSeries > 0);
				break;
				
			case ekSeries:
				CatalogItemContextMenuHelper.createSeriesContextMenu(this, menu, (int)info.id);
				break;
			
			case ekPublisher:
				CatalogItemContextMenuHelper.createPublisherContextMenu(this, menu, (int)info.id);
				break;
			default:	
				break;
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Any change made through a context menu refills the current top view.
		CatalogItemContextMenuHelper.ICatalogChangeListener listener = new CatalogItemContextMenuHelper.ICatalogChangeListener() {
			
			public void onCatalogChange() {
				refreshCatalogView();
			}
		};
		boolean outValue = false;

		switch(catalogGrid.getCurrentViewType()) {
			case ekComic:
				outValue = CatalogItemContextMenuHelper.handleComicContextMenuSelection(this, item, listener);		
				break;
		
			case ekSeries:
				outValue = CatalogItemContextMenuHelper.handleSeriesContextMenuSelection(this, item, listener);
				break;

			case ekPublisher:
				outValue = CatalogItemContextMenuHelper.handlePublisherContextMenuSelection(this, item, listener);
				
				break;
			default:
				break;
		}
		
		if(!outValue) {
			outValue = super.onContextItemSelected(item);
		}

		return outValue;
	}

	@Override
	public void onDialogResult(boolean inStatus) {
		refreshCatalogView();
	}
	
	public class ItemClickListner implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, final long rowid) {
			// A row id of -1 is ignored.
			if(rowid != -1) {
				final CatalogAdapter adapter = (CatalogAdapter) parent.getAdapter();
				
				switch(adapter.getListType()) {
					case ekComic: {
						final ComicBookData comic = AppDatabase.instance().getCatalog().getComic((int) rowid);

						if(comic != null) {
							// A downloaded comic opens right away. Otherwise the user is asked to
							// queue it, unless it is already queued, in which case a message is
							// shown.
							if(comic.isDownloaded()) {
								CatalogUtils.displayComics(Catalog.this, (int) rowid, false);
							} else {
								if(!AppDatabase.instance().getDownloadsQueue().isInQueue(comic.id)) {
									MiscDialogs.throwConfirmationDialog(
											Catalog.this, 
											"Open Comics", 
											comic.name + " is not yet downloaded, add to download queue (" + MiscUtils.getFilesizeString(comic.size) +")?", 
											new MiscDialogs.DialogResultListener() {
												@Override
												public void onDialogResult(boolean inStatus) {
													if(inStatus) {
														CatalogUtils.addComicToDownloadQueue(Catalog.this, comic);														
													}
												}
										} 
									);
								} else {
									WidgetUtils.toast(Catalog.this, comic.name + " is still in the download queue, you can open it once it has been downloaded.");
								}
							} 
						}
						break;
					}
					case ekSeries: {
						// The publisher is selected silently so the listener does not unwind the
						// stack before the comics view is pushed.
						searchMode.killSearch(true);
						SeriesData data = AppDatabase.instance().getSeries().getSeries((int)rowid);
						
						if(data != null) {
							selectPublisherSilently(data.publisher, true);
							setSelectedSeries(data.id);							
							initializeCatalogView(true);
						}
						break;
					}
					case ekPublisher:
						searchMode.killSearch(true);
						// The publisher is selected normally, so the navigation listener unwinds
						// to the publisher list and pushes its series view.
						selectPublisherById((int) rowid);
						break;
						
					default:
						break;
				}
			}
		}
	}

	
	PublisherListListener createListListener() {
		return new PublisherListListener();
	}

	/**
	 * Handles drop-down choices. While silent, it still records the index and saves the publisher
	 * name but does not touch the view stack.
	 */
	private class PublisherListListener implements ActionBar.OnNavigationListener {
		private boolean silent = false;
		public int selectedIndex = -1;
		
		@Override
		public boolean onNavigationItemSelected(int itemPosition, long itemId) {
			selectedIndex = itemPosition; 
			prefs.setPreference("selected-publisher", adapter.getItem(selectedIndex).toString());
	
			if(!silent) {
				setSelectedSeries(0);			
				unwindToPublishers();	
				
				// Choosing All stays on the publisher list left after the unwind.
				if(itemPosition != Catalog.kPosAll){
					initializeCatalogView(true);
				}
			}		
			 
			return true;
		}
		
		public void stopListening() {
			silent = true;
		}
		
		public void startListening() {
			silent = false;
		}
	}

	private void addListToActionBar() {
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		
		adapter = createListAdapter();
		
		if(listener == null) {
			listener = createListListener();
		}
		
		mActionBar.setListNavigationCallbacks(adapter, listener);
		String selectedFolder = prefs.getPreference("selected-publisher");
		
		if(selectedFolder != null) {
			// Restores the previous publisher by name; a name no longer in the drop-down leaves
			// the default selection.
			int position = adapter.getPosition(selectedFolder);

			if(position != -1) {
				selectPublisherSilently(position, false);
			}
		}				
	}

	/**
	 * Listening resumes 500 ms later rather than at once, so a navigation callback that arrives
	 * after this method returns is still ignored.
	 */
	void selectPublisherSilently(int inValue, boolean valueIsId) {
		listener.stopListening();
		
		if(valueIsId) {
			selectPublisherById(inValue);
		} else {
			setSelectedPublisherIndex(inValue);
		}
		
		catalogGrid.postDelayed(new Runnable() {
			public void run() {
				listener.startListening();
			}
		}, 500);
	}
	
	/**
	 * Positions start at kPredefinedFilterCount, so the publisher at filterList index 2 is
	 * selected at position 3. An unknown id changes nothing.
	 */
	void selectPublisherById(int inPublisherId) {
		int  index = kPredefinedFilterCount;
		
		for (PublisherData publisher: filterList) {
			if(publisher.id == inPublisherId) {
				setSelectedPublisherIndex(index);
			}
			
			index ++;
		}		
	}
	
	void setSelectedPublisherIndex(int index) {
		// The field is set before the action bar call so the index is current even while the
		// listener is silent.
		listener.selectedIndex = index;
		mActionBar.setSelectedNavigationItem(index);
		updateNavigationBar();
	}
	
	int getSelectedPublisherIndex() {
		// Returns -1 until the listener has been created.
		return listener == null? -1: listener.selectedIndex;
	}
	
	/**
	 * Pops until only the bottom view (the publisher list) remains.
	 */
	void unwindToPublishers() {
		while(catalogGrid.canPop()){
			catalogGrid.popView();
		}
	}
	
	void updateNavigationBar() {
		String root = "Publishers", publisher = "", series = "";

		// During search, the bar shows the search scope and any filter text instead of
		// breadcrumbs.
		if(this.searchMode.isActive()) {
			root = "Search in ";
			
			switch(this.catalogGrid.getCurrentViewType()) {
				case ekComic:
					root += "Comics";
					break;

				case ekSeries:
					root += "Series";
					break;

				case ekPublisher:
					root += "Publishers";
					break;
			}
			
			CharSequence filter = this.searchMode.getFilterText();
			
			if(filter.length() > 0) {
				root += " for '" + filter + "'";
			}
			
		} else {			
			int pubindex = getSelectedPublisherIndex();
			
			// Values above 0 exclude both All and the unset -1, so breadcrumbs only appear for a
			// real publisher.
			if(pubindex > 0) {
				publisher = " > " + adapter.getItem(pubindex);
				
				if(selectedSeries > 0) {
					series = " > " + AppDatabase.instance().getSeries().getSeries(selectedSeries).name;
				}
			}
		}
		
		rootNavigation.setText(root);
		publisherNavigation.setText(publisher);
		seriesNavigation.setText(series);
	}
}
