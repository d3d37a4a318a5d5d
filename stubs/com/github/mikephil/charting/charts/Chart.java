/*
 * Stand-in for the MPAndroidChart library, which no registry here serves: only the members this app
 * calls, written from its callers. Not the library; see the README.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * A plain View that keeps what it is given and draws it simply: the no-data text when it holds no
 * data, else bars and straight lines over a value range that includes 0, each value labelled
 * through the value formatter, the axis labels through the axis formatters, and each data set's
 * label in its colour at the top.
 */
public abstract class Chart<T> extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Description description = new Description();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String noDataText = "No chart data available.";
    private int noDataTextColor = Color.BLACK;
    private T data;

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** The groups of data sets in the order they are drawn. */
    protected abstract List<ChartData<?>> getDrawnData(T data);

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Description getDescription() {
        return description;
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public void clear() {
        data = null;
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public String getNoDataText() {
        return noDataText;
    }

    public void setNoDataTextColor(int color) {
        noDataTextColor = color;
    }

    /**
     * Unlike MPAndroidChart, this stub draws no grid lines, right axis or description, ignores the
     * X axis position, and does not honour LineDataSet modes.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float text = paint.getTextSize();
        paint.setStyle(Paint.Style.FILL);
        if (data == null) {
            paint.setColor(noDataTextColor);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        List<ChartData<?>> parts = getDrawnData(data);
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = 0, maxY = 0;
        for (ChartData<?> part : parts)
            for (DataSet<?> set : part.getDataSets())
                for (Entry e : set.getEntries()) {
                    minX = Math.min(minX, e.getX());
                    maxX = Math.max(maxX, e.getX());
                    minY = Math.min(minY, e.getY());
                    maxY = Math.max(maxY, e.getY());
                }
        if (minX > maxX) minX = maxX = 0;
        float spanX = maxX > minX ? maxX - minX : 1, spanY = maxY > minY ? maxY - minY : 1;
        float left = axisLeft.isEnabled() ? getWidth() / 5f : text, right = getWidth() - text;
        float top = text * 3, bottom = getHeight() - text * 2;

        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        int labels = Math.max(xAxis.getLabelCount(), 1);
        for (int i = 0; i < labels; i++) {
            float value = labels == 1 ? minX : minX + i * spanX / (labels - 1);
            canvas.drawText(xAxis.getFormattedLabel(value), left + (value - minX) / spanX * (right - left),
                    getHeight() - text / 2, paint);
        }
        if (axisLeft.isEnabled()) {
            paint.setTextAlign(Paint.Align.RIGHT);
            for (int i = 0; i <= 4; i++) {
                float value = minY + i * spanY / 4;
                canvas.drawText(axisLeft.getFormattedLabel(value), left - text / 2,
                        bottom - (value - minY) / spanY * (bottom - top), paint);
            }
        }

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(text / 6);
        float zero = bottom + minY / spanY * (bottom - top);
        float legend = left;
        for (ChartData<?> part : parts) {
            IValueFormatter formatter = part.getValueFormatter();
            for (int index = 0; index < part.getDataSets().size(); index++) {
                DataSet<?> set = part.getDataSets().get(index);
                boolean bars = set instanceof BarDataSet;
                paint.setColor(set.getColor());
                paint.setTextAlign(Paint.Align.LEFT);
                // Set labels are written as text along the top edge, whereas MPAndroidChart draws
                // a legend with colour forms, by default below the chart.
                canvas.drawText(set.getLabel(), legend, text, paint);
                legend += paint.measureText(set.getLabel()) + text;
                paint.setTextAlign(Paint.Align.CENTER);
                float lastX = 0, lastY = 0;
                for (int i = 0; i < set.getEntries().size(); i++) {
                    Entry e = set.getEntries().get(i);
                    float x = left + (e.getX() - minX) / spanX * (right - left);
                    float y = bottom - (e.getY() - minY) / spanY * (bottom - top);
                    if (bars)
                        canvas.drawRect(x - text / 2, Math.min(y, zero), x + text / 2, Math.max(y, zero), paint);
                    else if (i > 0)
                        canvas.drawLine(lastX, lastY, x, y, paint);
                    lastX = x;
                    lastY = y;
                    // With no formatter set, this stub prints the raw float, whereas
                    // MPAndroidChart falls back to its own default value formatter.
                    canvas.drawText(formatter == null ? String.valueOf(e.getY())
                            : formatter.getFormattedValue(e.getY(), e, index, viewPortHandler), x, y - text / 2, paint);
                }
            }
        }
    }
}
