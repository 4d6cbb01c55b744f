/*
 * Stand-in for GreenDroid's QuickAction (greendroid.widget), which no registry serves: one entry
 * of a quick-action bar, an icon and a title, with the caller's id in mId.
 */
package greendroid.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class QuickAction {

	public Drawable mDrawable;
	public CharSequence mTitle;
	public int mId;

	public QuickAction(Context ctx, int drawableId, CharSequence title, int id) {
		mDrawable = ctx.getResources().getDrawable(drawableId);
		mTitle = title;
		mId = id;
	}
}
