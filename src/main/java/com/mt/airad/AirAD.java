/*
 * The layout container an app places to show ads. Construction registers it with the shared
 * AdRegistry, then creates its message handler, an AdSession, and the AdBanner, which installs
 * itself as the only child. Other classes reach the session, the handler and the loaded flag
 * through these fields.
 */
package com.mt.airad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class AirAD extends RelativeLayout {
	
	protected Activity activity;
	protected AdSession session;
	protected boolean loaded = false;
	protected Handler handler;
	protected AdView adView = null;
	protected AdBanner bannerView;
	
	private AdRegistry registry;
	
	public AirAD(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.activity = (Activity) context;
		this.registry = AdRegistry.getInstance();
		this.registry.register(this);
		this.handler = new AdHandler(this);
		this.session = AdSession.create(this);
		this.bannerView = new AdBanner(this.activity,this);
	}
	
	
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		// Always wraps content, whatever size the caller passes in.
		params.height = LayoutParams.WRAP_CONTENT;
		params.width = LayoutParams.WRAP_CONTENT;
		super.setLayoutParams(params);
	}

}
