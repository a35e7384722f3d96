package app.printer.model;

import java.util.Date;

/**
 * A DateRecord defines an event's triggered date.
 */
public class DateRecord {
    /**
     * UsageStatistics formats this as yyyyMMdd, so it has to be set before that map is built.
     */
    public Date date;

    public DateRecord(Date date) {
        this.date = date;
    }
}
