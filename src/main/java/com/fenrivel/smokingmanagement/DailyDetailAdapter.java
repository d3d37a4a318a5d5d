/*
 * Feeds a RecyclerView with one header row followed by one row per ExtendedSmokingEntry, so list
 * positions are shifted by one against the entry list. getItemViewType picks the header type for
 * position 0, and onCreateViewHolder inflates the matching layout. onBindViewHolder then colors
 * rows alternately, fills the four text fields from the entry and wires a click that hands the
 * bound entry to the listener given at construction. The entry list is kept by reference.
 */
package com.fenrivel.smokingmanagement;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrivel.smokingmanagement.util.SmokingTracker;
import com.fenrivel.smokingmanagement.model.ExtendedSmokingEntry;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link ExtendedSmokingEntry},
 * preceded by a header row.
 */
public class DailyDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Entries in display order; entry i is shown at position i + 1 because position 0 is the
     * header.
     */
    private final List<ExtendedSmokingEntry>         items;
    /**
     * May be null; the click handler then does nothing.
     */
    private final DailyDetailListFragment.OnDailyItemSelectedListener listener;

    public DailyDetailAdapter(List<ExtendedSmokingEntry> items, DailyDetailListFragment.OnDailyItemSelectedListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if(viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.daily_detail_list_header, parent, false);
            return new HeaderViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_dailydetaillist, parent, false);
        return new ItemViewHolder(view);
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty list still yields a count of 1 and shows the
        // header alone.
        return items.size() + 1;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
    {
        if(isHeaderPosition(position)) {
            ((HeaderViewHolder)holder).rootView.setBackgroundColor(Color.parseColor("#FFF9C4"));

            return;
        }

        final ItemViewHolder itemViewHolder = (ItemViewHolder)holder;

        // Even positions share the header's background and odd positions use the other shade, so
        // the first entry (position 1) takes the second color, the next one (position 2) the
        // header's color, and so on.
        if(position % 2 == 0)
            itemViewHolder.rootView.setBackgroundColor(Color.parseColor("#FFF9C4"));
        else
            itemViewHolder.rootView.setBackgroundColor(Color.parseColor("#FFFDE7"));

        // Maps the adapter position back to the list: position 1 is items.get(0).
        final int   index = position - 1;

        // The click handler reads this field at tap time, so it reports whatever entry the holder
        // was last bound to.
        itemViewHolder.entry = items.get(index);
        itemViewHolder.timeText.setText(items.get(index).getLabel());
        // The interval column shows the entry's start time and the cycle column its end time, both
        // as elapsed durations.
        itemViewHolder.intervalText.setText(SmokingTracker.formatElapsed(items.get(index).getStartTime()));
        itemViewHolder.cycleText.setText(SmokingTracker.formatElapsed(items.get(index).getEndTime()));

        // A negative cycle time is shown by its magnitude in red, anything else as is in blue; for
        // example -400 is displayed as formatElapsed(400) in red and 600 as formatElapsed(600) in
        // blue.
        if(items.get(index).getCycleTime() < 0)
        {
            itemViewHolder.differenceText.setText(SmokingTracker.formatElapsed(items.get(index).getCycleTime() * -1L));
            itemViewHolder.differenceText.setTextColor(Color.RED);
        }
        else
        {
            itemViewHolder.differenceText.setText(SmokingTracker.formatElapsed(items.get(index).getCycleTime()));
            itemViewHolder.differenceText.setTextColor(Color.BLUE);
        }

        // A new listener replaces the previous one on every bind, so a recycled row does not keep
        // an older handler.
        itemViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notify the active callbacks interface (the activity, if the
                // fragment is attached to one) that an item has been selected.
                if(null != listener) {
                    listener.onItemSelected(itemViewHolder.entry);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return isHeaderPosition(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    /**
     * View type ids returned by getItemViewType and tested in onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM   = 1;

    /**
     * Holds the row views looked up once at creation; the interval and cycle colors set here stay
     * fixed, while the difference color is reset on every bind.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public final  View rootView;
        public final TextView timeText;
        public final TextView intervalText;
        public final TextView cycleText;
        public final TextView differenceText;
        public ExtendedSmokingEntry entry;

        public ItemViewHolder(View view) {
            super(view);

            rootView = view;
            timeText = view.findViewById(R.id.tvTime);
            intervalText = view.findViewById(R.id.tvInterval);
            intervalText.setTextColor(Color.BLUE);
            cycleText = view.findViewById(R.id.tvCycle);
            cycleText.setTextColor(Color.RED);
            differenceText = view.findViewById(R.id.tvDifference);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + timeText.getText() + "'";
        }
    }

    /**
     * Keeps only the root so onBindViewHolder can set the header background.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final  View rootView;

        public HeaderViewHolder(View view) {
            super(view);

            rootView = view;
        }
    }

}
