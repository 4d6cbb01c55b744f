/*
 * Supplies a search bar inside an action mode, built from an inflated layout with a text field and
 * an optional prefix checkbox. startSearch opens the mode. onCreateActionMode then clears the
 * text, focuses the field, restores the prefix choice from preferences and reports
 * onSearchStarted. Each text edit or checkbox change calls the listener's onChange. Ending the
 * mode, by endSearch or by the framework, clears the stored mode, hides the keyboard and reports
 * onSearchFinished. Listeners read the query through getFilterText and getSearchByPreifx.
 */
package dorladex.goldencat;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import dorladex.goldencat.data.AppDatabase;

public class SearchModeProvider implements ActionMode.Callback {

	TextView								mSearchView;
	CheckBox								mSearchPrefix;
	View										mContainer;
	
	/**
	 * Non-null only between onCreateActionMode and onDestroyActionMode; isActive and endSearch
	 * depend on this.
	 */
	ActionMode									mCurrentActionMode;
	
	ReaderActivityWithActionBar mParent;
	
	public interface FilterChangeListener {
		public void onSearchStarted();
		public void onSearchFinished();
		public void onChange();
	}
	
	FilterChangeListener mListener; 
	
	// search mode
	public SearchModeProvider(ReaderActivityWithActionBar inActivity, boolean inShowPrefixOption, FilterChangeListener inListener)
	{
		mParent = inActivity;
		mListener = inListener;
		// Views are built once here and reused by every action mode this provider opens.
		setupSearchView(inShowPrefixOption);
	}
	
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {

		// store current search mode
		mCurrentActionMode = mode;

		// add view to action mode
		mCurrentActionMode.setCustomView(mContainer);

		// set up actual state and focus on text view
		mSearchView.setText("");
		// Gaining focus triggers the listener from setupSearchView, which shows the soft keyboard.
		mSearchView.requestFocus();
		
		// restore current state
		mSearchPrefix.setChecked(AppDatabase.instance().getAppPreferences().getBooleanPreference("prefix-search"));
		
		mListener.onSearchStarted();

		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// False tells the framework the mode's menu needs no update.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode  mode, MenuItem item) 
	{
		// The mode has no action items, so no click is consumed.
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {

		// set mode to null
		mCurrentActionMode = null;

		// hide the input method
		InputMethodManager imm = (InputMethodManager)mParent.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Hides the keyboard only if the search field is the one using it.
			if (imm.isActive(mSearchView)) {
				// hide it
				imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		}
		
		mListener.onSearchFinished();
	}

	// setup views for main views search and filter
	private void setupSearchView(boolean inShowPrefixOption) {

		// Guards against a second inflation; the constructor is the only caller, so in practice it
		// runs once per instance.
		if( mSearchView == null ) {
			mContainer	=  mParent.getLayoutInflater().inflate(R.layout.actionbarsearchview, null);
			mSearchView = (EditText) mContainer.findViewById(R.id.comicSearch);
			mSearchPrefix = (CheckBox) mContainer.findViewById(R.id.searchPrefix);


			if (mSearchView != null) {
				mSearchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View view, boolean hasFocus) {
						// focused, show the keyboard
						if (hasFocus) {
							InputMethodManager imm = (InputMethodManager)mParent.getSystemService(Context.INPUT_METHOD_SERVICE);
							if (imm != null) {
								imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
							}
						}
					}
				});

				mSearchView.addTextChangedListener(new TextWatcher() {

					@Override
					public void afterTextChanged(Editable s) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
						mListener.onChange();
					}
				});
				
				// When the option is hidden, the checkbox still gets the stored preference in
				// onCreateActionMode, so getSearchByPreifx returns that stored value.
				if( inShowPrefixOption ) {
					mSearchPrefix.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					     public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					   	  AppDatabase.instance().getAppPreferences().setBooleanPreference("prefix-search", isChecked);
					   	  
					   	  mListener.onChange();
					     }
					 });
				}
				else
					mSearchPrefix.setVisibility(View.GONE);
			}
		}
	}

	public boolean isActive() 
	{
		return mCurrentActionMode != null;
	}
	
	public void startSearch()
	{
		// The framework answers with onCreateActionMode on this provider.
		mParent.startActionMode(this);
	}
	
	/**
	 * The argument is not used; finishing the mode leads to onDestroyActionMode, which clears
	 * mCurrentActionMode.
	 */
	public void endSearch(boolean toggleSearchInput) 
	{
		if( mCurrentActionMode != null) 
			mCurrentActionMode.finish();
	}
	
	public boolean killSearch(boolean toggleSearchInput) 
	{
		// Returns true only when an open search was ended by this call.
		boolean outValue = isActive();
		if( outValue )
			endSearch(toggleSearchInput);
		
		return outValue;
	}
	
	public String getFilterText()
	{
		return mSearchView.getText().toString();
	}
	
	public boolean getSearchByPreifx()
	{
		return mSearchPrefix.isChecked();
	}
}
