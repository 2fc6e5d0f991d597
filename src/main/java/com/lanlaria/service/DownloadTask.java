/*
 * Runs one download job on a worker thread and reports its outcome. It first picks a request mode
 * (first address, mirror redirect or backup address) and opens a probe connection to learn the
 * final URL and content length. It then reuses, resets or verifies the local file and splits the
 * byte range into one, three or five segments, which run on the service executor. A loop polls
 * about once a second to total progress, restart paused segments and pause slow ones.
 * dispatchResult turns the numeric result into listener and callback events and calls itself again
 * on failure, keeping the counts in fields. Server MD5 values go into md5Map and are compared with
 * the local file, with an APK parse check as fallback.
 */
package com.lanlaria.service;

import android.content.pm.PackageManager;

import com.lanlaria.model.DownloadElement;
import com.lanlaria.model.DownloadInfo;
import com.lanlaria.model.DownloadSegment;
import com.lanlaria.util.HttpHelper;
import com.lanlaria.util.Md5Utils;
import com.lanlaria.util.NetworkUtils;
import com.lanlaria.util.SegmentTask;
import com.lanlaria.util.SpeedFormat;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONObject;

/**
 * The maps below are raw types, so casts on get() would otherwise raise unchecked warnings.
 */
@SuppressWarnings("unchecked")
final class DownloadTask implements Runnable {
    
    /**
     * Mode codes returned by checkHostType and passed to openConnection, where they choose which
     * error callback fires. As final ints with constant values they can serve as switch case
     * labels.
     */
    private final int modeFirst = 0;
    private final int modeBackup = 1;
    private final int modeRedirect = 2;
    
    /**
     * Supplies logging, error recording, the executor, the position store (space), mirror hosts,
     * callbacks and listener to every step here.
     */
    final DownService downService;
    private DownloadElement taskInfo = null;
    /**
     * Keyed by element id. checkMd5FromServer stores the server MD5 here, or null when the service
     * reports an error. When a backup address pair is set, downloadWithState stores redirectUrl
     * here instead. verifyMd5 reads the value.
     */
    private Map md5Map = new HashMap();
    private Map requestedIds = new HashMap();
    private Map backupUrls = new HashMap();
    /**
     * Ring of recent per-tick byte deltas under keys "0" to "4", written by averageSpeed and
     * cleared after a long stall.
     */
    private Map speedHistory = new HashMap();
    
    private int waitLimit = 15;
    
    /**
     * Holds at most one entry, "url": the source of the fastest segment, as chosen by
     * adjustSlowThreads. A restarted segment prefers this address.
     */
    private Map fastUrls = new HashMap();
    
    /** 本次下载，重复下载次数 */
    private int retryCount = 0;
    
    /** 下载错误重复次数 */
    private int errorCount = 0;
    
    
    /**
     * 某一个线程，它的下载平均速度，如果低于此速度将重新启动
     */
    private int minSpeed = 2048;
    
    /** 某一个线程的允许的错误次数 */
    private int maxSegmentErrors = 10;
    int maxThreads = 5;
    HttpURLConnection connection = null;
    /**
     * Guarded by the synchronized cancelled(Boolean) accessor. It is reset before each first-mode
     * request and read right after openConnection returns, so a set flag turns the attempt into a
     * failure.
     */
    private boolean cancelled = false;
    
    /**
     * When both currentUrl and redirectUrl are non-empty, checkHostType returns modeBackup. After
     * a redirect-mode request both are copied from info, and they are also written back into info
     * after the probe.
     */
    private String currentUrl = null;
    private String redirectUrl = null;
    
    /**
     * Used as the delay of the one-shot request timer, and as the limit under which a failed first
     * request waits one extra second before returning.
     */
    private long timeoutMs = 5000L;
    
    /**
     * Leaves currentUrl and redirectUrl null, so the first attempt picks either modeFirst or
     * modeRedirect, never modeBackup.
     */
    public DownloadTask(DownService service, DownloadElement taskInfo) {
        this.downService = service;
        this.taskInfo = taskInfo;
    }
    
    /**
     * When both addresses are non-empty, the first attempt uses modeBackup, which points the
     * element's URL at currentUrl before connecting.
     */
    public DownloadTask(DownService service,
                        DownloadElement taskInfo,
                        String currentUrl,
                        String redirectUrl) {
        this.downService = service;
        this.taskInfo = taskInfo;
        this.currentUrl = currentUrl;
        this.redirectUrl = redirectUrl;
    }
    
    /**
     * Called on the executor thread. It announces queueing only when the space is not busy with
     * this id, and reports flag changes. It skips all work if the element was already cancelled.
     * Any exception is recorded and the element's timer and phase are cleared so it can be
     * scheduled again.
     */
    @Override
    public void run() {
        try {
            DownloadInfo info = taskInfo.getInfo();
            if (downService.callback != null
                    && info != null
                    && !downService.space.isBusy(info.getId())) {
                downService.callback.onQueued(taskInfo);
            }
            if (info.getFlags() != 0 && downService.listener != null) {
                downService.listener.onElementChanged(taskInfo);
            }
            // The element was cancelled before any request, so the code reports a pause with
            // reason 7 and clears the flag, timer and phase.
            if (taskInfo.isCancelled()) {
                if (downService.listener != null) {
                    downService.listener.onElementPaused(taskInfo, 7);
                }
                taskInfo.setCancelled(false);
                taskInfo.setTimer(null);
                taskInfo.setPhase(0);
                return;
            }
            dispatchResult();
            // Clears the element's cancel flag once every retry has ended, so the next run does
            // not see a stale cancel.
            taskInfo.setCancelled(false);
        } catch (Exception e) {
            downService.recordError(e);
            taskInfo.setTimer(null);
            taskInfo.setPhase(0);
        }
    }
    
    /**
     * With null it only reads the flag; with a value it sets the flag and returns the new value.
     * For example, cancelled(false) resets the flag before a request and cancelled(null) reads it
     * afterwards.
     */
    synchronized boolean cancelled(Boolean cancel) {
        if (cancel != null) {
            this.cancelled = cancel;
        }
        return this.cancelled;
    }
    
    /**
     * 执行一次下载并根据结果处理
     *
     * <li>
     * 如果重复下载次数达到 5 次，放弃下载
     * </li>
     */
    private void dispatchResult() {
        downService
                .logInfo(taskInfo.getId()
                        + " 号下载空间，下载开始下载，重复次数为："
                        + retryCount);
        // Result codes from downloadWithState: 1 means all segments finished, 6 means the local
        // file was already complete and valid, 4 means the download was cancelled or stopped, 7
        // means the first request failed or timed out, and 2 means an exception or a lost network.
        // Codes 7 and 2 land in the default branch.
        int result = downloadWithState(retryCount);
        DownloadInfo current = taskInfo.getInfo();
        switch (result) {
            // The full download ended. onCompleted fires before MD5 checking, and the space
            // positions for the id are released whether the check passes or fails.
            case 1:
                downService.logInfo(taskInfo.getId()
                        + " 号下载空间，下载元素："
                        + current.getId()
                        + " 完成,正在进行md5验证...");
                if (downService.listener != null) {
                    downService.listener.onDownloadUpdate(current);
                }
                if (downService.callback != null) {
                    downService.callback.onCompleted(taskInfo);
                }
                if (verifyMd5(current, current.getFile())) {
                    downService
                            .logInfo(taskInfo.getId()
                                    + " 号下载空间，下载元素："
                                    + current.getId()
                                    + " 完成，验证成功");
                    downService.space.release(current.getId());
                    taskInfo.setCancelled(false);
                    if (downService.listener != null) {
                        downService.listener.onDownloadComplete(current);
                    }
                    if (downService.callback != null) {
                        downService.callback.onVerified(taskInfo);
                    }
                    taskInfo.setTimer(null);
                    taskInfo.setPhase(0);
                    
                } else {
                    downService.space.release(current.getId());
                    downService
                            .logInfo(taskInfo.getId()
                                    + " 号下载空间，下载元素："
                                    + current.getId()
                                    + " 完成，md5验证失败");
                    taskInfo.setTimer(null);
                    taskInfo.setPhase(0);
                    taskInfo.setCancelled(false);
                    taskInfo.setFailed(true);
                    if (downService.listener != null) {
                        current.setStatus(2);
                        downService.listener.onDownloadFailed(current,
                                current.getErrorType());
                    }
                }
                break;
            // The download was stopped by cancellation, so the element is reported as paused with
            // reason 7 and then reset.
            case 4:
                taskInfo.setCancelled(false);
                if (downService.listener != null) {
                    downService.listener.onElementPaused(taskInfo, 7);
                }
                if (downService.callback != null) {
                    downService.callback.onCancelled(taskInfo);
                }
                taskInfo.setTimer(null);
                taskInfo.setPhase(0);
                break;
            
            // Nothing was downloaded because the existing file already checked out. onCompleted
            // and onVerified fire back to back, and the stored positions are released.
            case 6:
                downService.space.release(current.getId());
                downService
                        .logInfo(taskInfo.getId()
                                + " 号下载空间，下载元素："
                                + current.getId()
                                + " 完成，验证成功");
                taskInfo.setCancelled(false);
                if (downService.listener != null) {
                    downService.listener.onDownloadComplete(current);
                }
                if (downService.callback != null) {
                    downService.callback.onCompleted(taskInfo);
                    downService.callback.onVerified(taskInfo);
                }
                taskInfo.setTimer(null);
                taskInfo.setPhase(0);
                break;
            // No break here: after logging, control falls through into default, so a failed or
            // timed-out request is retried like any other error.
            case 7:
                downService
                        .logInfo(taskInfo.getId()
                                + " 号下载空间，下载元素："
                                + (current != null ? current.getId() : null)
                                + " 下载请求down超时");
                // 请求down失败，与下载错误一样重试
            default:
                String _msg = null;
                // With no network, errorCount counts separately from retryCount and never uses
                // downloadWithState's retry budget. Both are fields, so they persist across the
                // recursive calls. Each offline pass sleeps 3 s; passes with errorCount from 1 to
                // 9 recurse, and the tenth marks the element failed. An interrupt during the sleep
                // is ignored.
                if (!NetworkUtils.isNetworkAvailable(downService)) {
                    errorCount++;
                    try {
                        Thread.sleep(3000L);
                    } catch (InterruptedException e) {
                    }
                    if (errorCount < 10) {
                        dispatchResult();
                    } else {
                        taskInfo.setTimer(null);
                        taskInfo.setPhase(0);
                        taskInfo.setCancelled(false);
                        taskInfo.setFailed(true);
                        if (downService.listener != null) {
                            downService.listener.onDownloadFailed(current,
                                    current.getErrorType());
                        }
                    }
                    return;
                }
                // retryCount is passed to downloadWithState as repeatTimes. It rotates which
                // mirror each segment starts on and, at value 3, forces a single segment. Values 1
                // to 4 retry; at 5 the element is marked failed.
                retryCount++;
                _msg = "下载错误类为：" + taskInfo.getInfo().getErrorType()
                        + " 重复下载次数为: " + retryCount + "  资源id： "
                        + taskInfo.getInfo().getId();
                downService.logInfo(_msg);
                if (retryCount < 5) {// 重复下载次数
                    dispatchResult();
                } else {
                    taskInfo.setTimer(null);
                    taskInfo.setPhase(0);
                    taskInfo.setCancelled(false);
                    taskInfo.setFailed(true);
                    if (downService.listener != null) {
                        downService.listener.onDownloadFailed(current,
                                current.getErrorType());
                    }
                    downService.logInfo(_msg);
                }
                break;
        }
    }
    
    /**
     * 准备并执行一次下载：请求下载地址，检查本地文件，分段下载，返回下载结果状态
     */
    private int downloadWithState(int repeatTimes) {
        DownloadInfo info = null;
        info = taskInfo.getInfo();
        // Resets the reported speed so a retry does not show the previous attempt's rate.
        info.setSpeed(0);
        connection = null;
        requestedIds.put(info.getId(), null);
        try {
            if (downService.callback != null) {
                downService.callback.onStart(taskInfo);
            }
            int checkType = checkHostType(info);
            downService.logInfo("下载状态类型为： " + checkType);
            switch (checkType) {
                // Mirror-host address. The element's redirect and host values are copied into the
                // fields afterwards, so a later checkHostType call may choose modeBackup.
                case modeRedirect:// 跳转下载，处理重定向地址
                    if (downService.callback != null) {
                        downService.callback.onRedirect(taskInfo);
                    }
                    connection = openConnection(info, modeRedirect);
                    redirectUrl = info.getRedirect();
                    currentUrl = info.getHostName();
                    if (downService.callback != null) {
                        if (connection != null) {
                            downService.callback.onRedirectSuccess(taskInfo);
                        }
                    }
                    break;
                case modeFirst:// 首个下载地址
                    // The flag is cleared before the timer is scheduled, so only a timeout from
                    // this request can set it. If it is set once openConnection returns, the
                    // request counts as failed even if a connection came back.
                    cancelled(false);// 新的请求，清除上次请求的超时
                    scheduleTimeout(taskInfo);// 设置请求连接超时
                    if (downService.callback != null) {
                        downService.callback.onPrepared(taskInfo);
                    }
                    long startTime = System.currentTimeMillis();
                    connection = openConnection(info, modeFirst);
                    if (cancelled(null) || connection == null) {
                        if (downService.callback != null) {
                            downService.callback.onRequestFailed(taskInfo);
                        }
                        long endTime = System.currentTimeMillis();
                        // 如果失败耗时不超过请求连接超时时间，等待一秒
                        if (endTime - startTime <= timeoutMs) {
                            Thread.sleep(1000L);
                        }
                        return 7;
                    } else {
                        if (downService.callback != null && connection != null) {
                            downService.logInfo(info.getId()
                                    + " "
                                    + currentUrl
                                    + " "
                                    + "请求down成功");
                            downService.callback.onRequestSuccess(taskInfo);
                        }
                    }
                    break;
                // Backup mode: the element's URL is replaced with currentUrl before connecting.
                case modeBackup: // 备用地址
                    info.setUrl(currentUrl);
                    if (downService.callback != null) {
                        downService.callback.onRedirecting(taskInfo);
                    }
                    connection = openConnection(info, modeBackup);
                    if (downService.callback != null && connection != null) {
                        downService.logInfo(info.getId()
                                + " "
                                + currentUrl
                                + " "
                                + "请求备用地址成功");
                        downService.callback.onBackupSuccess(taskInfo);
                    }
                    break;
            }
            
            // Checked after the request so that a cancel during connection setup returns 4 before
            // any file work starts.
            if (taskInfo.isCancelled()) {
                return 4;
            }
            
            // The probe connection supplies only the URL reached after redirects and the content
            // length; each segment opens its own connection. openConnection accepts a connection
            // only when its length is positive, so dataSize here is above zero.
            URL longAddress = connection.getURL();
            int dataSize = connection.getContentLength();
            connection.disconnect();// 只用于取得长地址和大小，分段各自连接
            info.setTotalSize(dataSize);
            File dir = new File(info.getDirPath());
            dir.mkdirs();
            String longUrl = longAddress.toString();
            String pathName = longAddress.getPath();
            info.setUrl(longUrl);
            info.setRedirectUrl(redirectUrl);
            info.setHostName(currentUrl);
            downService.logInfo(info.getId()
                    + " "
                    + currentUrl
                    + " "
                    + "得到的长地址路径："
                    + pathName);
            downService.logInfo(info.getId()
                    + " "
                    + currentUrl
                    + " "
                    + "得到的长地址:"
                    + " "
                    + longUrl);
            downService.logInfo(info.getId()
                    + " "
                    + currentUrl
                    + " "
                    + "得到的数据大小："
                    + dataSize);
            
            // The extension check is repeated on the final path. Status 1 is set when the path
            // contains 404.html and 4 otherwise. The exception thrown here is caught below, and
            // the attempt returns 2.
            if (!downService.isAllowedExtension(pathName)) {
                String backup = (String) backupUrls.get(info.getId());
                if (backup != null && !backup.equals("")) {
                    downService.isAllowedExtension(backup);
                }
                
                if (pathName != null && pathName.contains("404.html")) {
                    info.setStatus(1);
                } else {
                    info.setStatus(4);
                }
                throw new Exception(info.getId()
                        + "   "
                        + "错误类型：后缀不匹配\n请求地址："
                        + info.getUrl()
                        + "\n"
                        + "返回的长地址为："
                        + longUrl);
            }
            
            String longUrlHost = "http://" + longAddress.getHost();
            if (downService.fallbackHost.equals(longUrlHost)) {// 回退地址被启用
                if (downService.callback != null) {
                    downService.callback.onFallbackHost(taskInfo);
                }
            }
            File downloadFile = new File(dir, info.getFileName());
            downService.logInfo(info.getId()
                    + "   "
                    + "存储文件地址："
                    + downloadFile.getAbsolutePath());
            // createNewFile leaves an existing file untouched, so any partial data stays and its
            // length is measured next.
            downloadFile.createNewFile();
            info.setFile(downloadFile);
            long localSize = downloadFile.length();
            // The local size equals the server size. If the server returns an MD5 that matches,
            // the attempt returns 6. On a mismatch the file is emptied, positions are released and
            // a full download follows. If the lookup fails, an APK that parses also returns 6; any
            // other case goes on to the segment download.
            if (dataSize == localSize && localSize > 0) {
                downService.logInfo(info.getId()
                        + "   "
                        + "本地已经存在，该文件："
                        + downloadFile.getAbsolutePath()
                        + "\n"
                        + ",正在进行md5验证");
                if (downService.listener != null) {
                    downService.listener.onDownloadUpdate(info);
                }
                if (checkMd5FromServer(info, longUrl)) {
                    if (verifyMd5(info, downloadFile)) {
                        return 6;
                    } else {
                        downService.space.release(info.getId());
                        downloadFile.delete();
                        downloadFile.createNewFile();// 生成一个新的文件
                        info.setFile(downloadFile);
                        downService.logInfo("本地缓存数据文件已经损坏,清楚缓存，重新开始下载");
                        if (downService.callback != null) {
                            downService.callback.onRetryMd5(taskInfo);
                        }
                    }
                } else if (info.getExtension().equals(".apk")
                        && verifyApk(downloadFile)) {
                    downService.logInfo(info.getId()
                            + "   "
                            + "该文件："
                            + downloadFile.getAbsolutePath()
                            + "\n"
                            + ",无法获取服务端，md5值仅做简单 apk验证");
                    return 6;
                }
            } else if (localSize > dataSize) {
                // 如果当本地缓存大小 大于 服务器返回的大小
                downService.space.release(info.getId());
                downloadFile.delete();
                downloadFile.createNewFile();
                info.setFile(downloadFile);
            } else if (localSize == 0) {
                downService.space.release(info.getId());
            }
            // With a backup address pair, the redirect address is stored under the id in md5Map
            // and no fetch starts. Otherwise the MD5 is fetched in the background while the
            // download runs.
            if (redirectUrl != null
                    && currentUrl != null
                    && redirectUrl.length() > 0
                    && currentUrl.length() > 0) {
                md5Map.put(info.getId(), redirectUrl);
            } else {
                fetchServerMd5(info, longUrl);
            }
            
            String[] urlManager = buildUrlList(longUrl);
            // Stored resume offsets, indexed by segment. The array must have at least blockCount
            // entries.
            long[] start_ = downService.space.getPositions(info.getId());
            // Counts whole megabytes: under 1 MB gives 1 segment, 1 to 8 MB gives 3, and 9 MB or
            // more gives 5. For example, 10,000,001 bytes is 9 whole MB, so it gets 5 segments.
            int blockCount = chooseSegmentCount(dataSize);
            if (repeatTimes == 3) {
                blockCount = 1;
            }
            // Ceiling division, so blockCount * blockSize is never less than dataSize. For
            // example, 10,000,001 bytes over 5 segments gives a blockSize of 2,000,001. Segment 1
            // then covers 2,000,002 to 4,000,002, and the last segment's end is clamped to
            // 10,000,001.
            int blockSize = (dataSize % blockCount == 0) ? dataSize
                    / blockCount
                    : dataSize
                            / blockCount
                            + 1;
            DownloadSegment[] blocks = new DownloadSegment[blockCount];
            for (int i = 0; i < blocks.length; i++) {
                
                // The nominal start is kept apart from startPos only so the log can show how many
                // bytes were already there from an earlier run.
                long tem_startPos = i == 0 ? 0 : i * blockSize + 1;
                
                long startPos = i == 0 ? 0 : i * blockSize + 1;
                
                // A stored position at or past the nominal start means earlier data exists, so the
                // segment resumes from it.
                if (start_[i] >= startPos) {
                    startPos = start_[i];
                }
                long endPos = (i + 1) * blockSize;
                
                if (endPos > dataSize) {
                    endPos = dataSize;
                }
                if (i == blocks.length - 1) {
                    endPos = dataSize;
                }
                
                downService.logInfo(info.getId()
                        + "   "
                        + i
                        + " 号，线程"
                        + "下载到的数据大小为 -> "
                        + (startPos - tem_startPos)
                        + "  tem_startPosition = "
                        + tem_startPos
                        + "  startPosition =  "
                        + startPos
                        + "    endPosition = "
                        + endPos);
                // Spreads segments across the sources and shifts them on each retry. With 3 URLs
                // and repeatTimes 1, segment 0 uses index 1, segment 1 uses index 2 and segment 2
                // uses index 0.
                String url = urlManager[(i + repeatTimes) % urlManager.length];
                SegmentTask t = new SegmentTask(downService,
                        info,
                        i,
                        new URL(url),
                        downloadFile,
                        startPos,
                        endPos,
                        startPos);
                // A segment with no bytes left is marked finished without being scheduled, so the
                // completion check can still pass.
                blocks[i] = new DownloadSegment(i, 0, t);
                if (endPos > startPos) {
                    blocks[i].setStartBytes(startPos);
                    downService.executor.execute(blocks[i].getTask());
                } else {
                    blocks[i].getTask().setFinished(true);
                }
                downService.logInfo(info.getId()
                        + "   "
                        + i
                        + "号线程，数据源  \n-> "
                        + url
                        + "\n");
            }
            // Loop state: ext is the remainder of dataSize over blockCount and seeds every
            // progress total; size holds the previous tick's total; noLen counts consecutive ticks
            // with no growth.
            boolean completed = false;
            int countTime = 0;
            long tempSize = 0;
            int ext = dataSize % blockCount;
            long size = 0, tempDownSize = 0;
            long noLen = 0;
            boolean networkAvailable = NetworkUtils.isNetworkAvailable(downService);
            // Each pass takes about one second because of the sleep at its end. The network state
            // is refreshed inside the loop, so a drop ends the loop on the next check.
            while (!completed
                    && !taskInfo.isCancelled() // 任务没有被取消
                    && networkAvailable) { // 判断网络是否连接，如果断网，直接返回异常
                taskInfo.setPhase(1);
                networkAvailable = NetworkUtils.isNetworkAvailable(downService);
                tempSize = ext;
                
                countTime++;
                // Progress total: segment 0 adds its current position, and each later segment adds
                // its position minus the previous segment's end. For example, with blockSize
                // 2,000,001, segment 1 at position 2,500,001 adds 500,000.
                for (int i = 0; i < blocks.length; i++) {
                    if (i == 0) {
                        tempDownSize = blocks[i].getTask().getCurrentPos() - 0;
                        tempSize += blocks[i].getTask().getCurrentPos() - 0;
                        blocks[i].setCurrentBytes(blocks[i].getTask().getCurrentPos());
                    } else {
                        tempDownSize = blocks[i].getTask().getCurrentPos() - blocks[i - 1].getTask().getEndPos();
                        tempSize += blocks[i].getTask().getCurrentPos() - blocks[i - 1].getTask().getEndPos();
                        blocks[i].setCurrentBytes(blocks[i].getTask().getCurrentPos());
                    }
                    // Restarts a segment that stopped early. Each restart raises that segment's
                    // error count, and more than maxSegmentErrors (10) throws, so the attempt
                    // returns 2.
                    if (!taskInfo.isCancelled() // 任务没有被取消
                            && NetworkUtils.isNetworkAvailable(downService) // 判断网络是否连接
                            && blocks[i].getTask().isPaused() && !blocks[i].getTask().isFinished()) {
                        // 暂停但未完成的线程，重新开启
                        long[] l = downService.space.getPositions(info.getId());
                        int index = blocks[i].getTask().getIndex();
                        blocks[index].setErrorCount(blocks[index].getErrorCount() + 1);
                        if (blocks[index].getErrorCount() > maxSegmentErrors) {
                            throw new Exception(info.getId()
                                    + "   "
                                    + index
                                    + " 号线程，错误次数太多了，算了吧，放弃！！等待下轮下载吧!"
                                    + "\n引用的下载地址："
                                    + blocks[index].getTask().getUrl().toString());
                        }
                        
                        // Recomputes the range exactly as at launch, using fresh stored positions.
                        // Because blockSize was rounded up, clamping the end to dataSize also
                        // gives the last segment its true end.
                        long start = index == 0 ? 0 : index * blockSize + 1;
                        if (l[index] >= start) {
                            start = l[index];
                        }
                        long end = (index + 1) * blockSize;
                        if (end > dataSize) {
                            end = dataSize;
                        }
                        if (start < end) {
                            downService
                                    .logInfo(info.getId()
                                            + "   "
                                            + index
                                            + "号线程，错误次数： "
                                            + blocks[index].getErrorCount()
                                            + " 未完成分配的下载任务提前停止，现重新开启，继续下载..\n");
                            String src0 = blocks[index].getTask().getUrl().toString();
                            // Moves to the next URL after the one that stalled. indexOfUrl returns
                            // 0 when the URL is not in the list, so the choice then falls to index
                            // 1, modulo the list length.
                            String src1 = urlManager[(indexOfUrl(src0, urlManager) + 1) % urlManager.length];
                            String src2 = (String) fastUrls.get("url");
                            
                            // The fastest known source wins if it differs from the one that
                            // stalled. src2 is then reused to hold log text.
                            if (src2 != null && src2.length() > 0 && !src0.equals(src2)) {
                                src1 = src2;
                                src2 = (index + "号线程，使用高速地址...\n");
                                downService.logInfo(src2);
                            }
                            downService.logInfo(info.getId()
                                    + "   "
                                    + index
                                    + "号线程，数据源 \n-> "
                                    + src1
                                    + "\n");
                            SegmentTask t = new SegmentTask(downService,
                                    info,
                                    index,
                                    new URL(src1),
                                    downloadFile,
                                    start,
                                    end,
                                    start);
                            blocks[index].setStartBytes(start);
                            blocks[index].setTask(t);
                            // Resetting the counter restarts this segment's 10-tick window in
                            // adjustSlowThreads.
                            blocks[index].setRetryCount(0);
                            downService.executor.execute(blocks[index].getTask());
                            // Spaces restarts half a second apart.
                            Thread.sleep(500L);
                        } else {
                            // Its stored position already reaches the range end, so the segment is
                            // treated as done.
                            blocks[i].getTask().setFinished(true);
                        }
                    }
                }
                
                // The download is complete only when every task reports finished. Space state 2
                // and info state 1 are set, and state 1 is what the check after the loop reads.
                completed = true;
                for (int i = 0; i < blocks.length; i++) {
                    if (!blocks[i].getTask().isFinished()) {
                        completed = false;
                    }
                }
                if (completed) {
                    downService.space.setState(2, info.getId());
                    info.setState(1);
                    break;
                }
                
                int currentSpeed = 0; // 当前速度
                // Bytes gained since the last tick; the first tick counts as 0. For example,
                // totals of 1,200,000 then 1,450,000 give 250,000, which is about bytes per second
                // because ticks are about a second apart.
                currentSpeed = (int) (tempSize - (countTime == 1 ? tempSize : size));
                if (currentSpeed < 0) {
                    currentSpeed = 0;
                }
                int speed = averageSpeed(countTime, currentSpeed, speedHistory);
                adjustSlowThreads(blocks, fastUrls);
                downService.logInfo(info.getId() + " 下载速度：  " + SpeedFormat.format(speed));
                // After 20 ticks in a row with no growth, every segment is cancelled and paused.
                // The restart branch above then reopens each one on later ticks with fresh
                // sources, and the speed history and fast URL are cleared.
                if (currentSpeed == 0) {// 如果速度为0
                    noLen++;
                    if (noLen >= 20) {// 连续 20 次没有数据
                        for (int i = 0; i < blocks.length; i++) {
                            Thread.sleep(100L);
                            if (blocks[i] == null)
                                continue;
                            blocks[i].getTask().setCancelled(true);
                            blocks[i].getTask().setPaused(true);
                            blocks[i].setRetryCount(0);
                        }
                        noLen = 0;
                        speedHistory.clear();
                        fastUrls.clear();
                        downService.logInfo(info.getId()
                                + ": "
                                + "等了 20秒了，还是没有数据，暂停之前的下载，重新开启");
                    }
                } else {
                    noLen = 0;
                }
                // The total is cast to int for the listener, as dataSize is already an int.
                info.setDownloaded(tempSize);
                info.setSpeed(speed);
                if (downService.listener != null) {
                    downService.listener.onProgress(info, speed, (int) tempSize, dataSize);
                }
                size = tempSize;
                Thread.sleep(1000L);
            }
            
            downService.logInfo(info.getId()
                    + ": " + "消耗了："
                    + countTime
                    + "秒");
            // Maps the way the loop ended to a code: state 1 gives 1, cancellation gives 4 and a
            // lost network gives 2. Any other exit gives 4. Except after completion, every segment
            // task is cancelled and paused before returning.
            if (info.getState() == 1) {
                if (downService.listener != null) {
                    downService.listener.onProgress(info, 0, dataSize, dataSize);
                }
                return 1;
            } else if (taskInfo.isCancelled()) {
                for (DownloadSegment block : blocks) {
                    SegmentTask t = block.getTask();
                    t.setCancelled(true);
                    t.setPaused(true);
                }
                return 4;
            } else if (!networkAvailable) {
                for (DownloadSegment block : blocks) {
                    SegmentTask t = block.getTask();
                    t.setCancelled(true);
                    t.setPaused(true);
                }
                return 2;
            } else {
                for (DownloadSegment block : blocks) {
                    SegmentTask t = block.getTask();
                    t.setCancelled(true);
                    t.setPaused(true);
                }
                return 4;
            }
        } catch (Exception e) {
            downService.recordError(e);
            return 2;
        }
    }
    
    /**
     * The sample goes under key times % 5, so the map keeps at most the last five ticks. The loop
     * walks the keys present and averages them. For example, after ticks 1 to 3 with 100, 200 and
     * 300, keys "3", "2" and "1" give 600 / 3 = 200. A missing key counts as 0.
     */
    private synchronized int averageSpeed(int times, int currentSpeed, Map speedHis) {
        int aveSize = 0;
        long ii = 0l;
        try {
            speedHis.put(String.valueOf(times % 5), currentSpeed);
            int size = speedHis.size();
            int realLen = 0;
            for (; size > 0 && realLen < 10; size--) {
                ii = size % 5;
                Integer _size = (Integer) speedHis.get(String.valueOf(ii));
                if (_size == null) {
                    _size = 0;
                    downService.logInfo("************  ahahaahahahahahahah  ****i="
                            + size
                            + "** times = "
                            + times
                            + "**********"
                            + ii);
                }
                aveSize = aveSize + _size;
                realLen++;
            }
            // Guards against dividing by zero when no sample was read.
            aveSize = aveSize / (realLen == 0 ? 1 : realLen);
        } catch (Exception e) {
            downService.logInfo("出错的key = " + ii);
            downService.recordError(e);
        }
        return aveSize;
    }
    
    private String[] buildUrlList(String url) {
        //如果是apkegg 地址，直接返回
        if (isApkEggUrl(url)) {
            //如果是apkegg的地址
            return new String[] { url };
        } else {
            if (isBackupHost(url)) {
                //只下载备用地址
                return new String[] { url };
            }
        }
        
        String[] hosts = downService.mirrorHosts;
        String[] temUrlManager = new String[hosts.length];
        int dexIndex = 0;
        String substring = url.substring(url.indexOf("/", 10), url.length());
        for (int i = 0; i < temUrlManager.length; i++) {
            temUrlManager[i] = hosts[i].toString().trim() + substring;
            if (temUrlManager[i].equals(url)) {
                dexIndex = i;
            }
        }
        // Swaps the original URL to the front when it matches a mirror, so retry 0 gives segment 0
        // the original source. With no match, dexIndex stays 0 and the order is unchanged.
        if (dexIndex != 0) {
            String temp = temUrlManager[dexIndex];
            temUrlManager[dexIndex] = temUrlManager[0];
            temUrlManager[0] = temp;
        }
        return temUrlManager;
    }

    private boolean  isApkEggUrl(String url){
        boolean res = false;
        if (url.indexOf("apkegg") == 7) {
            downService.logInfo("下载地址类型为 （金蛋）： " + url);
            res = true;
        }else{
            downService.logInfo("下载地址类型为 （正常资源）： " + url);
            res = false;
        }

        return res;
    }

    /**
     * Exact host match against one fixed backup host. A URL that cannot be parsed is recorded and
     * counts as not a backup host.
     */
    private boolean isBackupHost(String url){
        boolean res = false;
        try {
            URL url1 = new URL(url);
            String host = url1.getHost();
            System.out.println(host);
            if ("backup-download.example".equals(host)){
                downService.logInfo("属于sdk备用地址");
                res = true;
            }
        } catch (Exception e) {
            downService.recordError(e);
        }

        return res;
    }
    
    /**
     * Returns the last matching index, or 0 when the URL is absent.
     */
    private int indexOfUrl(String url, String[] urlManager) {
        int i = 0;
        for (int m = 0; m < urlManager.length; m++) {
            if (url.equals(urlManager[m])) {
                i = m;
            }
        }
        return i;
    }
    
    private int chooseSegmentCount(int dataSize) {
        int temp = dataSize / 1024 / 1024;
        int segmentCount = 1;
        if (1 <= temp) {
            if (9 > temp) {
                segmentCount = 3;
            } else {
                segmentCount = 5;
            }
        }
        return segmentCount;
    }
    
    /**
     * A response counts as a success only with code 200, a positive content length and an allowed
     * extension on the final path. On failure the connection is closed, null is returned, a 404
     * sets status 1 and the callback for the given mode fires.
     */
    private HttpURLConnection openConnection(DownloadInfo info, int mode) {
        HttpURLConnection conn = null;
        try {
            downService.logInfo(info.getId()
                    + "    "
                    + currentUrl
                    + "  "
                    + "请求下载地址："
                    + info.getUrl());
            conn = NetworkUtils.openConnection(info.getUrl());
            downService.logInfo("666666666666666666666");
            int code = conn.getResponseCode();
            downService.logInfo(info.getId()
                    + "   "
                    + currentUrl
                    + "   "
                    + "服务器放回状态码："
                    + code);
            
            boolean isSucc = (code == 200);
            if (isSucc && conn.getContentLength() > 0) {
                URL url = conn.getURL();
                String pathName = url.getPath();
                if (!downService.isAllowedExtension(pathName)) {
                    isSucc = false;
                }
            } else {
                isSucc = false;
            }
            if (!isSucc) {
                if (code == 404) {
                    info.setStatus(1);
                }
                throw new Exception(info.getId()
                        + ": "
                        + "请求地址："
                        + info.getUrl()
                        + "\n"
                        + "返回状态码："
                        + code
                        + "数据长度："
                        + conn.getContentLength());
            }
        } catch (Exception e) {
            if (conn != null) {
                conn.disconnect();
            }
            conn = null;
            downService.recordError(e);
            if (downService.callback != null) {
                switch (mode) {
                    case modeFirst:
                        downService.callback.onRequestError();
                        break;
                    case modeBackup:
                        downService.callback.onNotFound();
                        break;
                    case modeRedirect:
                        downService.callback.onRedirectError();
                        break;
                }
            }
        }
        return conn;
    }
    
    /**
     * <b> 获取服务端md5，并开启线程访问</b>
     */
    private void fetchServerMd5(DownloadInfo info, String url) {
        String md5 = (String) md5Map.get(info.getId());
        downService.logInfo(info.getId()
                + ":  "
                + "获取服务端md5");
        if (md5 == null || md5.equals("")) {
            Md5FetchTask getMd5 = new Md5FetchTask(this, info, url);
            downService.executor.execute(getMd5);
            return;
        }
        downService.logInfo("md5 已经有了,别在找见哥了");
    }
    
    /**
     * <b> 请求连接超时时间到后，执行超时检查任务</b>
     */
    private void scheduleTimeout(DownloadElement element) {
        Timer timer = new Timer();
        timer.schedule(new TimeoutTask(this, element, timer), timeoutMs);
    }
    
    /**
     * 调整下载速度慢的线程
     *
     * <li>每 10 次检测一次，未达到最小数据要求，或平均速度小于最快线程的60%的线程将被暂停</li>
     */
    private void adjustSlowThreads(DownloadSegment[] blocks, Map fastUrls) {
        for (int j = 0; j < blocks.length; j++) {
            int seconds = blocks[j].getRetryCount();
            if (!blocks[j].getTask().isFinished()) {// 未下载完成
                blocks[j].setRetryCount(blocks[j].getRetryCount() + 1);
            }
            if (seconds == 0 || seconds % 10 != 0) {
                continue;
            }
            // 每过十次，监测一次
            long temp = 0;
            long tempPos = blocks[j].getCurrentBytes();
            temp = tempPos - blocks[j].getStartBytes();
            downService.logInfo(j
                    + " 号，下载时间已到 检测的时间  tempDownSize = "
                    + temp);
            if (temp < minSpeed) {
                downService.logInfo(j
                        + " 号，下载速度不及格,未达到最小数据要求，暂停 → 来自每10秒的速度检测");
                blocks[j].getTask().setPaused(true);
                blocks[j].getTask().setCancelled(true);
                blocks[j].setRetryCount(0);
                long[] fastest = calcSpeeds(blocks);
                int index = (int) fastest[1];
                String str = blocks[index].getTask().getUrl().toString();
                downService.logInfo(index
                        + " 号下载最快，下载数据为："
                        + fastest[0]
                        + "  数据源："
                        + str);
                fastUrls.put("url", str);
            } else {
                long[] fastest = calcSpeeds(blocks);
                int index = (int) fastest[1];
                long size = fastest[0];
                String str = blocks[index].getTask().getUrl().toString();
                downService.logInfo(index
                        + " 号下载最快，下载数据为："
                        + fastest[0]
                        + "  数据源："
                        + str);
                fastUrls.put("url", str);
                if (j == index) {
                    blocks[j].setStartBytes(tempPos);
                } else {
                    String strs = blocks[j].getTask().getUrl().toString();
                    // For example, if the fastest segment averages 100,000 bytes per tick, tem is
                    // 60,000. A segment with 500,000 bytes over 10 ticks averages 50,000 and is
                    // paused when its source differs from the fastest one.
                    int tempStatSize = (int) (temp / seconds);
                    int tem = (int) (size * 0.6);
                    downService.logInfo("size * 0.6 = "
                            + tem
                            + "     "
                            + tempStatSize);
                    if ((tem > tempStatSize && tem > minSpeed)
                            && !str.equals(strs)) {
                        downService.logInfo(j
                                + " 号，下载速度不及格,平均速度小于最快线程的60%，暂停 → 来自每10秒的速度检测");
                        blocks[j].getTask().setPaused(true);
                        blocks[j].getTask().setCancelled(true);
                        // The decrement offsets the increment the restart branch adds, so a pause
                        // for slowness does not count toward the maxSegmentErrors limit.
                        blocks[j].setErrorCount(blocks[j].getErrorCount() - 1);
                        blocks[j].setRetryCount(0);
                    } else if (str.equals(strs)) {
                        downService.logInfo(j
                                + " 号，下载速度不及格,平均速度小于最快线程的60%，但是已经使用了最快的地址，无需暂停 → 来自每10秒的速度检测");
                        blocks[j].setStartBytes(tempPos);
                    } else if (minSpeed > tem) {
                        downService.logInfo(j
                                + " 号，下载速度不及格,平均速度小于最快线程的60%，但是大家下载其实都很慢，算了吧，继续下载");
                        blocks[j].setStartBytes(tempPos);
                    } else {
                        blocks[j].setStartBytes(tempPos);
                    }
                }
            }
        }
    }
    
    /**
     * <b> 校验本地文件与服务端md5值，无服务端md5时仅做简单 apk验证</b>
     */
    private boolean verifyMd5(DownloadInfo appInfo, File localFile) {
        String serverMd5 = (String) md5Map.get(appInfo.getId());// 服务端md5值
        String localFileMd5 = Md5Utils.md5File(localFile.getAbsolutePath());// 本地文件md5值
        appInfo.setFileMd5(localFileMd5);
        appInfo.setServerMd5(serverMd5);
        downService.logInfo(appInfo.getId()
                + ": "
                + "serverMd5 = "
                + serverMd5
                + "\n"
                + "fileMd5 = "
                + localFileMd5);
        if (serverMd5 != null && localFileMd5 != null
                && localFileMd5.toLowerCase().equals(serverMd5)) {
            return true;
        }
        downService.logInfo("该文件：" + localFile.getAbsolutePath() + "\n" + ",无法获取服务端，md5值仅做简单 apk验证");
        if (serverMd5 == null && appInfo.getExtension().equals(".apk")) {
            return verifyApk(localFile);
        }
        return false;
    }
    
    /**
     * <b> 检查文件能否解析为 apk</b>
     */
    private boolean verifyApk(File localFile) {
        try {
            if (downService.getPackageManager()
                    .getPackageArchiveInfo(localFile.getAbsolutePath(),
                            PackageManager.GET_ACTIVITIES) != null) {
                return true;
            }
        } catch (Exception e) {
            downService.recordError(e);
        }
        return false;
    }
    
    /**
     * Returns {largest value, its index}. Ties keep the earlier index, and if no value is above 0
     * the result is {0, 0}, pointing at segment 0.
     */
    private long[] maxIndex(long[] temp) {
        long[] max = { 0, 0 };
        for (int i = 0; i < temp.length; i++) {
            if (max[0] < temp[i]) {
                max[0] = temp[i];
                max[1] = i;
            }
        }
        return max;
    }
    
    /**
     * Each segment's bytes since its task's start position, divided by its tick counter; a segment
     * with a zero counter scores 0.
     */
    private long[] calcSpeeds(DownloadSegment[] blocks) {
        long[] temp = new long[blocks.length];
        for (int i = 0; i < blocks.length; i++) {
            int seconds = blocks[i].getRetryCount();
            long size = blocks[i].getTask().getCurrentPos()
                    - blocks[i].getTask().getStartPos();
            if (seconds != 0) {
                temp[i] = size / seconds;
            }
        }
        return maxIndex(temp);
    }
    
    /**
     * 判断下载地址类型
     */
    private int checkHostType(DownloadInfo info) throws MalformedURLException {
        if (redirectUrl != null
                && currentUrl != null
                && redirectUrl.length() > 0
                && currentUrl.length() > 0) {
            return modeBackup;
        }
        boolean isMirror = false;
        String url = info.getUrl();
        URL dest = new URL(url);
        String host = "http://" + dest.getHost();
        for (String mirror : downService.mirrorHosts) {
            downService.logInfo("host = "
                    + host
                    + "  address = "
                    + mirror);
            if (mirror.equals(host)) {
                isMirror = true;
                break;
            }
        }
        if (isMirror)
            return modeRedirect;
        else
            return modeFirst;
    }
    
    /**
     * Posts id, appid and url to the MD5 service and blocks until it answers. Status 1 stores the
     * returned MD5 and gives true; any other status stores null and gives false. Network or JSON
     * errors are retried up to 5 times, and after that the result is false.
     */
    final boolean checkMd5FromServer(DownloadInfo info, String address) {
        boolean result = true;
        int counter = 0;
        while (counter < 5) {
            try {
                String[] names = { "id", "appid", "url" };
                String[] values = { info.getId(), info.getAppId(), address };
                String json = HttpHelper.getInstance().post("http://md5-service.example/md5.php",
                        names,
                        values);
                downService.logInfo(info.getId()
                        + ": "
                        + "appid → "
                        + info.getAppId()
                        + "   获取服务端md5,结果："
                        + json);
                JSONObject response = new JSONObject(json);
                boolean noError = response.getInt("status") == 1;
                if (noError) {
                    String md5 = response.getJSONObject("data").getString("md5");
                    md5Map.put(info.getId(), md5);
                } else {
                    md5Map.put(info.getId(), null);
                    result = false;
                }
                return result;
            } catch (Exception e) {
                downService.recordError(e);
                counter++;
            }
        }
        result = false;
        return result;
    }
    
}
