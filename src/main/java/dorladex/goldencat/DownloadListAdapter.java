/*
 * Feeds a ListView with download rows and section-header rows, and pushes live progress into rows
 * already on screen. resetDownloadList copies the incoming downloads, sorts them by the
 * "sort-downloads-by" preference, inserts header placeholders for the status and alphabetical
 * orders, and wraps each entry in a DownloadViewPair. getView binds a row and records in that pair
 * which view now shows it. The update methods find a pair by download id and rewrite its view
 * through the ViewHolder tag, skipping pairs with no linked view. A null Data field marks a header
 * everywhere: it has no id, is never enabled and shows only its text.
 */
package dorladex.goldencat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import dorladex.comicreader.utils.MiscUtils;
import dorladex.goldencat.catalog.ThumbnailManager;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.service.Download;
import dorladex.goldencat.service.DownloaderService;
import dorladex.goldencat.subscription.SubscriptionManager;
import dorladex.goldencat.ui.cataloggrid.ThemeCache;

/**
 * The update methods write to row widgets directly, so under Android's view rules they must be
 * called on the UI thread.
 */
class DownloadListAdapter extends BaseAdapter
{
    /**
     * Activity whose layout inflater builds new rows in getView.
     */
    protected Activity mContext = null;
    
    /* ******************************************
        ViewHolder
     * ******************************************
     */
    private class ViewHolder
    {
        public TextView header;
        public RelativeLayout body;
        public ImageView thumb;
        public TextView title;
        public TextView size;
        public TextView status;
        public TextView progressText;
        public ProgressBar progress;
        
        /**
         * Looks up every row widget once, so rebinding and live updates skip findViewById; getView
         * stores this holder as the row's tag and the update methods cast the tag back.
         */
        public ViewHolder(View inView)
        {
            header = (TextView) inView.findViewById(R.id.header);
            body = (RelativeLayout) inView.findViewById(R.id.body);
            thumb = (ImageView) inView.findViewById(R.id.thumb);
            title = (TextView) inView.findViewById(R.id.title);
            size = (TextView) inView.findViewById(R.id.totalSize);
            status = (TextView) inView.findViewById(R.id.status);
            progressText = (TextView) inView.findViewById(R.id.progressText);
            progress = (ProgressBar) inView.findViewById(R.id.progress);
        }
    }
    
    /* ******************************************
        DownloadViewPair
     * ******************************************
     */
    private class DownloadViewPair
    {
        public Download mDownload;
        /**
         * Row view last bound to this download by getView, or null; updates are written only
         * through it, so a download with no linked view changes on screen only at its next
         * getView.
         */
        public View mView;
        
        public DownloadViewPair(Download inDownload)
        {
            mDownload = inDownload;
            mView = null;
        }
    }
    
    /**
     * Display order with headers included, rebuilt as a whole by resetDownloadList.
     */
    protected List<DownloadViewPair> mDownloads;
    
    /* ******************************************
        Ctor
     * ******************************************
     */
    public DownloadListAdapter(Activity c, List<Download> inDownloads)
    {
        mContext = c;
        mDownloads = new ArrayList<DownloadViewPair>(inDownloads.size());
        resetDownloadList(inDownloads);
    }

    /* ******************************************
        Reset Download List
     * ******************************************
     */
    public void resetDownloadList(List<Download> inDownloads)
    {
        // Old pairs go away with their view links, so no update reaches a row until getView binds
        // it again.
        mDownloads.clear();
        // Sorting must come before adding headers, because the header passes only emit a header
        // where the key changes from the previous row.
        for(Download download : addHeaders(getSortedList(inDownloads)))
        {
            mDownloads.add(new DownloadViewPair(download));
        }
        // Makes the ListView call getView again for visible rows, which relinks their views to the
        // new pairs.
        this.notifyDataSetChanged();
    }
    
    /* ******************************************
        getCount
     * ******************************************
     */
    @Override
    public int getCount()
    {
        return mDownloads.size();
    }
    
    /* ******************************************
        getItem
     * ******************************************
     */
    @Override
    public Object getItem(int position)
    {
        // Positions past the end give null rather than throwing; a header position gives its
        // placeholder download.
        return (position < mDownloads.size() ? mDownloads.get(position).mDownload : null);
    }

    @Override
    public long getItemId(int position)
    {
        Download dl = (Download) getItem(position);
        // Headers, whose Data is null, and positions past the end report -1.
        return (dl != null && dl.Data != null ? mDownloads.get(position).mDownload.Data.id : -1);
    }
    
    /* ******************************************
        areAllItemsEnabled
     * ******************************************
     */
    @Override
    public boolean areAllItemsEnabled()
    {
        // Returning false makes the ListView ask isEnabled for each row, which keeps header rows
        // unclickable.
        return false;
    }
    
    /* ******************************************
        isEnabled
     * ******************************************
     */
    @Override
    public boolean isEnabled(int position)
    {
        // Headers are never enabled. Catalog downloads are disabled once completed or
        // while processing. Other downloads are disabled only while processing.
        boolean outValue = false;
        Download dl = (Download) getItem(position);
        if(dl != null && dl.Data != null)
        {
            boolean isProcessing = dl.Status == Download.DownloadStatus.ekProcessing;
            boolean isCompleted = dl.Status == Download.DownloadStatus.ekCompleted;
            boolean isCatalog = (mDownloads.get(position).mDownload.Data.type == DownloaderService.kDownloadTypeCatalog);
            if(isCatalog)
            {
                outValue = !(isCompleted || isProcessing);
            }
            else
            {
                outValue = !isProcessing;
            }
        }
        return outValue;
    }
    
    /* ******************************************
        getView
     * ******************************************
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final Download download = mDownloads.get(position).mDownload;
        View v = convertView;
        ViewHolder holder = null;
        
        // With no view to recycle, a fresh row is inflated without a parent and its ViewHolder is
        // attached as the tag that the update methods later read.
        if(v == null)
        {
            LayoutInflater inflater = mContext.getLayoutInflater();
            v = inflater.inflate(R.layout.downloaditem, null);
            v.setTag(new ViewHolder(v));
        }
                
        if(v != null)
        {
            holder = (ViewHolder) v.getTag();
            
            if(download.Data != null)
            {
                // A recycled view may have been a header or a body row before, so both parts get
                // their visibility set every time.
                holder.header.setVisibility(View.GONE);
                holder.body.setVisibility(View.VISIBLE);
                
                holder.title.setText(download.Title.toUpperCase());
                if(download.Data.type == DownloaderService.kDownloadTypeComic)
                {
                    Bitmap thumbnail = getThumbnail(download);
                    // getThumbnail gives null when no cover comes back, so the blank comic image
                    // stands in.
                    holder.thumb.setImageBitmap((thumbnail != null ? thumbnail : ThemeCache.mComicBlank));
                }
                else
                {
                    holder.thumb.setImageResource(R.drawable.ark);
                }
            
                // setProgress below calls setSize again, with the byte count raised to the total
                // for a completed download of known size, so that later call decides what the size
                // line shows.
                setSize(holder, download.Data.size, download.BytesDownloaded);
                setStatus(holder, download);
                // A speed of -1 means the status line keeps the text setStatus just wrote and no
                // ETA is shown.
                setProgress(holder, download.BytesDownloaded, download.Data.size, -1, download.Status);
            }
            else
            {
                holder.header.setVisibility(View.VISIBLE);
                holder.body.setVisibility(View.GONE);
                holder.header.setText(download.Title);
            }
            
            // The view was recycled...
            for(DownloadViewPair dl : mDownloads)
            {
                // A recycled view may still be linked to the pairs it showed before. Unlinking
                // them stops their progress updates from writing into a row that now shows another
                // download. Data references are compared, so two header rows sharing a view are
                // left alone.
                if(dl.mView == v && dl.mDownload.Data != download.Data)
                {
                    dl.mView = null;
                }
            }
            
            // Linking this pair to the view lets later update calls for this id reach the row.
            mDownloads.get(position).mView = v;
        }
        
        return v;
    }
    
    public Bitmap getThumbnail(Download inDownload)
    {
        Bitmap outThumb = null;
        if(inDownload.Data.type == DownloaderService.kDownloadTypeComic)
        {
            // Only comics have a cover. A null result makes getView fall back to the
            // blank comic image.
            outThumb = ThumbnailManager.instance().getComicCover(inDownload.Data.refid);
        }
        return outThumb;
    }
    
    /**
     * The status line is the status name, with the error message added for failed downloads and a
     * subscription note added for a waiting comic when no subscription is active.
     */
    void setDownloadStatus(TextView inView, Download inDownload)
    {
        String text = getStatusString(inDownload.Status);
        
        if(inDownload.Status == Download.DownloadStatus.ekError)
        {
            text += ": " + inDownload.ErrorMessage;
        }
        
        if(inDownload.Status == Download.DownloadStatus.ekWaiting && inDownload.Data.type == DownloaderService.kDownloadTypeComic && !SubscriptionManager.instance().isSubscriptionActive())
        {
            text += ": No active subscription";
        }
        
        inView.setText(text);
    }
    
    String getStatusString(Download.DownloadStatus inStatus)
    {
        // Statuses without a case below, such as ekNone, keep the text Unknown.
        String text = "Unknown";
        switch(inStatus)
        {
            case ekCancelled: text = "Canceled"; break;
            case ekCompleted: text = "Completed"; break;
            case ekPaused: text = "Paused"; break;
            case ekError: text = "Error"; break;
            case ekWaiting: text = "Waiting"; break;
            case ekDownloading: text = "Downloading"; break;
            case ekProcessing: text = "Processing"; break;
        }
        return text;
    }
    
    /* ******************************************
        setProgress
     * ******************************************
     */
    void setProgress(ViewHolder inHolder, int inBytesDownloaded, int inTotalSize, int speed, Download.DownloadStatus inStatus)
    {
        // Division needs a positive total; with an unknown size the bar is full only for a
        // completed download and the remaining text is empty.
        if(inTotalSize > 0)
        {
            if(inStatus == Download.DownloadStatus.ekCompleted)
            {
                // A completed download shows full progress even if the reported byte count is
                // below the total.
                inBytesDownloaded = inTotalSize;
            }
            
            setSize(inHolder, inTotalSize, inBytesDownloaded);
            
            // Widening to long keeps 100 * bytes from overflowing int above about 21 MB; e.g.
            // 25,000,000 of 50,000,000 bytes gives 2,500,000,000 / 50,000,000 = 50.
            int percent = (int) ((100 * (long) inBytesDownloaded) / inTotalSize);
            inHolder.progress.setProgress(percent);
            
            int remaining = inTotalSize - inBytesDownloaded;
            String text = "";
            // When nothing remains, including a byte count above the total, the progress text is
            // cleared.
            if(remaining > 0)
            {
                text = "Remaining: " + MiscUtils.getFilesizeString(remaining);
                // Only a live download with a positive speed gets its speed in the status line and
                // an ETA, the integer quotient of remaining over speed; e.g. 3,000,000 bytes left
                // at 100,000 per second gives 30.
                if(inStatus == Download.DownloadStatus.ekDownloading && speed > 0)
                {
                    inHolder.status.setText("Downloading (" + MiscUtils.getFilesizeString(speed) + "/s)");
                    text += ", ETA: " + MiscUtils.getDurationString(remaining / speed);
                }
            }
            inHolder.progressText.setText(text);
        }
        else
        {
            inHolder.progress.setProgress((inStatus == Download.DownloadStatus.ekCompleted ? 100 : 0));
            inHolder.progressText.setText("");
        }
    }
    
    /* ******************************************
        setProcessingProgress
     * ******************************************
     */
    void setProcessingProgress(ViewHolder inHolder, int inPercentageDone)
    {
        // Overrides whatever status text and progress the byte-based path last wrote, and clears
        // the remaining text.
        inHolder.progress.setProgress(inPercentageDone);
        inHolder.status.setText("Processing (" + inPercentageDone + "%)");
        inHolder.progressText.setText("");
    }
    
    /* ******************************************
        setStatus
     * ******************************************
     */
    void setStatus(ViewHolder inHolder, Download inDownload)
    {
        setDownloadStatus(inHolder.status, inDownload);
    }
    
    /* ******************************************
        setSize
     * ******************************************
     */
    void setSize(ViewHolder inHolder, int inSize, int inDownloadedSoFar)
    {
        // A size of zero or less prints Unknown as the total, while the downloaded amount is
        // always shown.
        inHolder.size.setText("Download Size: " + MiscUtils.getFilesizeString(inDownloadedSoFar) + "/" + (inSize <= 0 ? "Unknown" : MiscUtils.getFilesizeString(inSize)));
    }
    
    /* ******************************************
        findDownload
     * ******************************************
     */
    DownloadViewPair findDownload(int inId)
    {
        // Linear scan for the first non-header pair with this id; null when the id is not listed,
        // and every update method then does nothing.
        DownloadViewPair dl = null;
        for(DownloadViewPair tmpDL : mDownloads)
        {
            if(tmpDL.mDownload.Data != null && tmpDL.mDownload.Data.id == inId)
            {
                dl = tmpDL;
                break;
            }
        }
        return dl;
    }
    
    /* ******************************************
        updateDownloadProgress
     * ******************************************
     */
    void updateDownloadProgress(int inId, int inTotalDownloaded, int inCurrentSpeed)
    {
        // The total and status come from the listed download; the new byte count reaches only the
        // widgets and is not stored, so a later getView rebinds from the download's own
        // BytesDownloaded field.
        DownloadViewPair dl = findDownload(inId);
        if(dl != null && dl.mView != null)
        {
            setProgress((ViewHolder) dl.mView.getTag(), inTotalDownloaded, dl.mDownload.Data.size, inCurrentSpeed, dl.mDownload.Status);
        }
    }

    /* ******************************************
        updateProcessingProgress
     * ******************************************
     */
    void updateProcessingProgress(int inId, int inPercentageDone)
    {
        DownloadViewPair dl = findDownload(inId);
        if(dl != null && dl.mView != null)
        {
            setProcessingProgress((ViewHolder) dl.mView.getTag(), inPercentageDone);
        }
    }
    
    /* ******************************************
        updateSize
     * ******************************************
     */
    void updateSize(int inId, int inSize)
    {
        DownloadViewPair dl = findDownload(inId);
        if(dl != null && dl.mView != null)
        {
            // Shows the new total against the byte count the listed download currently holds.
            setSize((ViewHolder) dl.mView.getTag(), inSize, dl.mDownload.BytesDownloaded);
        }
    }
    
    /* ******************************************
        updateStatus
     * ******************************************
     */
    void updateStatus(int inId, Download.DownloadStatus inDownload)
    {
        DownloadViewPair dl = findDownload(inId);
        if(dl != null && dl.mView != null)
        {
            // The text is rebuilt from the listed download object, so it shows whatever Status
            // that object holds when this runs.
            setStatus((ViewHolder) dl.mView.getTag(), dl.mDownload);
        }
    }
    
    /* ******************************************
        getSortedList
     * ******************************************
     */
    List<Download> getSortedList(List<Download> inDownloads)
    {
        
        // Sorting a copy leaves the caller's list untouched; an unknown or missing preference
        // keeps the input order.
        List<Download> downloads = new ArrayList<Download>(inDownloads);
        
        String sortorder = AppDatabase.instance().getAppPreferences().getPreference("sort-downloads-by");
        if("Sort By Download Status".equals(sortorder))
        {
            Collections.sort(downloads, new Comparator<Download>()
            {
                public int compare(Download c1, Download c2)
                {
                    // downloading ones first, then high priority ones;
                    // completed ones get no priority boost.
                    int weightc1 = (c1.Status == Download.DownloadStatus.ekDownloading ? 1000 : 0);
                
                    if(c1.Status != Download.DownloadStatus.ekCompleted)
                    {
                        weightc1 += (c1.Data.isHighPriority() ? 100 : 0);
                    }
                    // The status ordinal orders rows within a tier, higher ordinals first; e.g. a
                    // downloading row scores 1000 plus its ordinal and a waiting high-priority row
                    // 100 plus its ordinal, and equal weights keep input order because
                    // Collections.sort is stable.
                    weightc1 += c1.Status.ordinal();
                    
                    int weightc2 = (c2.Status == Download.DownloadStatus.ekDownloading ? 1000 : 0);
                    
                    if(c2.Status != Download.DownloadStatus.ekCompleted)
                    {
                        weightc2 += (c2.Data.isHighPriority() ? 100 : 0);
                    }
                    weightc2 += c2.Status.ordinal();
                        
                    // Reversed subtraction sorts by descending weight; the weights are small, so
                    // the difference cannot overflow.
                    return weightc2 - weightc1;
                }
            });
        }
        else if("Sort Alphabetically".equals(sortorder))
        {
            Collections.sort(downloads, new Comparator<Download>()
            {
                public int compare(Download c1, Download c2)
                { 
                    // Ignoring case here matches the header pass, which also compares first
                    // letters ignoring case, so each letter forms one run.
                    return c1.Title.compareToIgnoreCase(c2.Title);
                }
            });
        }
        else if("Sort By Added First".equals(sortorder))
        {
            Collections.sort(downloads, new Comparator<Download>()
            {
                public int compare(Download c1, Download c2)
                {
                    // Ascending id order.
                    return c1.Data.id - c2.Data.id;
                }
            });
        }
        
        return downloads;
    }
    
    /* ******************************************
        Dummy Download
     * ******************************************
     */
    private class DummyDownload extends Download
    {
        /**
         * Empty overrides let a header placeholder be created as a Download; the adapter never
         * starts or completes one.
         */
        protected void doStart()
        {
            
        }
        
        public void downloadSuccessful()
        {
            
        }
        
        public DummyDownload(String inTitle)
        {
            // Passes null to the superclass; addHeader then sets Data to null, the field every
            // header check in the adapter tests.
            super(null);
            Title = inTitle;
        }
    }
    
    private List<Download> addHeaders(List<Download> inDownloads)
    {
        // Reads the same preference as getSortedList, so the headers follow the order the list was
        // just sorted in; added-first and unknown orders get no headers.
        String sortorder = AppDatabase.instance().getAppPreferences().getPreference("sort-downloads-by");
        List<Download> outList = null;
        if("Sort By Download Status".equals(sortorder))
        {
            outList = addStatusHeaders(inDownloads);
        }
        else if("Sort Alphabetically".equals(sortorder))
        {
            outList = addAlphabeticalHeaders(inDownloads);
        }
        else
        {
            outList = inDownloads;
        }
        
        return outList;
    }
    
    /* ******************************************
        addAlphabeticalHeaders
     * ******************************************
     */
    private List<Download> addAlphabeticalHeaders(List<Download> inDownloads)
    {
        List<Download> outList = new ArrayList<Download>();
        
        // Starting at char 0 makes the first ordinary title open a section; each title needs at
        // least one character, since charAt(0) is read.
        char lastLetter = 0;
        for(Download item : inDownloads)
        {
            // the list is sorted ignoring case, so compare the letters ignoring case too
            if(Character.toUpperCase(item.Title.charAt(0)) != Character.toUpperCase(lastLetter))
            {
                lastLetter = item.Title.charAt(0);
                // e.g. apple, Avocado, banana gives headers A and B, since a and A match once
                // uppercased.
                addHeader(outList, String.valueOf(lastLetter).toUpperCase());
            }
            outList.add(item);
        }
        
        return outList;
    }
    
    /* ******************************************
        addStatusHeaders
     * ******************************************
     */
    private List<Download> addStatusHeaders(List<Download> inDownloads)
    {
        List<Download> outList = new ArrayList<Download>();
        
        // Starting from ekNone gives the first row a header unless its own status is ekNone.
        // Because the status sort ranks high priority above status, one status can fall into
        // separate runs, and each run gets its own header.
        Download.DownloadStatus laststatus = Download.DownloadStatus.ekNone;
        for(Download item : inDownloads)
        {
            if(item.Status != laststatus)
            {
                laststatus = item.Status;
                addHeader(outList, getStatusString(laststatus));
            }
            outList.add(item);
        }
        
        return outList;
        
    }
    
    /* ******************************************
        addHeader
     * ******************************************
     */
    private void addHeader(List<Download> inList, String inText)
    {
        // Data stays null, so the header is recognised by every Data null check in the adapter.
        Download header = new DummyDownload(inText);
        header.Data = null;
        header.Title = inText;
        inList.add(header);
    }
    
};// DownloadListAdapter
