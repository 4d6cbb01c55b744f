package dorladex.goldencat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import dorladex.comicreader.utils.MiscUtils;
import dorladex.goldencat.catalog.ThumbnailManager;
import dorladex.goldencat.data.AppDatabase;
import dorladex.goldencat.data.ComicBookData;
import dorladex.goldencat.ui.cataloggrid.ThemeCache;

public class UserListAdapter extends BaseAdapter {
    static final long k30Days = 2592000000L;
    static final long k7Days = 604800000L;
    static final int kLast30Days = 4;
    static final int kLast7Days = 3;
    static final int kNever = 6;
    static final long kOneDay = 86400000L;
    static final int kOver30Days = 5;
    static final int kToday = 1;
    static final int kYesterday = 2;
    static long today = 0L;
    static long yesterday = 0L;
    static long last7days = 0L;
    static long last30days = 0L;
    Activity activity;
    int filter;
    List<ComicBookData> items;
    String sortorder;

    private class ViewHolder {
        public TextView header;
        public RelativeLayout body;
        public ImageView thumb;
        public TextView title;
        public TextView publisher;
        public TextView series;
        public TextView downloadStatus;
        public TextView readingStatus;
        public TextView info;

        public ViewHolder(View inView) {
            this.header = (TextView) inView.findViewById(R.id.header);
            this.body = (RelativeLayout) inView.findViewById(R.id.body);
            this.thumb = (ImageView) inView.findViewById(R.id.thumb);
            this.title = (TextView) inView.findViewById(R.id.title);
            this.publisher = (TextView) inView.findViewById(R.id.publisher);
            this.series = (TextView) inView.findViewById(R.id.series);
            this.downloadStatus = (TextView) inView.findViewById(R.id.mediaStatus);
            this.readingStatus = (TextView) inView.findViewById(R.id.readingStatus);
            this.info = (TextView) inView.findViewById(R.id.info);
        }
    }

    public UserListAdapter(Activity inActivity) {
        this.activity = inActivity;
    }

    public void resetComicList(List<ComicBookData> inComics) {
        setList(inComics);
        notifyDataSetChanged();
    }

    public void setSortOrder(int inFilter, String inOrder) {
        this.sortorder = inOrder;
        this.filter = inFilter;
    }

    private void setList(List<ComicBookData> inItems) {
        sortList(inItems);
        if (this.sortorder.equals("Sort Alphabetically")) {
            this.items = addAlphabeticalHeaders(inItems);
        } else if (this.sortorder.equals("Sort By Publisher")) {
            this.items = addPublisherHeaders(inItems);
        } else if (this.sortorder.equals("Sort By Series")) {
            this.items = addSeriesHeaders(inItems);
        } else if (this.sortorder.equals("Sort Chronologically")) {
            this.items = addChronologicalHeaders(inItems);
        }
    }

    void sortList(List<ComicBookData> inData) {
        if ("Sort Chronologically".equals(this.sortorder)) {
            Collections.sort(inData, new Comparator<ComicBookData>() {
                public int compare(ComicBookData c1, ComicBookData c2) {
                    // newest first
                    if (UserListAdapter.this.filter == UserLists.kFilterDownloaded) {
                        return Long.signum(c2.downloadedon - c1.downloadedon);
                    }
                    return Long.signum(c2.lastread - c1.lastread);
                }
            });
        } else if ("Sort Alphabetically".equals(this.sortorder)) {
            Collections.sort(inData, new Comparator<ComicBookData>() {
                public int compare(ComicBookData c1, ComicBookData c2) {
                    return c1.name.compareToIgnoreCase(c2.name);
                }
            });
        } else if ("Sort By Publisher".equals(this.sortorder)) {
            Collections.sort(inData, new Comparator<ComicBookData>() {
                public int compare(ComicBookData c1, ComicBookData c2) {
                    int pubweight = c1.publisherid - c2.publisherid;
                    return (pubweight * 1000) + c1.name.compareToIgnoreCase(c2.name);
                }
            });
        } else if ("Sort By Series".equals(this.sortorder)) {
            Collections.sort(inData, new Comparator<ComicBookData>() {
                public int compare(ComicBookData c1, ComicBookData c2) {
                    int seriesweight = c1.seriesid - c2.seriesid;
                    return (seriesweight * 1000) + c1.name.compareToIgnoreCase(c2.name);
                }
            });
        }
    }

    private List<ComicBookData> addAlphabeticalHeaders(List<ComicBookData> inComics) {
        List<ComicBookData> outList = new ArrayList<ComicBookData>();
        char lastLetter = '\u0000';
        for (ComicBookData item : inComics) {
            if (Character.toUpperCase(item.name.charAt(0)) != Character.toUpperCase(lastLetter)) {
                lastLetter = item.name.charAt(0);
                addHeader(outList, String.valueOf(lastLetter).toUpperCase());
            }
            outList.add(item);
        }
        return outList;
    }

    private List<ComicBookData> addPublisherHeaders(List<ComicBookData> inComics) {
        List<ComicBookData> outList = new ArrayList<ComicBookData>();
        int lastPublisher = 0;
        for (ComicBookData item : inComics) {
            if (item.publisherid != lastPublisher) {
                lastPublisher = item.publisherid;
                addHeader(outList, AppDatabase.instance().getPublishers().getPublisher(lastPublisher).name);
            }
            outList.add(item);
        }
        return outList;
    }

    private List<ComicBookData> addSeriesHeaders(List<ComicBookData> inComics) {
        List<ComicBookData> outList = new ArrayList<ComicBookData>();
        int lastSeries = 0;
        for (ComicBookData item : inComics) {
            if (item.seriesid != lastSeries) {
                lastSeries = item.seriesid;
                addHeader(outList, AppDatabase.instance().getSeries().getSeries(lastSeries).name);
            }
            outList.add(item);
        }
        return outList;
    }

    private List<ComicBookData> addChronologicalHeaders(List<ComicBookData> inComics) {
        setupDateRanges();
        List<ComicBookData> outList = new ArrayList<ComicBookData>();
        int durationtype = 0;
        for (ComicBookData item : inComics) {
            int newDurationType;
            if (this.filter == UserLists.kFilterDownloaded) {
                newDurationType = getDurationType(item.downloadedon);
            } else {
                newDurationType = getDurationType(item.lastread);
            }
            if (newDurationType != durationtype) {
                durationtype = newDurationType;
                String label = "Last Read: ";
                if (this.filter == UserLists.kFilterDownloaded) {
                    label = "Downloaded: ";
                }
                addHeader(outList, label + getDurationTypeString(durationtype));
            }
            outList.add(item);
        }
        return outList;
    }

    private void addHeader(List<ComicBookData> inList, String inText) {
        ComicBookData header = new ComicBookData();
        header.name = inText;
        header.id = -1;
        inList.add(header);
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return this.items.get(position).id;
    }

    public boolean areAllItemsEnabled() {
        return false;
    }

    public boolean isEnabled(int position) {
        if (position < this.items.size() && this.items.get(position).id != -1) {
            return true;
        }
        return false;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = this.activity.getLayoutInflater().inflate(R.layout.listitem, null);
            v.setTag(new ViewHolder(v));
        }
        ViewHolder holder = (ViewHolder) v.getTag();
        ComicBookData comic = this.items.get(position);
        if (comic.id != -1) {
            holder.header.setVisibility(View.GONE);
            holder.body.setVisibility(View.VISIBLE);
            AppDatabase db = AppDatabase.instance();
            Bitmap thumbnail = ThumbnailManager.instance().getComicCover(comic.id);
            ImageView imageView = holder.thumb;
            if (thumbnail == null) {
                thumbnail = ThemeCache.mComicBlank;
            }
            imageView.setImageBitmap(thumbnail);
            holder.title.setText(comic.name.toUpperCase());
            holder.publisher.setText("Publisher: " + db.getPublishers().getPublisher(comic.publisherid).name);
            holder.series.setText("Series: " + db.getSeries().getSeries(comic.seriesid).name);
            holder.downloadStatus.setText(MiscUtils.getDownloadStateString(comic));
            holder.readingStatus.setText(MiscUtils.getReadingStateString(comic, true));
            holder.info.setText(MiscUtils.getListStateString(comic));
        } else {
            holder.body.setVisibility(View.GONE);
            holder.header.setVisibility(View.VISIBLE);
            holder.header.setText(comic.name);
        }
        return v;
    }

    void setupDateRanges() {
        // start of the current day
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        today = c.getTimeInMillis();
        yesterday = today - kOneDay;
        last7days = today - k7Days;
        last30days = today - k30Days;
    }

    private int getDurationType(long inTime) {
        int outType = inTime == 0 ? kNever : kOver30Days;
        if (inTime > today) {
            outType = kToday;
        } else if (inTime > yesterday) {
            outType = kYesterday;
        } else if (inTime > last7days) {
            outType = kLast7Days;
        } else if (inTime > last30days) {
            outType = kLast30Days;
        }
        return outType;
    }

    private String getDurationTypeString(long inDurationType) {
        if (inDurationType == kToday) {
            return "Today";
        }
        if (inDurationType == kYesterday) {
            return "Yesterday";
        }
        if (inDurationType == kLast7Days) {
            return "Last 7 Days";
        }
        if (inDurationType == kLast30Days) {
            return "Last 30 Days";
        }
        if (inDurationType == kOver30Days) {
            return "Beyond 30 days";
        }
        return "Never";
    }
}
