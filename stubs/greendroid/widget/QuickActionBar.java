/*
 * Stand-in for GreenDroid's QuickActionBar (greendroid.widget), which no registry serves: a
 * horizontal, scrollable bar with one icon and title per action.
 */
package greendroid.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class QuickActionBar extends QuickActionWidget {

	public QuickActionBar(Context context) {
		super(context);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected View createContent() {
		LinearLayout bar = new LinearLayout(mContext);
		// The bar is built in code with a fixed colour and no arrow at the anchor; GreenDroid's
		// bar takes its look from its own layout resources.
		bar.setBackgroundColor(Color.rgb(0x26, 0x32, 0x38));
		for (int position = 0; position < mQuickActions.size(); position++) {
			QuickAction action = mQuickActions.get(position);
			TextView item = new TextView(mContext);
			item.setText(action.mTitle);
			item.setTextColor(Color.WHITE);
			item.setGravity(Gravity.CENTER);
			item.setPadding(12, 8, 12, 8);
			item.setCompoundDrawablesWithIntrinsicBounds(null, action.mDrawable, null, null);
			final int clicked = position;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onQuickActionClicked(clicked);
				}
			});
			bar.addView(item);
		}
		HorizontalScrollView scroller = new HorizontalScrollView(mContext);
		scroller.addView(bar);
		return scroller;
	}
}
