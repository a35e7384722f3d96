/*
 * Wraps one DeviceSearcher as a SearchSession for SnmpPrinterSearch. setListener builds an inner
 * searcher callback that forwards each found device to the search listener, start passes that
 * callback to the searcher, and the volatile running flag tells the polling job whether to start
 * it again. setListener must run before start, or startSearch is given a null callback.
 */
package app.printer.search;

import androidx.annotation.NonNull;

import app.device.printer.PrinterDevice;

import printer.device.DeviceInfo;
import printer.device.DeviceSearcher;

/**
 * Adapts a concrete DeviceSearcher to a SearchSession.
 */
public class SearchAdapter implements SearchSession {
    public final DeviceSearcher searcher;
    public DeviceSearcher.SearchListener callback;
    public volatile boolean running;

    public SearchAdapter(DeviceSearcher searcher) {
        this.searcher = searcher;
    }

    @Override
    public boolean isSearching() {
        return running;
    }

    @Override
    public void start() {
        // A return code of 0 counts as started; any other code leaves running false, so the
        // polling SearchJob calls start again on its next pass.
        running = searcher.startSearch(callback) == 0;
        searcher.getClass().getSimpleName();
    }

    @Override
    public void setListener(@NonNull final SnmpPrinterSearch.SearchListener searchListener) {
        this.callback = new DeviceSearcher.SearchListener() {
            @Override
            public void onDeviceFound(DeviceInfo device) {
                // The device details are read but not used
                if(device.getModelName()!=null){
                    device.getModelName();
                    device.getMacAddress();
                    device.getIpAddress();
                }else{
                    if(device instanceof PrinterDevice) {
                        ((PrinterDevice) device).getNickname();
                        device.getMacAddress();
                        device.getIpAddress();
                    }
                }
                searchListener.onDeviceFound(device);
            }

            @Override
            public void onSearchError(int error) {
                // Clearing running after a search error makes the next SearchJob poll restart this
                // searcher.
                running = false;
            }
        };
    }

    @Override
    public void stopSearch() {
        searcher.stopSearch();
        running = false;
    }
}
