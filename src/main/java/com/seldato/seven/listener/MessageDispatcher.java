/*
 * Keeps listeners in a plain list and calls each one in order with the package name. A listener
 * added twice is called twice, and remove drops only its first occurrence.
 */
package com.seldato.seven.listener;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息分发器，把应用激活消息发给每个监听者
 */
public class MessageDispatcher {
	private List listeners = new ArrayList();

	public void addListener(MessageListener listener) {
		listeners.add(listener);
	}

	public void removeListener(MessageListener listener) {
		listeners.remove(listener);
	}

	public void dispatch(String packageName) {
		for (int i = 0; i < listeners.size(); i++) {
			((MessageListener) listeners.get(i)).onMessage(packageName);
		}
	}
}
