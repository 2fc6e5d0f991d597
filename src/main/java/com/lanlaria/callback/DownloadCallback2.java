/*
 * Finer callback for each step of one slot's download: queued, started, request and redirect
 * outcomes, fallback host, md5 retry, completion, verification and cancel. The methods without a
 * DownloadElement argument carry no context, so an implementation cannot tell which slot they
 * concern.
 */
package com.lanlaria.callback;

import com.lanlaria.model.DownloadElement;

/**
 * 下载过程各步骤的回调 (DownService.callback)
 */
public interface DownloadCallback2 {

	void onQueued(DownloadElement element);

	void onStart(DownloadElement element);

	void onPrepared(DownloadElement element);

	void onRequestSuccess(DownloadElement element);

	void onRequestFailed(DownloadElement element);

	void onRequestError();

	void onRedirect(DownloadElement element);

	void onRedirectSuccess(DownloadElement element);

	void onRedirectError();

	void onRedirecting(DownloadElement element);

	void onBackupSuccess(DownloadElement element);

	void onNotFound();

	void onFallbackHost(DownloadElement element);

	void onRetryMd5(DownloadElement element);

	void onCompleted(DownloadElement element);

	void onVerified(DownloadElement element);

	void onCancelled(DownloadElement element);
}
