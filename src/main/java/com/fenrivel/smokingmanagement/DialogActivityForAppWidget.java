package com.fenrivel.smokingmanagement;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenrivel.smokingmanagement.util.SmokingTracker;

/**
 * Opened by a widget click when smokes are recorded from the widget: shows the cycle state, then
 * records a smoke or closes without one, and updates the widgets.
 */
public class DialogActivityForAppWidget extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_for_app_widget);

        ((TextView) findViewById(R.id.tvStatus)).setText(MainActivity.statusText(this, true));
        findViewById(R.id.btnSmoking).setOnClickListener(this);
        findViewById(R.id.btnClose).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSmoking)
            SmokingTracker.recordSmoking(this, MainActivity.isInsideCycle(this));
        SmokingTracker.updateWidgets(this);
        finish();
    }
}
