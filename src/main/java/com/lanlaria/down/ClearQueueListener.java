package com.lanlaria.down;

import android.view.View;

class ClearQueueListener implements View.OnClickListener {

	final MainActivity activity;

	ClearQueueListener(MainActivity activity) {

		this.activity = activity;
	}

	public void onClick(View v) {

		// Clicks before the service is bound do nothing. Empties the queue and flags running slots
		// as canceled.
		if (activity.service != null) {
			activity.service.cancelAll();
		}
	}
}
