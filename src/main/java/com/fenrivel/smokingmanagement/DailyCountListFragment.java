/*
 * Shows the per-day smoking and violation counts for the host activity's selected date range as a
 * list, newest date first. refreshList runs the same two-part count query as the graph fragment
 * and packs each result row into a SmokingEntry. It then installs a new DailyCountAdapter and
 * passes along the listener picked up in onAttach. onCreateView must set recyclerView before it
 * calls refreshList, and the activity must already hold the tvRangeStart and tvRangeEnd views.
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
import android.widget.TextView;

import com.fenrivel.smokingmanagement.model.SmokingEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of Items.
 */
public class DailyCountListFragment extends Fragment {

    /**
     * Never set to anything but 1 in this class, so onCreateView always takes the
     * LinearLayoutManager branch.
     */
    private int columnCount = 1;

    /**
     * The host activity when it implements the interface; null otherwise and after onDetach.
     */
    private DailyCountListFragment.OnItemSelectedListener listener;

    /**
     * Assigned only when the inflated root view is itself a RecyclerView.
     */
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dailycountlist_list, container, false);

        // Set the layout manager
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            // 필드로 RecycleView 설정
            recyclerView = (RecyclerView) view;
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }
        }

        refreshList();

        return view;
    }

    /**
     * Reads the range again on each call, so a later call rebuilds the list for whatever range is
     * shown at that moment.
     */
    public void refreshList() {
        List<SmokingEntry> listItems = new ArrayList<>();
        String startDate = ((TextView) getActivity().findViewById(R.id.tvRangeStart)).getText().toString();
        String endDate = ((TextView) getActivity().findViewById(R.id.tvRangeEnd)).getText().toString();

        // 기간 내 날짜별 흡연수와 위반수를 최근 날짜부터 조회함
        String SQL = "SELECT date, SUM(a) smoking, SUM(b) violation        " +
                "FROM (SELECT date, COUNT(*) a, 0 b                     " +
                "FROM       smoking_history                     " +
                "WHERE      date >= ? AND date <= ?                     " +
                "GROUP BY date              " +
                "UNION ALL              " +
                "SELECT date, 0 a, COUNT(*) b                     " +
                "FROM       smoking_history                     " +
                "WHERE      date >= ? AND date <= ? AND smoking_time < cycle_time                     " +
                "GROUP BY   date)" +
                "  GROUP BY date " +
                " ORDER BY date DESC ";

        SQLiteDatabase db = SmokingDatabaseHelper.getInstance(getActivity()).getReadableDatabase();
        Cursor cursor = db.rawQuery(SQL,
                new String[]{startDate, endDate, startDate, endDate});

        // With no rows the adapter is removed, so the list shows nothing, not even the header row.
        if (cursor.getCount() <= 0) {
            cursor.close();
            recyclerView.setAdapter(null);
        } else {
            for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {
                // SmokingEntry fields are reused here: label holds the date text, startTime the
                // smoking count and endTime the violation count, and DailyCountAdapter displays
                // them that way.
                SmokingEntry item = new SmokingEntry();
                item.setLabel(cursor.getString(cursor.getColumnIndex("date")));
                item.setStartTime(cursor.getLong(cursor.getColumnIndex("smoking")));
                item.setEndTime(cursor.getLong(cursor.getColumnIndex("violation")));
                listItems.add(item);
            }
            cursor.close();

            // Row clicks go to the listener that onAttach stored, if any.
            recyclerView.setAdapter(new DailyCountAdapter(listItems, listener));
        }

        recyclerView.invalidate();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a context that implements the interface is kept; with any other host, listener
        // stays null and row clicks do nothing.
        if (context instanceof DailyCountListFragment.OnItemSelectedListener) {
            listener = (DailyCountListFragment.OnItemSelectedListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears only this field; an adapter already created keeps the reference it was given.
        listener = null;
    }

    /**
     * Callback for a selected daily count item.
     */
    public interface OnItemSelectedListener {
        /**
         * Receives the tapped row's SmokingEntry, with its fields packed as in refreshList.
         */
        void onItemSelected(SmokingEntry item);
    }
}
