/*
 * Stand-in for the MPAndroidChart library, which no registry here serves: only the members this app
 * calls, written from its callers. Not the library; see the README.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;

import java.util.ArrayList;
import java.util.List;

public class CombinedChart extends Chart<CombinedData> {

    public enum DrawOrder { BAR, LINE }

    private DrawOrder[] drawOrder = { DrawOrder.BAR, DrawOrder.LINE };

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawOrder(DrawOrder[] order) {
        drawOrder = order;
    }

    @Override
    protected List<ChartData<?>> getDrawnData(CombinedData data) {
        List<ChartData<?>> parts = new ArrayList<>();
        for (DrawOrder order : drawOrder) {
            ChartData<?> part = order == DrawOrder.BAR ? data.getBarData() : data.getLineData();
            if (part != null)
                parts.add(part);
        }
        return parts;
    }
}
