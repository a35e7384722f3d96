/*
 * Holds a BrariZoUiMapper built per holder from HttpConnector.getInstance() and a new
 * ContentsLoader.
 */
package app.menu;

import app.connection.HttpConnector;
import app.contents.ContentsLoader;
import app.velvanex.BrariZoUiMapper;

public class PrinterConnectionHolder
{

    public BrariZoUiMapper connection = new BrariZoUiMapper((HttpConnector) HttpConnector.getInstance(),
            new ContentsLoader());

}
