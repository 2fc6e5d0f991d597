/*
 * Mutable record of one download task: source and redirect address, names, save directory, package
 * name, progress counters, state and error codes, and md5 values from the file and from the
 * server. Several methods are aliases for the same field: setSuffix and setExtension, setSaveDir
 * and setDirectory, and setAdId and setPackageName. Equality and hashing use only id.
 */
package com.lanlaria.model;

import java.io.File;

/**
 * 下载元素：一个下载任务的信息。Tasks with the same id are the same task (DownService.checkStatus);
 * the url is not compared because DownloadTask replaces it with the redirected address.
 */
public class DownloadInfo {

	private String id = null;
	private String url = null;
	/** 显示名称 */
	private String name = "";
	/** 保存的文件名 */
	private String fileName = "";
	private String fullName = null;
	private String extension = null;
	private String directory = null;
	private String packageName = null;
	private String redirectUrl = null;
	private String hostName = null;
	private Object tag = null;
	private File file = null;
	private long totalSize = 0;
	private long downloaded = 0;
	private int speed = 0;
	/** 1: 下载完成 */
	private int state = 0;
	/** 错误类型 (1: 404, 2: md5验证失败, 4: 后缀不匹配) */
	private int status = 0;
	private int flags = 0;
	private String fileMd5 = null;
	private String serverMd5 = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDownloadId() {
		return getId();
	}

	public void setDownloadId(String id) {
		setId(id);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * getTitle and getName both read the display name, never fileName.
	 */
	public String getTitle() {
		return name;
	}

	public String getName() {
		return getTitle();
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setSuffix(String suffix) {
		setExtension(suffix);
	}

	/**
	 * Reads the value stored through setDirectory or setSaveDir.
	 */
	public String getDirPath() {
		return directory;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
	}

	public void setSaveDir(String dir) {
		setDirectory(dir);
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * 广告应用的包名
	 */
	public void setAdId(String adId) {
		setPackageName(adId);
	}

	public String getAppId() {
		return getPackageName();
	}

	public String getRedirect() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public void setDownloaded(long downloaded) {
		this.downloaded = downloaded;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Returns the field written by setStatus; there is no getter named getStatus.
	 */
	public int getErrorType() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getFlags() {
		return flags;
	}

	public void setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
	}

	public void setServerMd5(String serverMd5) {
		this.serverMd5 = serverMd5;
	}

	@Override
	public boolean equals(Object o) {
		// A null id makes the result false for any argument, including this object itself. Two
		// infos with the same id are equal even if their url, name or file differ.
		return o instanceof DownloadInfo && id != null
				&& id.equals(((DownloadInfo) o).id);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: equal ids give equal hashes, and every info with a null id
		// hashes to 0.
		return id == null ? 0 : id.hashCode();
	}
}
