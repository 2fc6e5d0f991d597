/*
 * Carries one progress sample from a download callback to the main thread, where it writes the
 * speed and size text and sets the progress bar's maximum and position. It is posted through the
 * activity's uiHandler, so the views are only touched on that thread.
 */
package com.lanlaria.down;

class ProgressUpdater implements Runnable {

    final UiDownloadListener listener;

    private final int speed;
    private final int progress;
    private final int total;

    ProgressUpdater(UiDownloadListener listener, int speed, int progress,
	    int total) {

	this.listener = listener;
	this.speed = speed;
	this.progress = progress;
	this.total = total;
    }

    public void run() {

	// Integer division, so 1536 bytes per second shows as "1KB/S".
	String speedString = speed / 1024 + "KB/S";
	String dataString = MainActivity.formatSize(progress) + "/"
		+ MainActivity.formatSize(total);

	listener.activity.progressText.setText(speedString + "      "
		+ dataString);
	listener.activity.progressBar.setMax(total);
	listener.activity.progressBar.setProgress(progress);
    }
}
