/*
 * Stand-in for the MPAndroidChart library, which no registry here serves: only the members this app
 * calls, written from its callers. Not the library; see the README.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.LineData;

import java.util.Collections;
import java.util.List;

public class LineChart extends Chart<LineData> {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected List<ChartData<?>> getDrawnData(LineData data) {
        return Collections.<ChartData<?>>singletonList(data);
    }
}
