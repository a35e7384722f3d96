package app.presenter;

/**
 * Base view for all presenters.
 */
public interface PresenterView {

}
