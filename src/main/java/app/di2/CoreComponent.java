/*
 * Builds a UsageSurveyStore over AlmPrefs on each construction and keeps it in a static field,
 * which every getHomeProvider call wraps in a new LaunchDayTracker.
 */
package app.di2;

import android.content.Context;

import androidx.annotation.NonNull;

import app.launch.LaunchDayTracker;
import app.prefs.AlmPrefs;
import app.velvanex.UsageSurveyStore;

public class CoreComponent {

    public static UsageSurveyStore coreStore;

    public CoreComponent(Context context) {
        coreStore = new UsageSurveyStore(new AlmPrefs(context));
    }

    @NonNull
    public LaunchDayTracker getHomeProvider() {
        return new LaunchDayTracker(coreStore);
    }
}
