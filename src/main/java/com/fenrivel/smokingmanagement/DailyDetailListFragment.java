/*
 * Shows one day's smoking records as a newest-first list under a header row. loadList reads the
 * selected date from the activity's date button and seeds the first gap from the latest record of
 * the previous day. It then walks the day's rows in time order to build ExtendedSmokingEntry
 * objects carrying the gap, the cycle offset and their difference, and hands the sorted list to
 * DailyDetailAdapter. onAttach and onDetach manage the listener that the adapter receives, and
 * onCreateView must have set recyclerView before loadList runs.
 */
package com.fenrivel.smokingmanagement;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenrivel.smokingmanagement.model.ExtendedSmokingEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A fragment representing the smoking records of one day as a list.
 * <p/>
 * Activities containing this fragment may implement the {@link OnDailyItemSelectedListener}
 * interface.
 */
public class DailyDetailListFragment extends Fragment 
{
    /**
     * Fixed at 1, so onCreateView always picks a LinearLayoutManager.
     */
    private final int        columnCount = 1;
    /**
     * Set in onAttach only when the host implements the interface; otherwise it stays null and the
     * adapter ignores row taps.
     */
    private OnDailyItemSelectedListener  listener;
    /**
     * Assigned in onCreateView when the inflated root is a RecyclerView; loadList sets its
     * adapter.
     */
    private RecyclerView recyclerView;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public DailyDetailListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dailydetaillist_list, container, false);

        // Set the layout manager
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            recyclerView = (RecyclerView) view;
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }
        }

        loadList();

        return view;
    }

    public void loadList()
    {
        List<ExtendedSmokingEntry> items  = new ArrayList<>();
        Button        btDate = getActivity().findViewById(R.id.btnDate);
        String        strDate = btDate.getText().toString();
        long          previousSmokingTime = 0L;
        // Set to the selected day and stepped back one day, rolling over month and year ends;
        // months are zero-based, hence the minus one.
        Calendar      previousCal = Calendar.getInstance();

        previousCal.set(Integer.parseInt(strDate.substring(0, 4)),
                        Integer.parseInt(strDate.substring(5, 7)) - 1,
                        Integer.parseInt(strDate.substring(8)));

        previousCal.add(Calendar.DATE, -1);

        SQLiteDatabase database = SmokingDatabaseHelper.getInstance(getActivity()).getReadableDatabase();
        // Latest record of the previous day, used as the reference for the first row of the
        // selected day.
        Cursor  cursor = database.rawQuery("SELECT smoking_time FROM smoking_history WHERE date = ? ORDER BY date desc, time desc LIMIT 1",
                new String[] { String.format("%04d-%02d-%02d", previousCal.get(Calendar.YEAR),previousCal.get(Calendar.MONTH) + 1, previousCal.get(Calendar.DAY_OF_MONTH))  });

        if(cursor.moveToFirst())
        {
            // Milliseconds become whole seconds by truncation, so every derived value is in
            // seconds.
            previousSmokingTime = TimeUnit.SECONDS.convert(cursor.getLong(cursor.getColumnIndex("smoking_time")), TimeUnit.MILLISECONDS);
        }

        cursor.close();

        cursor = database.rawQuery("SELECT time, smoking_time, cycle_time FROM smoking_history WHERE date = ? ORDER BY time", new String[] { strDate });

        if(cursor.getCount() <= 0)
        {
            cursor.close();
            // Dropping the adapter also hides the header row, since the header belongs to the
            // adapter.
            recyclerView.setAdapter(null);
        }
        else
        {
            boolean  hasRecord = cursor.moveToFirst();

            while(hasRecord)
            {
                long smokingTime = TimeUnit.SECONDS.convert(cursor.getLong(cursor.getColumnIndex("smoking_time")), TimeUnit.MILLISECONDS);
                ExtendedSmokingEntry     data   = new ExtendedSmokingEntry();

                data.setLabel(cursor.getString(cursor.getColumnIndex("time")));

                // Zero means there is no reference time, as for the first row when the previous
                // day has no record; both times are then zero.
                if(previousSmokingTime == 0)
                {
                    data.setStartTime(0L);
                    data.setEndTime(0L);
                }
                else
                {
                    // Start time is the gap since the previous smoke, and end time is cycle_time
                    // measured from the same point.
                    data.setStartTime(smokingTime - previousSmokingTime);
                    data.setEndTime(TimeUnit.SECONDS.convert(cursor.getLong(cursor.getColumnIndex("cycle_time")), TimeUnit.MILLISECONDS) - previousSmokingTime);
                }
                
                // Example: previous smoke at 1000 s, this one at 4600 s and cycle_time 4000 s give
                // start 3600, end 3000 and cycle time 600; with a cycle_time of 5000 s the result
                // would be -400, which the adapter shows in red.
                data.setCycleTime(data.getStartTime() - data.getEndTime());
                items.add(data);

                // The gaps rely on the ascending time order of the query, so they are computed
                // before the list is sorted.
                previousSmokingTime = smokingTime;

                hasRecord = cursor.moveToNext();
            }

            cursor.close();
            // Sorting by label descending puts the latest time first; it runs after every gap is
            // computed, so reordering cannot change the gaps.
            Collections.sort(items,
                    new Comparator<ExtendedSmokingEntry>()
                            {
                                public int compare(ExtendedSmokingEntry a, ExtendedSmokingEntry b)
                                {
                                    return b.getLabel().compareTo(a.getLabel());
                                }
                            }
            );

            // Row taps go to the listener that onAttach stored, if any.
            recyclerView.setAdapter(new DailyDetailAdapter(items, listener));
        }

        recyclerView.invalidate();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement the interface leave listener null.
        if (context instanceof OnDailyItemSelectedListener) {
            listener = (OnDailyItemSelectedListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment drops its reference to the host after detaching; a later
        // loadList then passes null to the adapter.
        listener = null;
    }

    /**
     * Callback for an item selected in the daily detail list.
     */
    public interface OnDailyItemSelectedListener {
        /**
         * Receives the entry bound to the tapped row.
         */
        void onItemSelected(ExtendedSmokingEntry item);
    }
}
