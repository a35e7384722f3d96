/*
 * Adapts a view click into the rating dialog fragment's cancel handler, passing the clicked view
 * through unchanged, so one listener instance serves whichever view it is attached to.
 */
package app.rating.ui;

import android.view.View;

import androidx.annotation.NonNull;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.rating.RatingDialogFragment;

/**
 * Click listener forwarding to the rating dialog's cancel handler.
 */
public final class RatingDialogFirstClickListener implements View.OnClickListener
{
	@NonNull
	public final RatingDialogFragment fragment;

	public RatingDialogFirstClickListener(@NonNull final RatingDialogFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onClick(final View view)
	{
		this.fragment.onCancelClicked(view);
	}
}
