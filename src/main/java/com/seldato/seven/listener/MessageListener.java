/*
 * Single-method callback that receives a package name from MessageDispatcher.
 */
package com.seldato.seven.listener;

/**
 * 接收应用激活消息（参数为包名）
 */
public interface MessageListener {
	void onMessage(String packageName);
}
