/*
 * Builds one list row in code and keeps direct references to the views AdListAdapter fills, so
 * binding a recycled row needs no lookups. root holds content, a horizontal card with the icon and
 * a text column; the column's first line pairs the title with the download button and its second
 * line is the recommendation. A 2 dp white separator sits below content. Sizes in dp and all
 * images go through the owner's imageHelper, which createLayout sets before any row can be built.
 */
package com.seldato.seven.adlist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ViewHolder {
	final GEList owner;
	Button downloadButton;
	ImageView icon;
	LinearLayout content;
	TextView recommendView;
	RelativeLayout root;
	TextView titleView;

	/**
	 * owner supplies imageHelper for dp conversion and image loading; context is used to create
	 * views, and AdListAdapter passes the activity for both.
	 */
	public ViewHolder(GEList list, Context context) {
		this.owner = list;
		root = null;
		content = null;
		// A margin of 5 dp spaces the card from the row edges and the button from the right;
		// padding of 10 dp pads the download button.
		int margin = owner.imageHelper.dpToPx(context, 5);
		int padding = owner.imageHelper.dpToPx(context, 10);
		{
			// 总框架
			root = new RelativeLayout(context);
			// Every row shares these ids; they only need to be unique within one row, where the
			// RelativeLayout rules look them up.
			root.setId(90905);
			root.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			{
				// 应用列表框
				content = new LinearLayout(context);
				content.setId(90906);
				content.setOrientation(LinearLayout.HORIZONTAL);
				Drawable drawable_nor = owner.imageHelper.loadDrawable(context,
						"ge_list_bg_unpressed.9.png", null);
				Drawable drawable_press = owner.imageHelper.loadDrawable(
						context, "ge_list_bg_pressed.9.png", null);
				content.setBackgroundDrawable(owner.imageHelper
						.createStateDrawable(drawable_press, drawable_nor));
				RelativeLayout.LayoutParams contentParam = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// No bottom margin: the separator line below closes the gap between cards.
				contentParam.setMargins(margin, margin, margin, 0);
				root.addView(content, contentParam);
				{
					// 图标
					icon = new ImageView(context);
					icon.setId(90907);
					icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
					icon.setContentDescription("第七传媒");
					// A fixed 48 by 48 dp box, scaled with FIT_CENTER so icons of any size keep
					// their aspect ratio inside it.
					LinearLayout.LayoutParams iconParam = new LinearLayout.LayoutParams(
							owner.imageHelper.dpToPx(context, 48),
							owner.imageHelper.dpToPx(context, 48));
					iconParam.gravity = Gravity.CENTER_VERTICAL;
					// The icon sits 8 dp from the card's left edge, and the text column starts 5
					// dp after it.
					iconParam.leftMargin = owner.imageHelper.dpToPx(context, 8);
					content.addView(icon, iconParam);
					{
						// 内容
						LinearLayout textLayout = new LinearLayout(context);
						textLayout.setOrientation(LinearLayout.VERTICAL);
						LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						textParam.leftMargin = owner.imageHelper.dpToPx(
								context, 5);
						content.addView(textLayout, textParam);
						{
							RelativeLayout relativeLayout = new RelativeLayout(
									context);
							LinearLayout.LayoutParams relativeLayoutParam = new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							relativeLayout.setLayoutParams(relativeLayoutParam);
							textLayout.addView(relativeLayout);
							{
								// 下载按钮
								downloadButton = new Button(context);
								// Id 90908 lets the title's LEFT_OF rule stop the title at the
								// button's left edge.
								downloadButton.setId(90908);
								downloadButton.setPadding(padding, padding,
										padding, padding);
								downloadButton.setTextColor(Color.BLACK);
								downloadButton.setTextSize(15);
								RelativeLayout.LayoutParams downloadButtonParam = new RelativeLayout.LayoutParams(
										ViewGroup.LayoutParams.WRAP_CONTENT,
										ViewGroup.LayoutParams.WRAP_CONTENT);
								downloadButtonParam.rightMargin = margin;
								downloadButtonParam.addRule(
										RelativeLayout.ALIGN_PARENT_RIGHT,
										RelativeLayout.TRUE);
								// The button background switches between the two images by press
								// state; AdListAdapter sets its text on each bind.
								Drawable drawable_n = owner.imageHelper
										.loadDrawable(context, "ge_down.png",
												null);
								Drawable drawable_p = owner.imageHelper
										.loadDrawable(context,
												"ge_down_pressed.png", null);
								downloadButton
										.setBackgroundDrawable(owner.imageHelper
												.createStateDrawable(drawable_p,
														drawable_n));
								relativeLayout.addView(downloadButton,
										downloadButtonParam);
							}
							{
								// 广告标题
								titleView = new TextView(context);
								// Single line, so a long title is cut instead of making the row
								// taller.
								titleView.setSingleLine(true);
								titleView.setTextColor(Color.BLACK);
								titleView.setTextSize(17);
								RelativeLayout.LayoutParams titleViewParam = new RelativeLayout.LayoutParams(
										ViewGroup.LayoutParams.WRAP_CONTENT,
										ViewGroup.LayoutParams.WRAP_CONTENT);
								titleViewParam.addRule(
										RelativeLayout.ALIGN_PARENT_LEFT,
										RelativeLayout.TRUE);
								// LEFT_OF 90908 limits the title's width to the space before the
								// button, so the two never overlap.
								titleViewParam.addRule(
										RelativeLayout.LEFT_OF,
										90908);
								titleViewParam.addRule(
										RelativeLayout.CENTER_VERTICAL,
										RelativeLayout.TRUE);
								relativeLayout.addView(titleView,
										titleViewParam);

							}
						}
						{
							// 广告介绍
							recommendView = new TextView(context);
							// Single line, like the title, so a long recommendation does not wrap.
							recommendView.setSingleLine(true);
							recommendView.setTextColor(Color.BLACK);
							LinearLayout.LayoutParams recommendViewParam = new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							textLayout.addView(recommendView,
									recommendViewParam);
						}
					}
				}
			}
			{
				// 分隔线
				RelativeLayout lineLayout = new RelativeLayout(context);
				// A white 2 dp strip under each card separates the rows; BELOW 90906 places it
				// after the card's content.
				lineLayout.setBackgroundColor(Color.WHITE);
				RelativeLayout.LayoutParams lineLayoutParam = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						owner.imageHelper.dpToPx(context, 2));// 2dip
				lineLayoutParam.addRule(RelativeLayout.BELOW, 90906);
				root.addView(lineLayout, lineLayoutParam);
			}
		}
	}
}
