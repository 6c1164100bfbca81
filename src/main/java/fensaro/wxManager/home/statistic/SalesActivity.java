/*
 * Hosts the sales screen as one fragment filling the activity's content area.
 */
package fensaro.wxManager.home.statistic;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The launcher: shows the SalesFragment.
 */
public class SalesActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the old fragment, so adding only without
		// saved state keeps a single copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new SalesFragment()).commit();
		}
	}
}
