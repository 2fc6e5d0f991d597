/*
 * Long-click listener that keeps a Context but does nothing and returns false, so the long-click
 * event is never consumed.
 */
package com.seldato.seven.listener;

import android.content.Context;
import android.view.View;

/**
 * 广告视图的长按监听，不消费长按事件
 */
public class ContextLongClickListener implements View.OnLongClickListener {
	final Context context;

	public ContextLongClickListener(Context context) {
		this.context = context;
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}
}
