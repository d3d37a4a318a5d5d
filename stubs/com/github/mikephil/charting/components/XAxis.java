/*
 * Stand-in for the MPAndroidChart library, which no registry here serves: only the members this app
 * calls, written from its callers. Not the library; see the README.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
