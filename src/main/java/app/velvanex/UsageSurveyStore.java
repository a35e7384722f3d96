/*
 * Reads the stored usage survey agreement state from preferences, defaulting to 0 when nothing is
 * stored, and wraps it in a Status.
 */
package app.velvanex;

import androidx.annotation.NonNull;

import app.prefs.AlmPrefs;
import app.prefs.PrefsProvider;
import app.printer.model.Status;

public final class UsageSurveyStore {
   public PrefsProvider prefsHolder;

   public UsageSurveyStore(@NonNull final PrefsProvider prefsHolder) {
      this.prefsHolder = prefsHolder;
   }

   @NonNull
   public Status agreementState() {
      // The provider must be an AlmPrefs, or this cast throws ClassCastException.
      return new Status(((AlmPrefs) prefsHolder).preferences
            .getInt("key_usage_survey_agreement_state_v261", 0));
   }
}
