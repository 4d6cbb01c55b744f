/*
 * Drill-down stack of catalog grids inside a FrameLayout. pushView hides the current top grid and
 * adds a new one; popView removes the top grid and shows the one below. Hidden grids stay attached
 * as GONE children, so their adapters and scroll state survive. Only the grid that is showing gets
 * registered for the context menu and gets the click listener, and plugView applies that listener
 * each time a grid is shown.
 */
package dorladex.goldencat.ui.cataloggrid;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.List;
import java.util.Stack;

import dorladex.goldencat.R;

public class CatalogViewHolder extends FrameLayout {

	/**
	 * Index 0 is the root grid, and the top of the stack is the visible one.
	 */
	Stack<CatalogGridView> mViewStack = new Stack<CatalogGridView>();
	
	Activity mActivity;
	AdapterView.OnItemClickListener mClickListener;

	public CatalogViewHolder(Context c) {
		super(c);
		// The context must be an Activity, because it is cast here and used to inflate layouts and
		// register context menus.
		mActivity = (Activity) c;
	}

	public CatalogViewHolder(Context c, AttributeSet attrs) {
		super(c, attrs);
		mActivity = (Activity) c;
	}

	public CatalogViewHolder(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
		mActivity = (Activity) c;
	}

	public void pushView(List<ICatalogItem> inItems, int selectedItem) {
		if (!mViewStack.empty()) {
			//hide the current view, keeping it in the view holder
	        unplugView(mViewStack.peek(), false);
		}

        // Inflated with no parent; plugView(view, true) then adds it as a child.
        CatalogGridView view = (CatalogGridView) mActivity
                .getLayoutInflater().inflate(R.layout.cataloggridview,
                        null);
        view.setItems(inItems, selectedItem);
        plugView(view, true);
        mViewStack.push(view);
	}

	public void popView() {
		// Removes the top grid for good. Calling this on an empty stack throws EmptyStackException
		// from Stack.pop.
		unplugView(mViewStack.pop(), true);

		if (!mViewStack.empty()) {
	        // Passes false because the grid below is still a child and only needs to be shown
	        // again.
	        plugView(mViewStack.peek(), false);
		}
	}

	public void clearViewStack() {
		//unwind the stack
        while (!mViewStack.empty()) {
			// Each pop removes one child, so the holder ends with none of the grids it pushed.
			popView();
        }
	}
	
	public int getViewCount() {
		return mViewStack.size();
	}
	
	/*
	 * 1. Loop through the stack reconfiguring each view
	 * 2. Adapters have to reconfigure themselves - so we should traverse the
	 *  	views and reset the adapter
	 */
	public void reconfigure() {
		// For every grid in the stack, the adapter is configured again and set back on the grid so
		// the grid rebuilds its cells. The first visible position is saved first and restored in a
		// posted Runnable about 50 ms later, after the grid has taken the new adapter.
		final int count = mViewStack.size();
		for (int nIndex = 0; nIndex < count; ++nIndex) {
			CatalogGridView view = mViewStack.get(nIndex);
			ThumbnailAdapter adapter = (ThumbnailAdapter) view.getAdapter();
			adapter.configure();
			
			/*
			 * Set first visible position
			 */
	        final int position = view.getFirstVisiblePosition();
	        // Final copy so the anonymous Runnable can capture the grid.
	        final CatalogGridView newView = view;
	        
	        view.setAdapter(adapter);
	        newView.postDelayed(new Runnable() {
	        	public void run() {
	        		newView.setSelection(position);
	        	}
	        }, 50);
		}
	}

	public void refreshView(List<ICatalogItem> inItems) {
		// Acts on the top grid only, and throws if the stack is empty.
		CatalogGridView view = mViewStack.peek();
        view.resetItems(inItems);
	}
	
	void unplugView(CatalogGridView inView, boolean inDestroy) {
		if (inView != null) {
			mActivity.unregisterForContextMenu(inView);
            // GONE rather than INVISIBLE, so the hidden grid takes no space in the frame.
            inView.setVisibility(View.GONE);
            if (inDestroy)
            	removeView(inView);
		}
	}

	void plugView(CatalogGridView inView, boolean inAttach) {
		if (inAttach) {
			addView(inView);
		}
		
		mActivity.registerForContextMenu(inView);
		inView.setVisibility(View.VISIBLE);
		inView.setOnItemClickListener(mClickListener);
	}
	
	public boolean canPop() {
		// True only with two or more grids, so a caller that checks this never pops the root.
		return mViewStack.size() > 1;
	}
	
	public void setItemClickListener(AdapterView.OnItemClickListener inClickListener) {
		// Takes effect only for grids shown after this call, because the listener is set on a grid
		// in plugView.
		mClickListener = inClickListener;
	}

	public ICatalogItem.ItemType getCurrentViewType() {
		ICatalogItem.ItemType outType = ICatalogItem.ItemType.ekInvalid;
		// With no grids pushed the result is ekInvalid.
		if (getViewCount() > 0) {
			CatalogGridView view = mViewStack.peek();
			ThumbnailAdapter adapter = (ThumbnailAdapter) view.getAdapter();
			outType = adapter.getListType();
		}
		return outType;
	}
}
