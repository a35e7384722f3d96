package app.connection;

import app.printer.core.StatusFetcher;

import io.reactivex.functions.Function;

/**
 * Maps a status query result to the device status it carries.
 */
public final class StatusMapper implements Function {
    /**
     * Stateless, so one shared instance serves every stream. apply throws when the result carries
     * no status.
     */
    public static final StatusMapper instance = new StatusMapper();

    private StatusMapper() {
    }

    @Override
    public final Object apply(Object t) { return PrinterConnector.extractStatus((StatusFetcher.DeviceStatusResult)t); }
}
