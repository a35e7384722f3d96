/*
 * Counts each distinct yyyyMMdd date on which trackLaunchDay runs, keeping a running total and the
 * last counted date in the survey store's preferences, and does nothing while agreement is
 * inactive.
 */
package app.launch;

import android.text.format.DateFormat;

import androidx.annotation.NonNull;

import app.prefs.AlmPrefs;
import app.velvanex.UsageSurveyStore;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class LaunchDayTracker {

    /**
     * Total of counted days, read with default 0, so the first counted day stores 1.
     */
    private static final String LAUNCH_DAY_KEY = "key_total_launch_days";
    /**
     * Last counted date as a yyyyMMdd string; null means nothing has been counted yet.
     */
    private static final String LAUNCH_DAY_DATE_KEY = "key_saved_date_for_launch_days";

    public UsageSurveyStore state;

    public LaunchDayTracker(@NonNull UsageSurveyStore state) {
        this.state = state;
    }

    /**
     * The count and the date go through two separate apply() calls, so they are not written as one
     * edit.
     */
    public void trackLaunchDay() {

        // 有効か否か
        if (!state.agreementState().isActive()) {
            return;
        }

        // 保存されている値
        String savedDate = ((AlmPrefs)state.prefsHolder).preferences.getString(LAUNCH_DAY_DATE_KEY, null);

        // 今日の日付
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Date currentDate = calendar.getTime();

        // 保存日と同じ日か否か
        boolean isChangeDate = savedDate != null && DateFormat.format("yyyyMMdd", currentDate).toString().equals(savedDate);

        // 初めて起動した場合・日付が変更されている場合だけカウントする
        if (savedDate == null || !isChangeDate) {

            // インクリメントして保存
            int launchDay = ((AlmPrefs)state.prefsHolder).preferences.getInt(LAUNCH_DAY_KEY, 0);
            ((AlmPrefs)state.prefsHolder).preferences.edit().putInt(LAUNCH_DAY_KEY, launchDay + 1).apply();

            // 日付を保存
            Date now = calendar.getTime();
            // Formatted with the same pattern as the comparison, so a second call on the same date
            // finds a match and skips counting. Example: a stored total of 4 becomes 5 on the
            // first call with a new date.
            String todayYearMonthDate = DateFormat.format("yyyyMMdd", now).toString();
            ((AlmPrefs)state.prefsHolder).preferences.edit().putString(LAUNCH_DAY_DATE_KEY, todayYearMonthDate).apply();
        }
    }
}
