// Stand-in for the AdMogo ad mediation library's layout (not in the project, not served by any
// registry): it shows the app's AirAD banner, where the mediated ads would be.
package com.admogo;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.mt.airad.AirAD;

public class AdMogoLayout extends RelativeLayout {

	/**
	 * appId is ignored in this stub, unlike AdMogo, which uses it to identify the app.
	 */
	public AdMogoLayout(Activity activity, String appId) {
		super(activity);
		addView(new AirAD(activity, null));
	}
}
