package sdk.app.lib.base.core.file.registry.handler.local;

/**
 * Handler of the "file" scheme in the file registry: files on the local storage, which the app
 * opens by path without further help.
 */
public class LocalFileHandler {
}
