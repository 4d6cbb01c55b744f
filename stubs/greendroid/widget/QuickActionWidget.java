/*
 * Stand-in for GreenDroid's QuickActionWidget (greendroid.widget), which no registry serves: a
 * popup window that lists quick actions and reports which one was clicked.
 */
package greendroid.widget;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

public abstract class QuickActionWidget extends PopupWindow {

	public interface OnQuickActionClickListener {
		void onQuickActionClicked(QuickActionWidget widget, int position);
	}

	protected final Context mContext;
	protected final List<QuickAction> mQuickActions = new ArrayList<QuickAction>();
	private boolean mDismissOnClick;
	private OnQuickActionClickListener mListener;

	public QuickActionWidget(Context context) {
		super(context);
		mContext = context;
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void setDismissOnClick(boolean dismissOnClick) {
		mDismissOnClick = dismissOnClick;
	}

	public void addQuickAction(QuickAction action) {
		mQuickActions.add(action);
	}

	public void setOnQuickActionClickListener(OnQuickActionClickListener listener) {
		mListener = listener;
	}

	/** Builds the content from the actions added so far and pops it up at the anchor. */
	public void show(View anchor) {
		setContentView(createContent());
		showAsDropDown(anchor);
	}

	protected abstract View createContent();

	protected void onQuickActionClicked(int position) {
		if (mListener != null)
			mListener.onQuickActionClicked(this, position);
		if (mDismissOnClick)
			dismiss();
	}
}
