/*
 * Turns a view click into a request for the fragment's caution dialog, handing over the clicked
 * view unchanged; no state is kept besides the fragment reference.
 */
package app.velvanex.binding;

import android.view.View;

import androidx.annotation.NonNull;

import jp.co.fenrovex.bsd.ad.pixmaprint.ui.velvanex.SmartBrariZoFragment;

/**
 * Click listener forwarding to the fragment's caution dialog.
 */
public final class SmartStartClickListener implements View.OnClickListener
{
	@NonNull
	public final SmartBrariZoFragment fragment;

	public SmartStartClickListener(@NonNull final SmartBrariZoFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onClick(final View v)
	{
		this.fragment.showCautionDialog(v);
	}
}
