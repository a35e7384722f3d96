/*
 * Adapts a view click into the rating dialog fragment's rate handler, passing the clicked view
 * through unchanged, the same way the cancel listener routes to its own handler.
 */
package app.rating.ui;

import android.view.View;

import androidx.annotation.NonNull;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.rating.RatingDialogFragment;

/**
 * Event listener that allows the user to rate the application.
 */
public final class RatingDialogSecondClickListener implements View.OnClickListener
{
	@NonNull
	public final RatingDialogFragment fragment;

	public RatingDialogSecondClickListener(@NonNull final RatingDialogFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onClick(final View view)
	{
		this.fragment.onRateClicked(view);
	}
}
