/*
 * Draws two line series, the daily smoking count and the daily violation count, over the date
 * range shown in the host activity's tvRangeStart and tvRangeEnd views. drawChart queries
 * smoking_history through SmokingDatabaseHelper and turns each result row into a pair of chart
 * entries whose x value is that day in epoch milliseconds. It also sets axis formatters that turn
 * those milliseconds back into month.day labels. onCreateView calls it once after finding the
 * chart, and because it is public it can be called again to redraw; it needs the fragment attached
 * to an activity that holds both range views.
 */
package com.fenrivel.smokingmanagement;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 기간별 일일 흡연수와 위반수를 그래프로 표시하는 프래그먼트
 */
public class DailyCountGraphFragment extends Fragment {

    /**
     * Assigned in onCreateView; drawChart dereferences it, so it must be set first.
     */
    LineChart chart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dailycountgraph, container, false);

        chart = view.findViewById(R.id.chart);

        drawChart();

        return view;
    }

    public void drawChart() {

        // The range text goes in unchanged as bind arguments and is compared directly against the
        // date column.
        String startDate = ((TextView) getActivity().findViewById(R.id.tvRangeStart)).getText().toString();
        String endDate = ((TextView) getActivity().findViewById(R.id.tvRangeEnd)).getText().toString();

        // The inner UNION ALL gives each date two rows: one with the total row count in a, and one
        // in b with the count of rows whose smoking_time is before cycle_time. The outer SUM
        // merges them, so a date with 5 rows, 2 of them violating, yields (5,0) and (0,2), summed
        // to smoking 5 and violation 2. A date with no violations still appears with violation 0.
        // Dates with no rows at all are absent, so the x axis has gaps there. Both bounds are
        // inclusive, and the four placeholders take start, end, start, end.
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
                "  GROUP BY DATE";

        SQLiteDatabase db = SmokingDatabaseHelper.getInstance(getActivity()).getReadableDatabase();
        Cursor cursor = db.rawQuery(SQL,
                new String[]{startDate, endDate, startDate, endDate});

        // Closes the cursor and clears the chart, so the no-data message replaces lines left from
        // an earlier range.
        if (cursor.getCount() <= 0) {
            cursor.close();
            chart.setNoDataText(getResources().getString(R.string.msg_no_chart_data_available));
            chart.setNoDataTextColor(getResources().getColor(R.color.colorRED));
            chart.clear();
            return;
        }

        List<Entry> smokingEntries = new ArrayList<>();
        List<Entry> violationEntries = new ArrayList<>();
        for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {
            long smoking, violation;
            String date = cursor.getString(cursor.getColumnIndex("date"));
            Calendar entryDate = Calendar.getInstance();
            // Reads the year from characters 0-3, the month from 5-6 and the day from 8 onward, so
            // the stored date must have that fixed layout. The month is reduced by one because
            // Calendar months start at 0. Hour, minute and second stay at the current time, so
            // every point in one draw shares a time of day and the points sit whole days apart.
            entryDate.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(5, 7)) - 1, Integer.parseInt(date.substring(8)));
            smoking = cursor.getLong(cursor.getColumnIndex("smoking"));
            violation = cursor.getLong(cursor.getColumnIndex("violation"));

            // Both series use the same x for a day, which keeps the smoking and violation points
            // vertically aligned.
            smokingEntries.add(new Entry(entryDate.getTimeInMillis(), smoking));
            violationEntries.add(new Entry(entryDate.getTimeInMillis(), violation));
        }

        cursor.close();


        LineDataSet dataSet1 = new LineDataSet(smokingEntries, getString(R.string.graph_label_smoking));
        dataSet1.setColor(Color.BLUE);
        dataSet1.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        LineDataSet dataSet2 = new LineDataSet(violationEntries, getString(R.string.graph_label_violation));
        dataSet2.setColor(Color.RED);
        dataSet2.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        LineData lineData = new LineData();
        lineData.addDataSet(dataSet1);
        lineData.addDataSet(dataSet2);

        lineData.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex,
                                            ViewPortHandler viewPortHandler) {

                // Point labels are counts, so they are rounded and shown with no decimals.
                return String.format("%d", Math.round(value));
            }
        });

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Asks for exactly as many x labels as there are returned days, with the count forced.
        xAxis.setLabelCount(smokingEntries.size(), true);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                Calendar cal = Calendar.getInstance();
                // Turns the epoch-millisecond x value back into a month.day label; MONTH is
                // zero-based, hence the +1.
                cal.setTimeInMillis((long) value);

                return (cal.get(Calendar.MONTH) + 1) + "." + cal.get(Calendar.DAY_OF_MONTH);
            }
        });

        chart.getAxisLeft().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Left axis ticks are rounded to whole counts.
                return String.valueOf(Math.round(value));
            }
        });

        Description desc = chart.getDescription();
        desc.setEnabled(false);

        chart.getAxisRight().setEnabled(false);

        chart.setData(lineData);
        chart.setNoDataText(getResources().getString(R.string.msg_no_chart_data_available));
        chart.setNoDataTextColor(getResources().getColor(R.color.colorRED));

        // Makes the chart redraw with the new data when drawChart runs again on a view that is
        // already shown.
        chart.invalidate();
    }
}
