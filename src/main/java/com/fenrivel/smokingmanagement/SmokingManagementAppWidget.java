package com.fenrivel.smokingmanagement;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import java.util.Calendar;

/**
 * Widget that shows whether the next smoking cycle time has passed, and schedules a one-shot alarm
 * so the widget is redrawn just after that time.
 */
public class SmokingManagementAppWidget extends AppWidgetProvider {

    /**
     * Static so that cancelAlarm in a later receiver instance can reach the alarm set by an
     * earlier one. Both are null again after the process restarts, and cancelAlarm then does
     * nothing.
     */
    private static PendingIntent pendingIntent;
    private static AlarmManager alarmManager;

    static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId) {

        // RemoteViews
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.smoking_management_app_widget);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Calendar curTime = Calendar.getInstance(), nextCycleTime = Calendar.getInstance();
        // widgetRefresh is true when the int "pref_widget_refresh" is non-zero, and processOnWidget
        // comes from "pref_process_on_widget". Both must be true for the dialog click below.
        boolean widgetRefresh = (sp.getInt("pref_widget_refresh", 0) != 0);
        boolean processOnWidget = sp.getBoolean("pref_process_on_widget", false);

        curTime.setTimeInMillis(System.currentTimeMillis());
        // With no stored cycle time the default equals curTime, so the compare below is not -1 and
        // the possible-smoking state is shown.
        nextCycleTime.setTimeInMillis(sp.getLong("pref_next_cycle_time", curTime.getTimeInMillis()));
        // Calendar.compareTo returns exactly -1, 0 or 1, and -1 means the cycle time is still in
        // the future. Equal times count as passed.
        if (curTime.compareTo(nextCycleTime) == -1) {
            // 위젯 배경을 금연 배경 이미지로 설정함
            views.setInt(R.id.relativeLayout, "setBackgroundResource",
                    R.drawable.no_smoking_button_app_widget);

            views.setInt(R.id.ibSmoking, "setBackgroundResource",
                    R.drawable.ic_no_smoking_app_widget);

            views.setInt(R.id.ibShowActivity, "setBackgroundResource",
                    R.drawable.show_activity_no_smoking_button);
        } else {
            // 위젯 버튼의 배경을 가능한흡연 배경 이미지로 설정함
            views.setInt(R.id.relativeLayout, "setBackgroundResource",
                    R.drawable.possible_smoking_button_app_widget);

            views.setInt(R.id.ibSmoking, "setBackgroundResource",
                    R.drawable.ic_possible_smoking_app_widget);

            views.setInt(R.id.ibShowActivity, "setBackgroundResource",
                    R.drawable.show_activity_possible_smoking_button);

            // Once the cycle has passed, the clock text shows the last smoking time instead of the
            // cycle time.
            nextCycleTime.setTimeInMillis(sp.getLong("pref_last_smoking_time", curTime.getTimeInMillis()));
        }

        // Time of day only, 24-hour and zero padded, so 9:05:07 in the evening becomes "21:05:07".
        views.setTextViewText(R.id.tvNextCycleTime, String.format("%02d:%02d:%02d", nextCycleTime.get(Calendar.HOUR_OF_DAY), nextCycleTime.get(Calendar.MINUTE), nextCycleTime.get(Calendar.SECOND)));

        // 위젯의 액티비티 링크 버튼을 클릭했을 때, 액티비티 화면으로 이동함
        Intent intent = new Intent(context, MainActivity.class);
        // Request code 0 with equal MainActivity intents, here and below, resolves to the same
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.ibShowActivity, pendingIntent);

        // 위젯 전체 레이아웃에 대한 클릭 이벤트를 설정함
        if (processOnWidget && widgetRefresh) {
            // 위젯을 클릭했을 때 위젯에서 직접 처리하도록 설정된 경우
            // 다이얼로그 화면에서 흡연/금연 기록 처리함
            intent = new Intent(context, DialogActivityForAppWidget.class);
            PendingIntent pendingIntentSmoking = PendingIntent.getActivity(context, 0, intent, 0);
            views.setOnClickPendingIntent(R.id.relativeLayout, pendingIntentSmoking);
            // The separate activity button is only shown when the layout click opens the dialog.
            // Otherwise the layout itself already opens MainActivity.
            views.setInt(R.id.ibShowActivity, "setVisibility", View.VISIBLE);
        } else {
            // 다이얼로그 화면이 아니라 흡연관리 메인 화면으로 이동함
            intent = new Intent(context, MainActivity.class);
            PendingIntent pendingIntentNoSmoking = PendingIntent.getActivity(context, 0, intent, 0);
            views.setOnClickPendingIntent(R.id.relativeLayout, pendingIntentNoSmoking);
            views.setInt(R.id.ibShowActivity, "setVisibility", View.GONE);
        }

        // 위젯을 업데이트를 시킴
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    public void cancelAlarm() {
        if (alarmManager != null && pendingIntent != null) {
            pendingIntent.cancel();
            alarmManager.cancel(pendingIntent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // 생성된 모든 위젯의 ID에 대해 반복문을 수행함
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // 위젯이 생성될 때, 최초로 호출됨
    }

    @Override
    public void onDisabled(Context context) {
        // 위젯이 삭제될 때, 최종으로 호출됨
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the update broadcast to onUpdate, so the widget is redrawn before the
        // alarm is rescheduled.
        super.onReceive(context, intent);
        // 브로드캐스팅 수신 시 처리하는 부분
        String action = intent.getAction();
        if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            // Clears any earlier alarm so that at most one refresh is pending.
            cancelAlarm();
            Calendar curTime = Calendar.getInstance(), nextCycleTime = Calendar.getInstance();

            curTime.setTimeInMillis(System.currentTimeMillis());
            nextCycleTime.setTimeInMillis(PreferenceManager.getDefaultSharedPreferences(context).getLong("pref_next_cycle_time", curTime.getTimeInMillis()));

            // No alarm is set once the cycle time has passed, and the widget keeps its
            // possible-smoking look until another update broadcast.
            if (curTime.compareTo(nextCycleTime) == -1) {
                // 위젯 배경을 가능한흡연 배경 이미지로 변경하기 위해, 다음 주기 시간 1초 뒤에 위젯 업데이트가 호출되도록 알람을 설정함
                nextCycleTime.add(Calendar.SECOND, 1);

                // The alarm re-sends this same update intent with its widget IDs, so its firing
                // goes through onUpdate and this branch again.
                pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
                alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // From API 23 the exact alarm also fires while the device is idle (Doze), and
                // older versions use setExact.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextCycleTime.getTimeInMillis(), pendingIntent);
                } else {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextCycleTime.getTimeInMillis(), pendingIntent);
                }
            }
        } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)) {
            // The last widget instance was removed, so the pending refresh is stopped.
            cancelAlarm();
        }
    }
}
