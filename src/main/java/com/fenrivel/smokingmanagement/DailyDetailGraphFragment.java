/*
 * Draws one day's smoking records as a combined chart: blue bars for the seconds between
 * consecutive smokes and a red line for each record's cycle time measured from the previous smoke.
 * loadChart reads the selected day from the activity's date button and looks up the last record of
 * the day before to seed the first gap. It then walks the day's records in time order and builds
 * both data sets with x = 1, 2, 3 and so on. onCreateView finds the chart and calls loadChart, so
 * the host activity must already hold the date button with a date in it.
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
import android.widget.Button;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.fenrivel.smokingmanagement.util.SmokingTracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DailyDetailGraphFragment extends Fragment
{
    /**
     * Set in onCreateView; loadChart must not run before that.
     */
    CombinedChart   chart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_daily_detail_graph, container, false);

        chart = view.findViewById(R.id.chart);
        // Bars are drawn first so the cycle line stays visible on top of them.
        chart.setDrawOrder(new CombinedChart.DrawOrder[] {
            CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE
        });

        loadChart();

        return view;
    }

    public void loadChart()
    {
        // The button text is parsed by fixed offsets: characters 0 to 3 are the year, 5 to 6 the
        // month and 8 onward the day.
        Button       btDate = getActivity().findViewById(R.id.btnDate);
        String       strDate = btDate.getText().toString();
        // Zero means no earlier smoke is known; records measured against it get zero values
        // instead of a gap.
        long         previousSmokingTime = 0L;
        List<Entry> lineEntries = new ArrayList<>();
        List<BarEntry> barEntries = new ArrayList<>();
        Calendar    previousCal = Calendar.getInstance();

        // Calendar months are zero-based, hence the minus one on the parsed month.
        previousCal.set(Integer.parseInt(strDate.substring(0, 4)),
                        Integer.parseInt(strDate.substring(5, 7)) - 1,
                        Integer.parseInt(strDate.substring(8)));

        // Calendar.add rolls over month and year boundaries, so the first of a month steps back to
        // the last day of the previous month.
        previousCal.add(Calendar.DATE, -1);

        SQLiteDatabase database = SmokingDatabaseHelper.getInstance(getActivity()).getReadableDatabase();
        // Fetches only the latest record of the previous day, with the date rebuilt in the same
        // zero-padded year-month-day form used for the date column.
        Cursor         cursor   = database.rawQuery("SELECT smoking_time FROM smoking_history WHERE date = ? ORDER BY date desc, time desc LIMIT 1",
                new String[]{String.format("%04d-%02d-%02d", previousCal.get(Calendar.YEAR),previousCal.get(Calendar.MONTH) + 1, previousCal.get(Calendar.DAY_OF_MONTH))});

        if(cursor.moveToFirst())
        {
            // Stored times are milliseconds and are truncated to whole seconds, so every value on
            // the chart is in seconds.
            previousSmokingTime = TimeUnit.SECONDS.convert(cursor.getLong(cursor.getColumnIndex("smoking_time")), TimeUnit.MILLISECONDS);
        }

        cursor.close();

        cursor = database.rawQuery("SELECT smoking_time, cycle_time FROM smoking_history WHERE date = ? ORDER BY time", new String[] { strDate });

        // With no rows for the day the chart is cleared and shows the no-data message in red, and
        // no data sets are built.
        if(cursor.getCount() <= 0)
        {
            cursor.close();

            chart.setNoDataText(getResources().getString(R.string.msg_no_chart_data_available));
            chart.setNoDataTextColor(getResources().getColor(R.color.colorRED));
            chart.clear();
            return;
        }

        boolean hasRecord = cursor.moveToFirst();

        for(int i = 0; hasRecord; i++)
        {
            long smokingTime = TimeUnit.SECONDS.convert(cursor.getLong(cursor.getColumnIndex("smoking_time")), TimeUnit.MILLISECONDS);

            // True for the first row when the previous day had no record, or when a stored time is
            // below one second; the row then plots zero for both series.
            if(previousSmokingTime == 0)
            {
               barEntries.add(new BarEntry(i + 1, 0));
               lineEntries.add(new BarEntry(i + 1, 0));
            }
            else
            {
                // Example: previous smoke at 1000 s, this one at 4600 s and cycle_time 4000 s give
                // a bar of 3600 and a line point of 3000.
                barEntries.add(new BarEntry(i + 1, smokingTime - previousSmokingTime));
                lineEntries.add(new BarEntry(i + 1,  TimeUnit.SECONDS.convert(cursor.getLong(cursor.getColumnIndex("cycle_time")), TimeUnit.MILLISECONDS) - previousSmokingTime ));
            }

            // Each record becomes the reference for the next one, which is why the query must
            // return rows in time order.
            previousSmokingTime = smokingTime;

            hasRecord = cursor.moveToNext();
        }

        cursor.close();

        BarDataSet barDataSet = new BarDataSet(barEntries, getString(R.string.graph_label_smoking_term));

        barDataSet.setColor(Color.BLUE);

        BarData barData = new BarData();
        barData.addDataSet(barDataSet);

        barData.setValueFormatter(new IValueFormatter()
                {
                    @Override
                    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                        // Bar labels are rounded to whole seconds and printed as elapsed time.
                        return SmokingTracker.formatElapsed(Math.round(value));
                    }
                }
        );

        LineDataSet lineDataSet = new LineDataSet(lineEntries, getString(R.string.graph_label_cycle));

        lineDataSet.setColor(Color.RED);
        lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

        LineData lineData = new LineData();

        lineData.addDataSet(lineDataSet);

        lineData.setValueFormatter(new IValueFormatter()
                {
                    @Override
                    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                        // An empty string hides the value labels on the line points.
                        return "";
                    }
                }
        );

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Forcing the label count to the number of records puts one x label per bar.
        xAxis.setLabelCount(barEntries.size(), true);

        // The left axis uses the same elapsed-time text as the bar labels; the right axis is
        // turned off below.
        chart.getAxisLeft().setValueFormatter(new IAxisValueFormatter()
                {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        return SmokingTracker.formatElapsed(Math.round(value));
                    }
                }
        );

        CombinedData data = new CombinedData();

        data.setData(barData);
        data.setData(lineData);

        chart.getDescription().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.setData(data);
        chart.setNoDataText(getResources().getString(R.string.msg_no_chart_data_available));
        chart.invalidate();
    }
}
