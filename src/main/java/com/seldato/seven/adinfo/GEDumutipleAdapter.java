/*
 * Supplies a list view with one row per promoted app, taken from a raw list of GEDumutipleInfo
 * objects. getView builds each row in code: a 48 dp icon beside a single-line name and comment,
 * placed on a card whose background follows its pressed state. Sizes and drawables come from the
 * owner's imageUtil helper. Tapping a card passes that row's entry to GEDumutipleRowClickListener,
 * which reads this adapter's context to start a UrlCheckTask.
 */
package com.seldato.seven.adinfo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class GEDumutipleAdapter extends BaseAdapter {
	final GEDumutipleInfo owner;
	/**
	 * Package-visible because GEDumutipleRowClickListener reads it to start its task.
	 */
	Context context = null;
	/**
	 * Each element is cast to GEDumutipleInfo in getView, so any other element type fails there
	 * with a ClassCastException.
	 */
	private List items = null;

	public GEDumutipleAdapter(GEDumutipleInfo owner, Context context, List list) {
		this.owner = owner;
		this.context = context;
		this.items = list;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is also the id, so ids move whenever entries are added or removed ahead of
		// a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GEDumutipleInfo info = (GEDumutipleInfo) this.items.get(position);

		// Sizes are given in dp and converted to pixels on every call. For example, the card gets
		// 7 dp of margin on each side and the text column starts 5 dp in.
		int padding = this.owner.imageUtil.dpToPx(context, 7);
		int space = this.owner.imageUtil.dpToPx(context, 5);
		int ico = this.owner.imageUtil.dpToPx(context, 48);

		RelativeLayout item = new RelativeLayout(context);
		// The root goes straight to the list, so it needs AbsListView.LayoutParams rather than a
		// generic ViewGroup one.
		AbsListView.LayoutParams item_layout = new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		item.setLayoutParams(item_layout);

		LinearLayout linear = new LinearLayout(context);
		linear.setOrientation(LinearLayout.HORIZONTAL);
		Drawable bg0 = this.owner.imageUtil.loadDrawable(context, "ge_list_bg_unpressed.9.png",
                null);
		Drawable bg1 = this.owner.imageUtil.loadDrawable(context, "ge_list_bg_pressed.9.png",
                null);
		Drawable drawable = this.owner.imageUtil.createStateDrawable(bg1,bg0);
		linear.setBackgroundDrawable(drawable);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams2.setMargins(padding, padding, padding, padding);
		linear.setLayoutParams(layoutParams2);

		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setContentDescription("第七传媒");
		// The bitmap is set as the background, not as image content, so FIT_CENTER does not apply
		// and the icon stretches to fill the 48 dp square.
		image.setBackgroundDrawable(new BitmapDrawable(info.getSoftIcon()));
		LinearLayout.LayoutParams image_layout = new LinearLayout.LayoutParams(
				ico, ico);
		image_layout.leftMargin = this.owner.imageUtil.dpToPx(context, 8);
		image_layout.gravity = Gravity.CENTER_VERTICAL;
		linear.addView(image, image_layout);

		LinearLayout linear2 = new LinearLayout(context);
		linear2.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams linear2_layout = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linear2_layout.setMargins(space, space, 0, 0);
		linear.addView(linear2, linear2_layout);

		TextView name_text = new TextView(context);
		name_text.setSingleLine(true);
		name_text.setText(info.getSoftName());
		name_text.setTextSize(17);
		name_text.setTextColor(Color.BLACK);
		LinearLayout.LayoutParams name_text_layout = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		name_text.setLayoutParams(name_text_layout);
		linear2.addView(name_text);

		TextView comment_text = new TextView(context);
		comment_text.setText(info.getSoftComment());
		comment_text.setTextColor(Color.BLACK);
		comment_text.setSingleLine(true);
		comment_text.setPadding(0, this.owner.imageUtil.dpToPx(context, 2), 0, 0);
		LinearLayout.LayoutParams comment_text_layout = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		comment_text.setLayoutParams(comment_text_layout);
		linear2.addView(comment_text);

		item.addView(linear);

		linear.setFocusable(false);
		// Setting a click listener makes the card clickable. Taps on it run the row listener for
		// this entry instead of reaching the list's own item click.
		linear.setOnClickListener(new GEDumutipleRowClickListener(this, info));

		return item;
	}
}
