/*
 * Turns the activity's shared ad list into list rows: each bind reuses or builds a ViewHolder row,
 * fills it from the AdItem at that position and attaches fresh click listeners. It keeps the same
 * List object GEList passes in, which ResultHandler mutates, so changes appear only after
 * notifyDataSetChanged.
 */
package com.seldato.seven.adlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.seldato.seven.main.GEInstance;

import java.util.List;

class AdListAdapter extends BaseAdapter {
	final GEList owner;
	private List items;

	public AdListAdapter(GEList list, List items) {
		super();
		owner = list;
		this.items = items;
	}

	public AdItem getAdItem(int position) {
		return (AdItem) items.get(position);
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return getAdItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift whenever ResultHandler inserts an offer at index
		// 0.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Every row bind also refreshes the score in the title bar, only when it changed: setText lays
		// the title bar out again, and a bind during layout would then repeat on every frame.
		if (owner.scoreText != null && !owner.scoreText.getText().toString().equals(String.valueOf(owner.scoreManager.getScore()))) {
			owner.scoreText.setText(new StringBuilder().append(owner.scoreManager.getScore()).toString());
		}
		float scoreParam = owner.scoreManager.getScoreParam();
		// A recycled row keeps the ViewHolder stored in its tag when it was built, so only new
		// rows build a view tree.
		if (convertView == null) {
			holder = new ViewHolder(owner, owner);
			convertView = holder.root;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Icons are filled in later by IconLoadThread; until then the platform's default app icon
		// shows as the background.
		if (getAdItem(position).getIconBitmap() == null) {
			holder.icon.setBackgroundDrawable(owner.getResources().getDrawable(
					android.R.drawable.sym_def_app_icon));
			// 复用的行去掉上一个广告的图标
			holder.icon.setImageDrawable(null);
		} else {
			// 图片在IconLoadThread中已经生成
			holder.icon.setImageBitmap(getAdItem(position).getIconBitmap());
		}
		holder.titleView.setText(getAdItem(position).getTitle());
		holder.recommendView.setText(getAdItem(position).getRecommend());
		if (getAdItem(position).isInstalled()) {
			holder.downloadButton.setText("已安装");
		} else {
			if (GEInstance.isOpenIntegralWallScore) {
				// The label is the egg value, then 送, then the reward scoreParam times ratio
				// truncated to int, then the unit; e.g. egg 5, scoreParam 1.5, ratio 100 and unit
				// 金币 give 5送150金币.
				holder.downloadButton.setText(new StringBuilder().append(
						getAdItem(position).getEgg()).append("送")
						.append((int) (scoreParam * getAdItem(position).getRatio()))
						.append(getAdItem(position).getUnit()).toString());
			} else {
				holder.downloadButton.setText("立即下载");
			}
		}
		// Listeners are rebuilt on every bind so that a recycled row acts on its current position,
		// not the one it first showed.
		holder.downloadButton.setOnClickListener(new ButtonClickListener(this,position));
		holder.downloadButton.setFocusable(false);
		holder.content.setFocusable(false);
		holder.content.setOnClickListener(new IconClickListener(this,position));
		return convertView;
	}

}
