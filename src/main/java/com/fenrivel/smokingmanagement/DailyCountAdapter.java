/*
 * Binds a list of per-day SmokingEntry rows into a RecyclerView and puts one extra header row at
 * position 0, ahead of the data. getItemViewType gives position 0 type 0 and every other position
 * type 1. onCreateViewHolder picks the header or item layout from that type, and onBindViewHolder
 * shifts each data position down by one to index the list. Tapping an item row passes the entry
 * bound to it to the listener given at construction, when that listener is not null.
 */
package com.fenrivel.smokingmanagement;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrivel.smokingmanagement.model.SmokingEntry;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link SmokingEntry} and makes a call to the
 * specified {@link DailyCountListFragment.OnItemSelectedListener}.
 */
public class DailyCountAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference as the caller passed it, so getItemCount and binding read the caller's
     * list directly.
     */
    private final List<SmokingEntry> items;
    /**
     * May be null; the click handler checks it before each call.
     */
    private final DailyCountListFragment.OnItemSelectedListener listener;

    public DailyCountAdapter(List<SmokingEntry> items, DailyCountListFragment.OnItemSelectedListener listener) {
        this.items = items;
        this.listener = listener;
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    @Override
    public int getItemCount() {
        // One more than the data size to leave room for the header, so an empty list still
        // produces one row, the header.
        return items.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        if (isHeaderPosition(position)) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // The header uses the same color as even-positioned item rows.
            headerViewHolder.rootView.setBackgroundColor(Color.parseColor("#FFF9C4"));
            return;
        }

        final ItemViewHolder itemHolder = (ItemViewHolder) holder;

        // Rows alternate by adapter position, which counts the header. Position 2, the second
        // entry, takes the header's color; positions 1 and 3 take the other color.
        if (position % 2 == 0)
            itemHolder.rootView.setBackgroundColor(Color.parseColor("#FFF9C4"));
        else
            itemHolder.rootView.setBackgroundColor(Color.parseColor("#FFFDE7"));

        // Position 1 maps to items[0], so position 3 binds items.get(2). The entry is stored on
        // the holder so the click handler reads whatever entry the holder was last bound to.
        itemHolder.dailyCount = items.get(position - 1);
        itemHolder.dateView.setText(items.get(position - 1).getLabel());

        // As DailyCountListFragment.refreshList fills them, startTime holds the day's smoking
        // count and endTime its violation count, not clock times.
        itemHolder.smokingView.setText(items.get(position - 1).getStartTime().toString());
        itemHolder.violationView.setText(items.get(position - 1).getEndTime().toString());

        // Each bind sets a new click listener, which replaces the one left from the holder's
        // previous position.
        itemHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onItemSelected(itemHolder.dailyCount);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and 1 is an item; onCreateViewHolder branches on the same codes.
        if (isHeaderPosition(position))
            return 0;
        else
            return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.daily_count_list_header, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_dailycountlist, parent, false);
            return new ItemViewHolder(view);
        }
    }

    /**
     * Header 행 데이터를 처리하는 뷰 홀더 클래스
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;

        public HeaderViewHolder(View view) {
            super(view);

            rootView = view;
        }
    }

    /**
     * Item 행 데이터를 처리하는 뷰 홀더 클래스
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;

        public final TextView dateView;
        public final TextView smokingView;
        public final TextView violationView;

        /**
         * Set in onBindViewHolder and null until the holder is first bound.
         */
        public SmokingEntry dailyCount;

        public ItemViewHolder(View view) {
            super(view);
            rootView = view;
            dateView = view.findViewById(R.id.tvDate);
            smokingView = view.findViewById(R.id.tvSmoking);
            // Text colors are set once per holder at creation, not on each bind.
            smokingView.setTextColor(Color.BLUE);
            violationView = view.findViewById(R.id.tvViolation);
            violationView.setTextColor(Color.RED);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + smokingView.getText() + "'";
        }
    }
}
