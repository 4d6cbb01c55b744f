/*
 * Holds a shared dialog tweak: a key listener that swallows the search key so it cannot dismiss a
 * dialog.
 */
package dorladex.goldencat.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

public final class Utils
{
	public static final void preventDismissOnSearchKey(final Dialog inDialog)
	{
		inDialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
        {
            public boolean onKey(DialogInterface arg0, int keyCode,KeyEvent event) 
            {
                // Returning true marks the first press as handled, so default dialog handling
                // never sees it. Auto-repeats and all other keys return false and pass through.
                if ((keyCode == KeyEvent.KEYCODE_SEARCH))
                {
                    if (event.getRepeatCount() == 0) 
                        return true;   //  Filter key Event.
                }
                return false;
            }
        });		
	}
}
