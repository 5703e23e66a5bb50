/*
 * A Timer task that calls refresh on its AdSession each time it runs.
 */
package com.mt.airad;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {

	private AdSession session;
	
	RefreshTask(AdSession session) {
		super();
		this.session = session;
	}
	
	@Override
	public final void run() {

		this.session.refresh();
	}
}
