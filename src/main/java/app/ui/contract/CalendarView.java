package app.ui.contract;

import androidx.annotation.Nullable;

import app.presenter.PresenterView;

import java.util.Calendar;

public interface CalendarView extends PresenterView {
    void clearDates();

    void showDatePicker();

    boolean isDateSelected();

    boolean isTimeSelected();

    /**
     * Null is allowed here, as annotated, so a start time can be cleared.
     */
    void setStartTime(@Nullable Calendar calendar);

    void setTimeEnabled(boolean z);

    void setStartDate(Calendar calendar);

    void setStartLabel(String str);

    void showTimePicker();

    void hideTimePicker();

    void setEndLabel(String str);

    void resetDates();

    void setEndDate(Calendar calendar);

    void showCalendar();

    void hideCalendar();

    /**
     * Null is allowed, as for setStartTime.
     */
    void setEndTime(@Nullable Calendar calendar);
}
