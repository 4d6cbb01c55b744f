/*
 * Gathers the app's one-off dialogs as static helpers that each build and show an AlertDialog or a
 * PasswordDialog. The yes/no and code-entry dialogs report their answer through
 * DialogResultListener. Catalog-wide actions first read every comic from AppDatabase's catalog:
 * the stats dialog only reads and totals them, while bulk delete collects the read comics and
 * deletes them after confirmation. Lock and unhide codes are stored as preferences by captureCode
 * and later compared by PasswordDialog, using the same preference keys for each pair:
 * "unlock-code" and "unhide-code".
 */
package dorladex.goldencat.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import dorladex.comicreader.utils.CatalogUtils;
import dorladex.comicreader.utils.MiscUtils;
import dorladex.comicreader.utils.SystemUtils;
import dorladex.comicreader.utils.WidgetUtils;
import dorladex.goldencat.R;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.ComicBookData;

public final class MiscDialogs
{
	/**
	 * Asks before deleting a comic's file. The listener gets true only when
	 * CatalogUtils.deleteComic succeeds, and false when the user says No. A failed delete shows a
	 * toast but fires no callback.
	 */
	public static void doDeleteFile(final Context inContext, final ComicBookData comic, final DialogResultListener inResultListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(inContext);

        builder.setMessage("Are you sure you want to delete \"" + comic.name + "\" from your " + SystemUtils.getDeviceName() + "?")
               .setCancelable(false)
               .setPositiveButton("Yes", new DialogInterface.OnClickListener()
               {
                   public void onClick(DialogInterface dialog, int id)
                   {
                       boolean deleted = CatalogUtils.deleteComic(comic);
                       WidgetUtils.shortToast(inContext, deleted ? "Comic Deleted." : "Error deleting comic.");

                       if (deleted)
                    	   inResultListener.onDialogResult(true);

                       dialog.dismiss();
                   }
               })
               .setNegativeButton("No", new DialogInterface.OnClickListener()
               {
                   public void onClick(DialogInterface dialog, int id)
                   {
                	   inResultListener.onDialogResult(false);
                       dialog.cancel();
                   }
               });
        AlertDialog alert = builder.create();
        alert.show();
    }
	
	/**
	 * Generic Ok/Cancel prompt. It is not cancelable, so back does not close it and the listener
	 * is reached only through one of the two buttons.
	 */
	public static void throwConfirmationDialog(final Context inContext, String inTitle, String inMessage, final DialogResultListener inResultListener)
    { 
        AlertDialog.Builder builder = new AlertDialog.Builder(inContext);
        builder.setTitle(inTitle)
               .setMessage(inMessage)
               .setCancelable(false)
               .setPositiveButton("Ok", new DialogInterface.OnClickListener() 
               {
                   public void onClick(DialogInterface dialog, int id) 
                   {
                       dialog.dismiss();
                       inResultListener.onDialogResult(true);
                   }
               }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
               {
                   public void onClick(DialogInterface dialog, int id) 
                   {                    
                	   dialog.cancel();
                       inResultListener.onDialogResult(false);
                   }
               });
        
        final AlertDialog alert = builder.create();
        // Keeps the first search-key press from reaching the dialog's default key handling.
        Utils.preventDismissOnSearchKey(alert);
        alert.show();
    }
    
    /**
     * Totals catalog figures in one pass and shows them in a plain message dialog titled with the
     * app version. The dialog has no buttons, and inResultListener is not called.
     */
    public static void showCatalogStats(Context inContext, DialogResultListener inResultListener) 
    {
        int nTotalComics = 0;
        int nTotalReadComics = 0;        
        long nTotalSizeInBytes = 0;
        long nTotalOnDiskSize = 0;
        int nTotalDownloaded = 0;
        int nTotalPages = 0;
        int nTotalReadPages = 0;
        
        List<ComicBookData> comics = AppDatabase.instance().getCatalog().getAllComics();
        if ((comics != null) && (comics.size() > 0))
        {
        	nTotalComics = comics.size();
	        for (ComicBookData data : comics) 
	        {
	        	nTotalSizeInBytes += data.size;
	        	if (data.isDownloaded())
	        	{
                    // Counted as on disk only if the file exists. The size comes from the real
                    // file length, not the catalog's size field.
                    File file = new File(data.absolutePath());
                    if (file.exists())
                    {
                    	nTotalDownloaded++; 
                    	nTotalOnDiskSize += file.length();
                    }
	        	}
	        	nTotalPages += data.pages;
	        	
	        	if (data.isRead())
	        	{	        		
                    nTotalReadComics++;
                    nTotalReadPages += data.pages;	        		
	        	}
	        	else
	        		nTotalReadPages += ((data.readtill != ComicBookData.kInvalidPageNumber) ? data.readtill : ((data.bookmark != ComicBookData.kInvalidPageNumber) ? data.bookmark : 0));
	        }
        }
        
        String appVer = SystemUtils.getAppVersion();
        StringBuilder builder = new StringBuilder();

        builder.append("Total Comics in Catalog: " + printNumberWithComma(nTotalComics));
        builder.append("\n");
        
        builder.append("Total Pages: " + printNumberWithComma(nTotalPages));
        builder.append("\n");
        builder.append("\n");
        
        builder.append("Available Storage: " + MiscUtils.getFilesizeString(SystemUtils.getSDCardFreeSpace())
                            + "/" + MiscUtils.getFilesizeString(SystemUtils.getSDCardTotalSpace()));
        builder.append("\n");

        builder.append("Comics On Disk: " + printNumberWithComma(nTotalDownloaded) +
                        " (" + MiscUtils.getFilesizeString(nTotalOnDiskSize) + ")");
        builder.append("\n");

        builder.append("Total Read Comics: " + printNumberWithComma(nTotalReadComics));
        builder.append("\n");

        builder.append("Total Read Pages: " + printNumberWithComma(nTotalReadPages));
        builder.append("\n");
        
        // Skipped when there are no pages, so no division by zero is shown. Multiplying by 100.0
        // makes this floating-point math: 250 read of 1000 pages gives 25.0.
        if (nTotalPages > 0)
        {
        	builder.append("\n");
        	builder.append("So far you've read " + MiscUtils.doubleToString(nTotalReadPages*100.0/nTotalPages) + "% of GoldenCat collection.");        	
        }
        
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(inContext);
        dlgBuilder.setMessage(builder.toString())
                  .setCancelable(true)
                  .setTitle("GoldenCat Version " + appVer);
        
        final AlertDialog alert = dlgBuilder.create();
        alert.show();
    }
    
    /**
     * Formats with the default locale's grouping, e.g. 12345 becomes "12,345" in an English
     * locale.
     */
    public static String printNumberWithComma(long inNumber)
    {
    	return NumberFormat.getInstance().format(inNumber);
    }
    
    /**
     * Lists all read comics, sums the on-disk size of those whose file exists for the message, and
     * deletes them on Yes. If none are read, only a toast is shown. inResultListener may be null.
     */
    public static void deleteReadComics(Context inContext, final DialogResultListener inResultListener) 
    {
        long nTotalReadComicSizeInBytes = 0;
        final List<ComicBookData> readComics = new ArrayList<>();
        
        List<ComicBookData> comics = AppDatabase.instance().getCatalog().getAllComics();
        if ((comics != null) && (comics.size() > 0))
        {
	        for (ComicBookData data : comics) 
	        {
	        	if (data.isRead())
	        	{
	        		readComics.add(data);
                    File file = new File(data.absolutePath());
                    if (file.exists())
                    	nTotalReadComicSizeInBytes += file.length();	        		
	        	}
	        }
        }

        if (readComics.size() == 0)
        {
        	WidgetUtils.shortToast(inContext, "You don't have any Read comics in your catalog.");
        } 
        else
        {
            final Context context = inContext;
            int size = readComics.size();
            String deviceName = SystemUtils.getDeviceName();
            String filesizeString = MiscUtils.getFilesizeString(nTotalReadComicSizeInBytes);

            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(inContext);

            dlgBuilder.setMessage("This will delete " + size + " comics from your " + deviceName 
            		+ " freeing " + filesizeString + " of storage space.\n\nFiles once deleted can't be recovered, do you wish to continue?")
	                  .setCancelable(true)
	                  .setTitle("Delete Read Comics")
	                  .setPositiveButton("Yes", new DialogInterface.OnClickListener()
	                  {
	                      public void onClick(DialogInterface dialog, int id)
	                      {
	                          int nTotalDeleted = 0;
	                          
	              	        if ((readComics != null) && (readComics.size() > 0))
	              	        {
	              		        for (ComicBookData data : readComics) 
	              		        {
	              		        	// Read state is checked again because it may have changed
	              		        	// while the dialog was open. Only successful deletions are
	              		        	// counted in the toast.
	              		        	if (!data.isRead())
	              		        		continue;
	              		        	
	              		            if (CatalogUtils.deleteComic(data))
	              		            	nTotalDeleted++;
	              		        }
	              	        }
	              	        
	                          WidgetUtils.shortToast(context, nTotalDeleted + " comic file[s] deleted.");
	                          if (inResultListener != null)
	                        	  inResultListener.onDialogResult(true);
	                          
	                          dialog.dismiss();
	                      }
	                  })
	                  .setNegativeButton("No", new DialogInterface.OnClickListener()
	                  {
	                      public void onClick(DialogInterface dialog, int id)
	                      {
	                          if (inResultListener != null)
	                        	  inResultListener.onDialogResult(false);
	                          dialog.cancel();
	                      }
	                  });

            final AlertDialog alert = dlgBuilder.create();
            alert.show();
        }
    }

	/**
	 * Informational only. OK just dismisses, and nothing is reported back.
	 */
	public static void throwNotEnoughSpaceDialog(Context inContext, String title, long spaceRequired, long spaceAvailable)
    {
        String message = "This download requires " + MiscUtils.getFilesizeString(spaceRequired) + " disk space, ";
        message += "however only " + MiscUtils.getFilesizeString(spaceAvailable) + " is available on the disk.";
        
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(inContext);
        dlgBuilder.setMessage(message)
                  .setTitle(title)
                  .setCancelable(true)
                  .setPositiveButton("OK", new DialogInterface.OnClickListener()
                  {
                      public void onClick(DialogInterface dialog, int id)
                      {
                          dialog.dismiss();
                      }
                  });

        final AlertDialog alert = dlgBuilder.create();
        alert.show();
    }
	
	/**
	 * Requires the code stored under "unlock-code" by capturePassword. It cannot be cancelled, so
	 * the dialog stays up until the right code is entered. The fields are set before show()
	 * because PasswordDialog reads them in onCreate.
	 */
	public static void throwPasswordDialog(Context inContext, DialogResultListener inListener)
	{
		PasswordDialog dlg = new PasswordDialog(inContext, inListener);
		dlg.Title = "Unlock GoldenCat";
		dlg.MessageTextId = R.string.incorrectPass; 
		dlg.PrefId = "unlock-code";
		dlg.Cancelable = false;
		dlg.show();
	}
	
    /**
     * Stores whatever digits are entered under inPrefId, including an empty entry, and then
     * reports true. Cancel stores nothing and reports false.
     */
    public static void captureCode(Context inContext, String inTitle, int inWarning, String inPrefId, final DialogResultListener inListener) 
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(inContext);

        LayoutInflater inflater = LayoutInflater.from(inContext);
        final TextView textEntryView = (TextView) inflater.inflate(R.layout.text_input, null);
        // Numeric class with the visible-password variation, while DigitsKeyListener limits typed
        // characters to digits.
        textEntryView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        textEntryView.setKeyListener(new DigitsKeyListener());
        final String prefId = inPrefId;
        
        builder.setTitle(inTitle)
                .setView(textEntryView)
                .setMessage(inWarning)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog, int id) 
                    {
                    	String password = textEntryView.getText().toString();
                		AppDatabase.instance().getAppPreferences().setPreference(prefId, password);
                    	inListener.onDialogResult(true);
                        dialog.dismiss();
                    }
               }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
               {
                   public void onClick(DialogInterface dialog, int id) 
                   {
                       inListener.onDialogResult(false);
                	   dialog.cancel();
                   }
               });
                
        final AlertDialog alert = builder.create();
        // Forces the soft keyboard to stay visible whenever the entry field's focus changes.
        textEntryView.setOnFocusChangeListener(new View.OnFocusChangeListener() 
        {
			@Override
			public void onFocusChange(View view, boolean hasFocus) 
			{
			     alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);		
			}
        });
                
        alert.show();
    }
    
    /**
     * Sets the code later checked by throwPasswordDialog.
     */
    public static void capturePassword(Context inContext, final DialogResultListener inListener)
	{
		captureCode(inContext, "Please pick a lock code", R.string.passwordWarning, "unlock-code", inListener);
	}
    
    /**
     * Sets the code later checked by matchUnhideCode.
     */
    public static void captureUnhideCode(Context inContext, final DialogResultListener inListener)
	{
		captureCode(inContext, "Please pick a code", R.string.unhideCodeWarning, "unhide-code", inListener);
	}
    
	/**
	 * Unlike the unlock prompt this one can be cancelled. Cancelling calls no listener.
	 */
	public static void matchUnhideCode(Context inContext, DialogResultListener inListener)
	{
		PasswordDialog dlg = new PasswordDialog(inContext, inListener);
		dlg.Title = "Enter Code";
		dlg.MessageTextId = R.string.incorrectPass; 
		dlg.PrefId = "unhide-code";
		dlg.Cancelable = true;
		dlg.show();
	}
	
	/**
	 * Receives true for a positive answer or a matching code, and false for a negative answer.
	 */
	public interface DialogResultListener 
	{
		public abstract void onDialogResult(boolean inIsPositive);
	}
}
