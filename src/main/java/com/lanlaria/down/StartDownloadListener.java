/*
 * Builds a DownloadInfo from the name and prefix text fields and hands it to the bound service's
 * queue. Clicks before the service is bound do nothing.
 */
package com.lanlaria.down;

import android.view.View;

import com.lanlaria.model.DownloadInfo;
import com.lanlaria.util.DownConfig;

class StartDownloadListener implements View.OnClickListener {

	final MainActivity activity;

	StartDownloadListener(MainActivity activity) {

		this.activity = activity;
	}

	public void onClick(View v) {

		if (activity.service != null) {
			activity.attachListener();
		}

		if (activity.service != null) {

			String appName = activity.appNameInput.getText().toString();
			activity.currentTask = new DownloadInfo();
			activity.currentTask.setId(String.valueOf(appName));
			activity.currentTask.setPackageName("com.mumayi.market.ui");
			activity.currentTask.setSuffix(".apk");
			activity.currentTask.setSaveDir(DownConfig.SAVE_DIR);
			activity.currentTask.setName(activity.appPrefixInput.getText().toString()
					+ appName);

			// The id is the raw name text, so the URL and the file name both come from it. For a
			// name of "42", the URL ends in "/42", and the file name joins the id, an underscore,
			// the info's title and its name.
			activity.currentTask.setUrl("http://down.market.example/"
					+ activity.currentTask.getId());
			activity.currentTask.setFileName(activity.currentTask.getId() + "_"
					+ activity.currentTask.getTitle()
					+ activity.currentTask.getName());

			activity.attachListener();
			activity.service.enqueue(activity.currentTask);
		}
	}
}
