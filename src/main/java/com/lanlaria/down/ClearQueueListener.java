package com.lanlaria.down;

import android.view.View;

class ClearQueueListener implements View.OnClickListener {

	final MainActivity activity;

	ClearQueueListener(MainActivity activity) {

		this.activity = activity;
	}

	public void onClick(View v) {

		// Needs the service already bound. Empties the queue and flags running slots as canceled.
		activity.service.cancelAll();
	}
}
