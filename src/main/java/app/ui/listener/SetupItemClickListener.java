/*
 * Item click handler for the setup network list. It looks up the tapped WifiNetwork in the
 * activity's item adapter, stores it as the SetupController presenter's setup device, and pushes
 * page 5 on the view.
 */
package app.ui.listener;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import app.printer.setup.SetupController;
import jp.co.fenrovex.bsd.ad.pixmaprint.ui.activity.SetupActivity;
import printer.wifi.setup.WifiNetwork;

public class SetupItemClickListener implements OnItemClickListener {
	public final SetupActivity.SetupPageFragment fragment;

	public SetupItemClickListener(SetupActivity.SetupPageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		WifiNetwork network = ((SetupActivity) this.fragment.getActivity()).itemAdapter.items.get(position);
		// A null entry at the tapped position is ignored, with no device stored and no page
		// change.
		if (network != null) {
			SetupController setup = (SetupController) ((SetupActivity) this.fragment.getActivity()).presenter;

			setup.setupDevice = network;

			setup.view.pushPage(5);
		}
	}
}
