/*
 * Fetches one promoted app from the ad server in the background and, when asked, shows it in a
 * dialog. A caller configures a task with the chainable openImageLoader and useNormalScreen, then
 * executes it. doInBackground posts to the adcustomone.php endpoint, and analysisInfoJson parses
 * the reply into a second GESingleInfo, downloading its icon and, when enabled, its two
 * screenshots on the worker thread. The listener manager receives that parsed object first.
 * onPostExecute then passes it to showSingleScreen on the UI thread if the load succeeded and the
 * dialog was requested.
 */
package com.seldato.seven.adinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldato.seven.ad.AdConfig;
import com.seldato.seven.listener.ContextLongClickListener;
import com.seldato.seven.main.GEInstance;
import com.seldato.seven.utils.HttpUtils;
import com.seldato.seven.utils.ImageHelper;
import com.seldato.seven.utils.MobileLogger;

import org.json.JSONObject;

public class GESingleInfo extends AsyncTask<Void, Void, Boolean> {
	/**
	 * The separate instance built by analysisInfoJson. This task's own data fields stay empty, and
	 * the dialog reads this object instead.
	 */
	private GESingleInfo loadedInfo;
	private String imageType;
	/**
	 * Package-visible because GESingleButtonClickListener reads it. showSingleScreen casts it to
	 * Activity, so it must be an Activity whenever the dialog is shown.
	 */
	Context context;
	/**
	 * Always this; the chainable configuration methods return it.
	 */
	private GESingleInfo geSysInfo;
	private int softID;
	private String softName;
	private String softIconURL;
	private Bitmap softIcon;
	private String softDownUrl;
	private String softComment;
	/**
	 * Holds two empty slots at first and is replaced by whatever array setSoftImage receives.
	 */
	private String[] softImageUrl;
	private String softVersion;
	private String softSize;
	private int softScore;
	private String softIntroduce;
	private String softPackageName;
	private boolean useNormalScreen;
	private boolean openImageLoader;
	/**
	 * Has a fixed length of two. setSoftImage fills one slot per URL, and analysisInfoJson always
	 * passes exactly two.
	 */
	private Drawable[] softImages;
	/**
	 * Set before the request and cleared only after a successful parse, so a failed load leaves it
	 * set.
	 */
	private boolean isLoadInfoBegin;
	/**
	 * Shared ImageHelper singleton, used for downloads, asset drawables and dp conversion.
	 */
	private ImageHelper imageUtil;

	/**
	 * Every field starts empty, and both image arrays start with two null slots, the count that
	 * getSoftImage and showSingleScreen index.
	 */
	public GESingleInfo(Context context) {
		this.context = context;
		geSysInfo = this;
		this.softID = 0;
		this.softName = null;
		this.softIcon = null;
		this.softIconURL = null;
		this.softDownUrl = null;
		this.softComment = null;
		this.softVersion = null;
		this.softSize = null;
		this.softScore = 0;
		this.softIntroduce = null;
		this.softPackageName = null;
		this.useNormalScreen = false;
		this.openImageLoader = false;
		this.softImageUrl = new String[2];
		for (int i = 0; i < this.softImageUrl.length; i++) {
			this.softImageUrl[i] = null;
		}
		this.softImages = new Drawable[2];
		for (int i = 0; i < this.softImages.length; i++) {
			this.softImages[i] = null;
		}
		this.isLoadInfoBegin = false;
		this.imageUtil = ImageHelper.getInstance();
	}

	private void log(String log) {
		if (GEInstance.isOpenTest)
			MobileLogger.debug("GESingleInfo", log);
	}

	/**
	 * Returns true only when the reply parses, has status 1 and contains every key read below. Any
	 * exception, including a missing key, invalid JSON or a null content reaching content.equals,
	 * is caught and logged, and the method then returns false. The literal text "Null" and blank
	 * text are rejected on purpose.
	 */
	private boolean analysisInfoJson(String content) {
		boolean flag = false;
		try {
			log("content:" + content);
			if (!content.equals("Null") && content.trim().length() > 0
					&& content != null) {
				JSONObject json = new JSONObject(content);
				int status = json.getInt("status");
				log("status:" + status);
				if (status == 1) {
					// Reading data with getString and parsing it again accepts it either as a
					// nested object or as a JSON-encoded string; the entry used is the one under
					// key "1".
					json = new JSONObject(json.getString("data"));
					JSONObject itemObject = new JSONObject(json
							.getString("1"));
					GESingleInfo info = new GESingleInfo(context);
					// Copied before setSoftImage runs, because the new object decides for itself
					// whether to download the screenshots.
					info.openImageLoader(this.openImageLoader);
					info.setSoftID(itemObject.getInt("appid"));
					info.setSoftName(itemObject.getString("title"));
					info.setSoftDownUrl(itemObject.getString("download"));
					info.setSoftComment(itemObject.getString("recommend"));
					info.setSoftVersion(itemObject.getString("versionname"));
					// softsize is read with get and String.valueOf so that numeric and string
					// values both work. For example, 12.5 becomes "12.5", which the dialog later
					// shows as "12.5M".
					info.setSoftSize(String.valueOf(itemObject
							.get("softsize")));
					info.setSoftIntroduce(itemObject.getString("content"));
					info.setSoftPackageName(itemObject.getString("packagename"));
					info.setSoftIconURL(itemObject.getString("logo"));
					// Downloads the icon synchronously. This is acceptable only because the whole
					// parse runs inside doInBackground.
					info.setSoftIcon(info.getSoftIconURL());
					info.setImageType(itemObject.getString("imgtype"));
					JSONObject appImageObject = new JSONObject(itemObject
							.getString("appimage"));
					info.setSoftImage(new String[] {
							appImageObject.getString("img1"),
							appImageObject.getString("img2") });

					this.loadedInfo = info;
					// This runs on the worker thread, before onPostExecute and before any dialog
					// exists.
					GEInstance.listenerManager.onSingleInfoLoaded(this.loadedInfo);
					this.isLoadInfoBegin = false;
					flag = true;
				} else {
					// Any status other than 1 is thrown only to reach the shared catch and log, so
					// flag stays false.
					throw new Exception("此应用已被下载过 status:" + status);
				}
			} else {
				throw new Exception("服务器返回数据为空 content:" + content);
			}
		} catch (Exception e) {
			log("analysisJsonException-" + e.toString());
		}
		return flag;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean r = false;
		// AsyncTask runs this once per execute; the flag also stops a second fetch while one is
		// still marked as running.
		if (!this.isLoadInfoBegin) {
			this.isLoadInfoBegin = true;
			String url = AdConfig.baseUrl + "adcustomone.php?" + AdConfig.queryParams;
			// The form is posted with no extra fields; all parameters come from
			// AdConfig.queryParams in the URL.
			r = this.analysisInfoJson(HttpUtils.postForm(context, url, null, null));
		}
		return r;
	}

	public String getImageType() {
		return imageType;
	}

	public String getSoftComment() {
		return softComment;
	}

	public String getSoftDownUrl() {
		return softDownUrl;
	}

	public int getSoftID() {
		return softID;
	}

	public Bitmap getSoftIcon() {
		Bitmap bitmap = null;
		if (softIcon != null) {
			bitmap = softIcon;

		}
		return bitmap;
	}

	public String getSoftIconURL() {
		return softIconURL;
	}

	/**
	 * Returns the whole array when at least one screenshot loaded, so individual slots may still
	 * be null. When neither loaded, for example because openImageLoader was off, it returns null.
	 */
	public Drawable[] getSoftImage() {
		Drawable[] drawables = null;
		if (softImages[0] != null || softImages[1] != null) {
			drawables = softImages;
		} else {
			log("第七传媒:获取自定义图片失败");
		}
		return drawables;
	}

	public String getSoftIntroduce() {
		return softIntroduce;
	}

	public String getSoftName() {
		return softName;
	}

	public String getSoftPackageName() {
		return softPackageName;
	}

	public int getSoftScore() {
		return softScore;
	}

	public String getSoftSize() {
		return softSize;
	}

	public String getSoftVersion() {
		return softVersion;
	}

	protected void onCancelled() {
		super.onCancelled();
	}

	protected void onPostExecute(Boolean result) {
		// Runs on the UI thread. Exceptions from building the dialog, such as a context that is
		// not an Activity, are printed and not rethrown.
		if (result && this.useNormalScreen) {
			try {
				showSingleScreen(this.loadedInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	/**
	 * Must be set before execute, because analysisInfoJson copies it to the parsed object while
	 * building it.
	 */
	public GESingleInfo openImageLoader(boolean b) {
		this.openImageLoader = b;
		return this.geSysInfo;
	}

	public void setImageType(String imageType) {
		this.imageType = imageType;
	}

	public String setSoftComment(String softComment) {
		this.softComment = softComment;
		return softComment;
	}

	public String setSoftDownUrl(String softDownUrl) {
		this.softDownUrl = softDownUrl;
		return softDownUrl;
	}

	public int setSoftID(int softID) {
		this.softID = softID;
		return softID;
	}

	/**
	 * Downloads the bitmap immediately and returns the URL, not the bitmap. softIconURL is set
	 * separately by setSoftIconURL.
	 */
	public String setSoftIcon(String url) {
		softIcon = imageUtil.loadBitmap(null, null, url);
		return url;
	}

	public void setSoftIconURL(String softIconURL) {
		this.softIconURL = softIconURL;
	}

	/**
	 * Always stores the URLs, but downloads drawables only when openImageLoader is true. Otherwise
	 * softImages stays all null.
	 */
	public String[] setSoftImage(String[] softImageUrl) {
		this.softImageUrl = softImageUrl;
		if (this.openImageLoader) {
			for (int i = 0; i < softImageUrl.length; i++) {
				log(softImageUrl[i]);
                this.softImages[i] = imageUtil.loadDrawable(null, null,softImageUrl[i]);
             }
		}
		return softImageUrl;
	}

	public String setSoftIntroduce(String softIntroduce) {
		this.softIntroduce = softIntroduce;
		return softIntroduce;
	}

	public String setSoftName(String softName) {
		this.softName = softName;
		return softName;
	}

	public String setSoftPackageName(String softPackageName) {
		this.softPackageName = softPackageName;
		return softPackageName;
	}

	public int setSoftScore(int softScore) {
		this.softScore = softScore;
		return softScore;
	}

	public String setSoftSize(String size) {
		softSize = size;
		return size;
	}

	public String setSoftVersion(String softVersion) {
		this.softVersion = softVersion;
		return softVersion;
	}

	/**
	 * Builds the whole dialog in code from sysInfo's data while using this task's context. Its top
	 * area holds the icon, title and size, with a download button on the right; a white scroll
	 * area below holds the comment, introduction and screenshots.
	 */
	public void showSingleScreen(final GESingleInfo sysInfo) {
		Activity activity = (Activity) context;
		AlertDialog dialog;

		Display display = activity.getWindowManager().getDefaultDisplay();
		int dispWidth = display.getWidth();
		int dispHeight = display.getHeight();

		LinearLayout ge_layout = new LinearLayout(context);
		ge_layout.setOrientation(LinearLayout.VERTICAL);
		// The dialog content asks for half the display in each direction, for example 540 by 960
		// pixels on a 1080 by 1920 screen.
		ge_layout.setLayoutParams(new ViewGroup.LayoutParams(
				(int) (dispWidth * 0.5), (int) (dispHeight * 0.5)));

		RelativeLayout title_layout = new RelativeLayout(context);
		title_layout.setBackgroundDrawable(ImageHelper.getInstance()
				.loadDrawable(context, "ge_info_head.9.png", null));
		LayoutParams title_layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		title_layout.setLayoutParams(title_layoutParams);

		Button download = new Button(context);
		// The ids 50502 to 50504 are what the RelativeLayout rules below refer to, so they must
		// stay distinct within title_layout.
		download.setId(50502);
		download.setPadding(5, 5, 5, 5);
		Drawable downdrawable = ImageHelper.getInstance()
				.createStateDrawable(
						ImageHelper.getInstance().loadDrawable(context,
								"ge_info_down_pressed.png", null),
						ImageHelper.getInstance().loadDrawable(context,
								"ge_info_down.png", null));
		download.setBackgroundDrawable(downdrawable);
		download.setText("免费下载");
		download.setTextColor(Color.BLACK);
		download.setTextSize(17);

		RelativeLayout.LayoutParams download_layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		download_layoutParams.rightMargin = imageUtil.dpToPx(context, 5);
		download_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		download_layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

		title_layout.addView(download, download_layoutParams);

		ImageView icon = new ImageView(context);
		icon.setId(50503);
		icon.setContentDescription("第七传媒");
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		RelativeLayout.LayoutParams icon_layoutParams = new RelativeLayout.LayoutParams(
				imageUtil.dpToPx(context, 60), imageUtil.dpToPx(context, 60));
		icon_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		icon_layoutParams.setMargins(5, 10, 0, 10);
		icon_layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

		title_layout.addView(icon, icon_layoutParams);

		TextView item_title = new TextView(context);
		item_title.setId(50504);
		item_title.setText(sysInfo.getSoftName() + " V" + sysInfo.getSoftVersion());
		// A marquee scrolls only on a single-line, horizontally scrolling, focusable view; a
		// repeat limit of -1 keeps it going indefinitely.
		item_title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		item_title.setMarqueeRepeatLimit(-1);
		item_title.setSingleLine(true);
		item_title.setFocusable(true);
		item_title.setFocusableInTouchMode(true);
		item_title.setHorizontallyScrolling(true);
		item_title.setTextSize(20);
		item_title.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams item_title_layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		item_title_layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		// The title sits between the icon on the left and the download button on the right, so
		// long names scroll instead of overlapping them.
		item_title_layoutParams.addRule(RelativeLayout.RIGHT_OF, 50503);
		item_title_layoutParams.addRule(RelativeLayout.LEFT_OF, 50502);
		item_title_layoutParams.setMargins(5, 10, 5, 0);

		title_layout.addView(item_title, item_title_layoutParams);

		LinearLayout size_layout = new LinearLayout(context);
		size_layout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams size_layout_layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		size_layout_layoutParams.addRule(RelativeLayout.BELOW, 50504);
		size_layout_layoutParams.addRule(RelativeLayout.RIGHT_OF, 50503);
		size_layout_layoutParams.setMargins(5, 2, 0, 5);

		title_layout.addView(size_layout, size_layout_layoutParams);

		TextView size_title = new TextView(context);
		size_title.setTextColor(Color.WHITE);
		size_title.setTextSize(15);
		size_title.setText("大小：");
		LinearLayout.LayoutParams size_title_layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		size_title.setLayoutParams(size_title_layoutParams);
		size_layout.addView(size_title);

		TextView size = new TextView(context);
		size.setText(sysInfo.getSoftSize() + "M");
		size.setTextColor(Color.WHITE);
		size.setTextSize(15);
		LinearLayout.LayoutParams size_layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		size.setLayoutParams(size_layoutParams);
		size_layout.addView(size);

		ge_layout.addView(title_layout);

		ScrollView scroll = new ScrollView(context);
		scroll.setBackgroundColor(Color.WHITE);
		scroll.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		ge_layout.addView(scroll);

		LinearLayout linear2 = new LinearLayout(context);
		linear2.setOrientation(LinearLayout.VERTICAL);
		linear2.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		scroll.addView(linear2);

		LinearLayout info_one = new LinearLayout(context);
		info_one.setOrientation(LinearLayout.VERTICAL);
		info_one.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		linear2.addView(info_one);

		TextView info = new TextView(context);
		info.setTextColor(Color.BLACK);
		info.setGravity(Gravity.CENTER);
		info.setText(sysInfo.getSoftComment());
		info.setOnLongClickListener(new ContextLongClickListener(
				context));
		LinearLayout.LayoutParams info_layout = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		info_layout.setMargins(10, 10, 0, 10);
		info_one.addView(info, info_layout);

		LinearLayout linear3 = new LinearLayout(context);
		linear3.setBackgroundColor(Color.GRAY);
		linear3.setOrientation(LinearLayout.VERTICAL);
		linear3.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		linear2.addView(linear3);

		TextView info_title = new TextView(context);
		info_title.setTextSize(17);
		info_title.setTextColor(Color.BLACK);
		info_title.setText("内容简介");
		info_title.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams info_title_layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		info_title_layoutParams.setMargins(0, 5, 0, 5);
		info_title_layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		linear3.addView(info_title, info_title_layoutParams);

		TextView info_text = new TextView(context);
		info_text.setTextColor(Color.BLACK);
		info_text.setText(sysInfo.getSoftIntroduce());
		LinearLayout.LayoutParams info_text_layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		info_text_layoutParams.setMargins(10, 10, 10, 10);
		linear2.addView(info_text, info_text_layoutParams);

		LinearLayout image_layout = new LinearLayout(context);
		image_layout.setBackgroundColor(Color.GRAY);
		image_layout.setOrientation(LinearLayout.VERTICAL);
		image_layout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		linear2.addView(image_layout);

		TextView image_title = new TextView(context);
		image_title.setGravity(Gravity.CENTER);
		image_title.setTextColor(Color.BLACK);
		image_title.setTextSize(17);
		image_title.setText("截图");
		LinearLayout.LayoutParams image_title_layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		image_title_layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		image_title_layoutParams.setMargins(0, 5, 0, 5);
		image_title.setLayoutParams(image_title_layoutParams);
		image_layout.addView(image_title);

		LinearLayout linear5 = new LinearLayout(context);
		linear5.setOrientation(LinearLayout.HORIZONTAL);
		linear5.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		linear2.addView(linear5);

		// Four screenshot views start hidden: two weighted side by side in linear5 and two stacked
		// in linear4. Only one pair is filled later.
		ImageView image_01 = new ImageView(context);

		image_01.setVisibility(View.GONE);
		image_01.setContentDescription("第七传媒");
		LinearLayout.LayoutParams image_01_layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		image_01_layoutParams.setMargins(10, 10, 10, 10);
		linear5.addView(image_01, image_01_layoutParams);

		ImageView image_02 = new ImageView(context);
		image_02.setVisibility(View.GONE);
		image_02.setContentDescription("第七传媒");
		LinearLayout.LayoutParams image_02_layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		image_02_layoutParams.setMargins(0, 10, 10, 10);
		linear5.addView(image_02, image_02_layoutParams);

		LinearLayout linear4 = new LinearLayout(context);
		linear4.setOrientation(LinearLayout.VERTICAL);
		linear4.setGravity(Gravity.CENTER_HORIZONTAL);
		linear4.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		linear2.addView(linear4);
		ImageView image_03 = new ImageView(context);
		image_03.setVisibility(View.GONE);
		image_03.setContentDescription("第七传媒");
		LinearLayout.LayoutParams image_03_layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		image_03_layoutParams.setMargins(10, 10, 10, 0);
		linear4.addView(image_03, image_03_layoutParams);

		ImageView image_04 = new ImageView(context);

		image_04.setVisibility(View.GONE);
		image_04.setContentDescription("第七传媒");
		LinearLayout.LayoutParams image_04_layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		image_04_layoutParams.setMargins(10, 10, 10, 10);
		linear4.addView(image_04, image_04_layoutParams);

		Drawable[] images = sysInfo.getSoftImage();
		Bitmap icon_bitmap = sysInfo.getSoftIcon();
		String image_type = sysInfo.getImageType();
		// type "1" shows the screenshots side by side, type "2" stacks them
		if (!image_type.equals("1")) {
			if (image_type.equals("2")) {
				image_01 = image_03;
				image_02 = image_04;
			} else {
				// Any other image type clears both references, so no screenshot is filled or
				// shown.
				image_01 = null;
				image_02 = null;
			}
		}

		// If only one screenshot exists, it fills both views. For example, with images {d0, null},
		// image_01 takes d0 from the first branch and image_02 takes d0 from the fallback.
		if (images != null && image_01 != null) {
			if (images[0] != null && image_01 != null) {
				image_01.setBackgroundDrawable(images[0]);
			} else if (images[1] != null) {
				image_01.setBackgroundDrawable(images[1]);
			}

			if (images[1] != null && image_02 != null) {
				image_02.setBackgroundDrawable(images[1]);
			} else if (images[0] != null) {
				image_02.setBackgroundDrawable(images[0]);
			}
		}
		// Without a downloaded icon, the bundled AdConfig.downloadIcon resource is used instead.
		if (icon_bitmap == null) {
			icon.setBackgroundDrawable(context.getResources().getDrawable(
					AdConfig.downloadIcon));
		} else {
			icon.setImageBitmap(icon_bitmap);
		}
		// Only the chosen pair becomes visible. The other pair stays GONE, and with no pair chosen
		// all four do.
		if (image_01 != null) {
			image_01.setVisibility(View.VISIBLE);
			image_02.setVisibility(View.VISIBLE);
		}

		dialog = new AlertDialog.Builder(context).create();
		// Zero spacing lets the custom layout reach the dialog's edges.
		dialog.setView(ge_layout, 0, 0, 0, 0);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// The listener gets this task as owner for its context, plus the icon bitmap, which may be
		// null.
		download.setOnClickListener(new GESingleButtonClickListener(this, icon_bitmap, sysInfo));

	}

	/**
	 * Must be true before execute for onPostExecute to open the dialog; it returns this for
	 * chaining.
	 */
	public GESingleInfo useNormalScreen(boolean b) {
		this.useNormalScreen = b;
		return this.geSysInfo;
	}

}
