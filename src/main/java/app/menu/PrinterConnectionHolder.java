package app.menu;

import app.connection.HttpConnector;
import app.contents.ContentsLoader;
import app.printer.connection.PrinterConnection;
import app.velvanex.BrariZoUiMapper;

public class PrinterConnectionHolder
{

    /**
     * Each holder creates its own connection with a new ContentsLoader.
     */
    public PrinterConnection connection = new BrariZoUiMapper(HttpConnector.getInstance(),
            new ContentsLoader());

}
