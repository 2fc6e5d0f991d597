/*
 * Pairs an int download id with a package name; neither value can change after construction.
 */
package com.seldato.seven.ad;

/**
 * 下载id与包名
 */
public class AdIdNamePair {
	private int id;
	private String name;

	public AdIdNamePair(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
