/*
 * Drives a home-screen widget that shows the day's smoking and violation counts with a clock time.
 * After a full day without smoking, it shows instead the number of days since the last smoking.
 * Its state lives in default SharedPreferences: pref_last_smoking_time, pref_next_cycle_time, the
 * daily counters and two display settings. On each ACTION_APPWIDGET_UPDATE broadcast,
 * super.onReceive redraws the widgets through onUpdate and updateWidget. onReceive then sets one
 * exact alarm that rebroadcasts the same intent at the next moment the display should change,
 * which keeps the widget refreshing itself. ACTION_APPWIDGET_DISABLED cancels that alarm.
 */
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

public class SmokingManagementAppWidget2 extends AppWidgetProvider {

    /**
     * Static because each broadcast is handled by a new provider instance, and cancelAlarm needs
     * the alarm set during an earlier broadcast. Both stay null until the first update and are
     * lost if the process ends.
     */
    private static PendingIntent pendingIntent;
    private static AlarmManager alarmManager;

    /**
     * Builds the RemoteViews for one widget id from the current time and preferences and pushes
     * them to the manager. As a side effect it writes preferences, resetting the daily counters
     * when the day changes.
     */
    static void updateWidget(Context context, AppWidgetManager appWidgetManager,
                             int appWidgetId) {

        // 설정값을 로딩함
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // 현재 시간을 구함
        Calendar curTime = Calendar.getInstance();
        curTime.setTimeInMillis(System.currentTimeMillis());

        // 마지막 흡연시간을 구함
        Calendar lastSmokingTime = Calendar.getInstance();
        // A missing pref_last_smoking_time defaults to now, which gives zero elapsed days;
        // milliseconds are cleared before the elapsed time is measured.
        lastSmokingTime.setTimeInMillis(sp.getLong("pref_last_smoking_time", curTime.getTimeInMillis()));
        lastSmokingTime.set(Calendar.MILLISECOND, 0);

        // 날짜가 바뀌었으면 오늘 날짜의 흡연수 및 위반횟수를 초기화함
        int dayOfYear = sp.getInt("pref_day_of_year", 0);
        boolean widgetRefresh = (sp.getInt("pref_widget_refresh", 0) != 0);
        boolean processOnWidget = sp.getBoolean("pref_process_on_widget", false);

        // Compares only the day-of-year number. On a change it stores the new day and zeroes
        // pref_smoking_count and pref_cycle_violation; apply updates the in-memory values at once,
        // so the reads further down already see the zeros.
        if (curTime.get(Calendar.DAY_OF_YEAR) != dayOfYear) {
            sp.edit().putInt("pref_day_of_year", curTime.get(Calendar.DAY_OF_YEAR))
                    .putInt("pref_smoking_count", 0)
                    .putInt("pref_cycle_violation", 0).apply();
        }

        // Whole days since the last smoking, by integer division by the milliseconds in a day: 30
        // hours elapsed gives 108000000 / 86400000 = 1, and 47 hours still gives 1.
        long days = (curTime.getTimeInMillis() - lastSmokingTime.getTimeInMillis()) / 86400000L;

        // RemoteViews
        RemoteViews views;
        // The stop-smoking layout needs both a full day elapsed and a non-zero
        // pref_widget_refresh. It shows the day count and the clock time of the last smoking, and
        // the whole widget opens MainActivity.
        if (days >= 1 && widgetRefresh) {
            views = new RemoteViews(context.getPackageName(), R.layout.smoking_management_app_widget2_stop_smoking);
            views.setTextViewText(R.id.tvDays, String.valueOf(days));
            views.setTextViewText(R.id.tvNextCycleTime, String.format("%02d:%02d:%02d", lastSmokingTime.get(Calendar.HOUR_OF_DAY), lastSmokingTime.get(Calendar.MINUTE), lastSmokingTime.get(Calendar.SECOND)));

            Intent intent = new Intent(context, MainActivity.class);
            PendingIntent pendingIntentSmoking = PendingIntent.getActivity(context, 0, intent, 0);
            views.setOnClickPendingIntent(R.id.relativeLayout, pendingIntentSmoking);
        } else {
            views = new RemoteViews(context.getPackageName(), R.layout.smoking_management_app_widget2);

            // 금연/가능한흡연 여부를 확인함
            Calendar nextCycleTime = Calendar.getInstance();
            nextCycleTime.setTimeInMillis(sp.getLong("pref_next_cycle_time", curTime.getTimeInMillis()));
            // Before the next cycle time the widget takes the no-smoking look and shows that time.
            // A missing pref_next_cycle_time defaults to now, which compares equal and so takes
            // the possible-smoking branch.
            if (curTime.compareTo(nextCycleTime) == -1) {
                // 위젯 배경을 금연 배경 이미지로 설정함
                views.setInt(R.id.relativeLayout, "setBackgroundResource",
                        R.drawable.no_smoking_button_app_widget2);
                views.setTextColor(R.id.tvNextCycleTime, context.getResources().getColor(R.color.colorNoSmoking));

                views.setInt(R.id.ibShowActivity, "setBackgroundResource",
                        R.drawable.show_activity_no_smoking_button);
            } else {
                // 위젯 버튼의 배경을 가능한흡연 배경 이미지로 설정함
                views.setInt(R.id.relativeLayout, "setBackgroundResource",
                        R.drawable.possible_smoking_button_app_widget2);
                views.setTextColor(R.id.tvNextCycleTime, context.getResources().getColor(R.color.colorPossibleSmoking));

                views.setInt(R.id.ibShowActivity, "setBackgroundResource",
                        R.drawable.show_activity_possible_smoking_button);

                // In the possible-smoking state the displayed time switches to the last smoking
                // time.
                nextCycleTime.setTimeInMillis(sp.getLong("pref_last_smoking_time", curTime.getTimeInMillis()));
            }

            // 하루 흡연관리 정보 표시
            views.setTextViewText(R.id.tvSmokingCount, String.valueOf(sp.getInt("pref_smoking_count", 0)));

            // 하루 흡연위반 정보 표시
            int violationCount = sp.getInt("pref_cycle_violation", 0);
            // Three violations show as "/3" after the count; zero violations show nothing.
            views.setTextViewText(R.id.tvViolation, (violationCount != 0 ? "/" + violationCount : ""));

            views.setTextViewText(R.id.tvNextCycleTime, String.format("%02d:%02d:%02d", nextCycleTime.get(Calendar.HOUR_OF_DAY), nextCycleTime.get(Calendar.MINUTE), nextCycleTime.get(Calendar.SECOND)));

            // 액티비티 링크 버튼을 클릭했을 때, 액티비티 화면으로 이동함
            Intent intent = new Intent(context, MainActivity.class);
            // This local variable shadows the static pendingIntent field, which still holds the
            // alarm intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
            views.setOnClickPendingIntent(R.id.ibShowActivity, pendingIntent);

            // 버튼 전체 레이아웃에 대한 클릭 이벤트를 설정함
            if (processOnWidget && widgetRefresh) {
                // 위젯을 클릭했을 때 위젯에서 직접 처리하도록 설정된 경우
                // 다이얼로그 화면에서 흡연/금연 기록 처리함
                intent = new Intent(context, DialogActivityForAppWidget.class);
                // The widget opens the dialog only when both settings are on, and ibShowActivity
                // is then shown as the separate way into MainActivity; otherwise it is hidden
                // because the whole widget already opens MainActivity.
                PendingIntent pendingIntentSmoking = PendingIntent.getActivity(context, 0, intent, 0);
                views.setOnClickPendingIntent(R.id.relativeLayout, pendingIntentSmoking);
                views.setInt(R.id.ibShowActivity, "setVisibility", View.VISIBLE);
            } else {
                // 다이얼로그 화면이 아니라 흡연관리 메인 화면으로 이동함
                intent = new Intent(context, MainActivity.class);
                PendingIntent pendingIntentNoSmoking = PendingIntent.getActivity(context, 0, intent, 0);
                views.setOnClickPendingIntent(R.id.relativeLayout, pendingIntentNoSmoking);
                views.setInt(R.id.ibShowActivity, "setVisibility", View.GONE);
            }
        }

        // 위젯을 업데이트를 시킴
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Cancels the alarm from the last update broadcast, if there is one. Cancelling the
     * PendingIntent itself makes it unusable, so onReceive always builds a new one.
     */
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
            // Each id gets its own RemoteViews, built from the same preferences and time.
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
        // For ACTION_APPWIDGET_UPDATE the base class dispatches to onUpdate here, so the widgets
        // are redrawn before the next alarm is scheduled.
        super.onReceive(context, intent);
        // 브로드캐스팅 수신 시 처리하는 부분
        String action = intent.getAction();
        if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            // Clears the previous alarm first, so only one refresh alarm is pending.
            cancelAlarm();
            Calendar curTime = Calendar.getInstance(), nextRefreshTime = Calendar.getInstance(), tomorrowTime = Calendar.getInstance();

            curTime.setTimeInMillis(System.currentTimeMillis());

            // 다음 날 자정
            tomorrowTime.setTimeInMillis(curTime.getTimeInMillis());
            // Next midnight is one day ahead with the time fields zeroed. Every branch below keeps
            // the refresh no later than one second past it, when updateWidget resets the daily
            // counters.
            tomorrowTime.add(Calendar.DAY_OF_YEAR, 1);
            tomorrowTime.set(Calendar.HOUR_OF_DAY, 0);
            tomorrowTime.set(Calendar.MINUTE, 0);
            tomorrowTime.set(Calendar.SECOND, 0);
            tomorrowTime.set(Calendar.MILLISECOND, 0);

            nextRefreshTime.setTimeInMillis(PreferenceManager.getDefaultSharedPreferences(context).getLong("pref_next_cycle_time", curTime.getTimeInMillis()));
            nextRefreshTime.set(Calendar.MILLISECOND, 0);

            // At 14:00 with the next cycle at 15:30, the alarm fires at 15:30:01, when the widget
            // turns to the possible-smoking look. A next cycle at 01:00 tomorrow is capped to
            // midnight.
            if (curTime.compareTo(nextRefreshTime) == -1) {
                if (nextRefreshTime.compareTo(tomorrowTime) == 1) {
                    nextRefreshTime.setTimeInMillis(tomorrowTime.getTimeInMillis());
                }
            } else {
                // 오늘 날짜의 마지막 흡연 시각에 갱신하고, 이미 지났으면 다음 날 자정에 갱신함
                nextRefreshTime.setTimeInMillis(PreferenceManager.getDefaultSharedPreferences(context).getLong("pref_last_smoking_time", curTime.getTimeInMillis()));
                // Keeps the clock time of the last smoking but moves it to today, when the day
                // count in updateWidget next grows by one. With the last smoking at 09:15, the
                // alarm is 09:15:01 if it is now 08:00, and just after next midnight if it is now
                // 14:00.
                nextRefreshTime.set(Calendar.YEAR, curTime.get(Calendar.YEAR));
                nextRefreshTime.set(Calendar.MONTH, curTime.get(Calendar.MONTH));
                nextRefreshTime.set(Calendar.DAY_OF_YEAR, curTime.get(Calendar.DAY_OF_YEAR));
                nextRefreshTime.set(Calendar.MILLISECOND, 0);

                if (nextRefreshTime.compareTo(curTime) == -1) {
                    nextRefreshTime.setTimeInMillis(tomorrowTime.getTimeInMillis());
                }
            }

            // The extra second puts the refresh just past the boundary, so updateWidget sees the
            // current time after the cycle time or inside the new day.
            nextRefreshTime.add(Calendar.SECOND, 1);
            // The alarm rebroadcasts this same update intent, so each firing redraws the widgets
            // and schedules the next alarm.
            pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // From Android M, setExactAndAllowWhileIdle lets the alarm fire during Doze; older
            // versions use setExact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextRefreshTime.getTimeInMillis(), pendingIntent);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextRefreshTime.getTimeInMillis(), pendingIntent);
            }
        } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)) {
            // Sent when the last widget of this provider is removed; cancelling here ends the
            // refresh chain.
            cancelAlarm();
        }
    }
}
