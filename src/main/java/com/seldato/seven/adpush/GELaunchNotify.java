/*
 * Shows a pushed app advertisement as a floating dialog. onCreate puts a spinner on the window,
 * copies the app details from the launching intent's extras into fields, loads up to two
 * screenshot drawables, then calls showAdDialog. When GEInstance.isOpenList is set, it hands off
 * to GEInstance's list ad loading instead and builds no dialog. showAdDialog builds the whole view
 * tree in code: a header with icon, name, size and download button, then a white scroll area with
 * the recommendation, the introduction and screenshots laid out side by side or stacked according
 * to imageType. The download listener reads the package-visible fields, and onDestroy dismisses
 * the dialog.
 */
package com.seldato.seven.adpush;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils.TruncateAt;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldato.seven.ad.AdConfig;
import com.seldato.seven.listener.ContextLongClickListener;
import com.seldato.seven.main.GEInstance;
import com.seldato.seven.utils.ImageHelper;

/**
 * 这里定义消息的界面,此界面可以通过点击 消息通知栏进行访问
 */
public class GELaunchNotify extends Activity {
	/* 安装包的各种信息 */
	private String iconUrl, softVersion, softSize, softIntroduce, imageType;
	/**
	 * These fields are package-visible because DownloadClickListener reads them when the download
	 * button is tapped. They stay null when onCreate takes the list branch.
	 */
	String softName, softComment, softUrl, packageName;
	/**
	 * Read with getIntExtra, so it defaults to 0 when the extra is absent. PushTask uses the same
	 * value as the notification id.
	 */
	int softId;
	/* 安装包的截图地址 */
	private String imageUrls[] = new String[2];
	/* 图片的Drawable */
	private Drawable[] images = new Drawable[2];
	/**
	 * Set only by showAdDialog, so it is still null after the list branch in onCreate.
	 */
	private AlertDialog dialog = null;
	/* 图片帮助类 */
	private ImageHelper utils = ImageHelper.getInstance();

	/**
	 * Only delegates to the platform. It runs only if the activity is declared to handle the
	 * change; otherwise Android recreates the activity and onCreate builds a fresh dialog.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*
		 * 设置窗口标题为空
		 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The spinner is the activity's own content and stays behind the dialog. In the list
		// branch it is all this screen shows.
		setContentView(new ProgressBar(this));
		// With the flag set, no extras are read, so every field keeps its default and showAdDialog
		// is never called.
		if (!GEInstance.isOpenList) {
			Intent intent = getIntent();
			// The extra keys must match those PushTask writes; softComm carries the recommendation
			// text.
			Bundle bundle = intent.getExtras();
			iconUrl = bundle.getString("iconUrl");
			softName = bundle.getString("softName");
			softComment = bundle.getString("softComm");
			softUrl = bundle.getString("softUrl");
			packageName = bundle.getString("packageName");
			softId = intent.getIntExtra("softID", 0);
			softVersion = bundle.getString("softVersion");
			softSize = bundle.getString("softSize");
			softIntroduce = bundle.getString("softIntroduce");
			imageType = bundle.getString("imageType");
			imageUrls[0] = bundle.getString("softImageUrl1");
			imageUrls[1] = bundle.getString("softImageUrl2");

			// Screenshots are fetched here, before the dialog is built, with indexes kept aligned:
			// slot 0 comes from softImageUrl1 and slot 1 from softImageUrl2. A slot holds null
			// whenever loadDrawable returns null.
			for (int i = 0; i < imageUrls.length; i++) {
				images[i] = utils
						.loadDrawable(null, null, imageUrls[i]);
			}
			/**
			 * 显示广告界面,此界面通过Dialog进行显示，是一个浮框形式
			 */
			showAdDialog();
		} else {
			GEInstance.getInstance().loadListAd();
		}
	}

	/**
	 * Must run after the fields and the images array are filled, because it copies them into the
	 * views it creates.
	 */
	public void showAdDialog() {
		/**
		 * Display可以获取到当前手机的分辨率的宽与高的的大小
		 */
		Display display = getWindowManager()
				.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		/**
		 * 这里用代码对整个消息的广告布局进行编码
		 */

		LinearLayout linear = new LinearLayout(this);
		linear.setOrientation(LinearLayout.VERTICAL);
		// 设置布局的参数
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (width * 0.5),
				(int) (height * 0.5));
		// The content box is half the display in each dimension. A 720 by 1280 pixel display gives
		// 360 by 640, and the int casts drop any fraction.
		linear.setLayoutParams(params);
		/**
		 * RelativeLayout是通过相对于父组件布局之后排列的一个容器
		 */
		RelativeLayout relativeLayout = new RelativeLayout(this);
		/**
		 * Drawable是可绘制的图形的抽象概念,不能直接对它进行操作，而，只能是通过
		 * DrawableContainer,StateListDrawable,BitmapDrawable,ColorDrawable等子类才能
		 * 操作对应的功能
		 */
		Drawable backgroundDrawable = ImageHelper.getInstance().loadDrawable(
				this, "ge_info_head.9.png", null);
		relativeLayout.setBackgroundDrawable(backgroundDrawable);
		/**
		 * LinearLayout容器是个线性布局的容器，有垂直线性布局与水平线性布局
		 */
		LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		relativeLayout.setLayoutParams(relativeLayoutParams);

		Button downloadButton = new Button(this);
		// Ids 50502 to 50504 let the RelativeLayout rules below refer to the button, the icon and
		// the name text, so they must stay distinct within this header.
		downloadButton.setId(50502);
		downloadButton.setPadding(5, 5, 5, 5);
		Drawable downloadPressed = ImageHelper.getInstance().loadDrawable(this,
				"ge_info_down_pressed.png", null);
		Drawable downloadNormal = ImageHelper.getInstance().loadDrawable(this,
				"ge_info_down.png", null);
		StateListDrawable buttonDrawable = ImageHelper.getInstance()
				.createStateDrawable(downloadPressed, downloadNormal);
		downloadButton.setBackgroundDrawable(buttonDrawable);
		downloadButton.setText("免费下载");
		downloadButton.setTextColor(Color.BLACK);
		downloadButton.setTextSize(17);
		/**
		 * RelativeLayout.LayoutParams
		 * 是相对于其他组件进行布局参数，这里的
		 * WRAP_CONTENT：such as the child is as small as it can, but still large
		 * enough to contain its contents. FILL_PARENT: the child to be as big as
		 * the parent.
		 */
		LayoutParams downloadButtonParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Only this margin is converted from dp; the setMargins calls in this layout pass raw
		// pixels.
		downloadButtonParams.rightMargin = utils.dpToPx(this, 5);
		downloadButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		downloadButtonParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		relativeLayout.addView(downloadButton, downloadButtonParams);

		ImageView icon = new ImageView(this);
		icon.setId(50503);
		icon.setContentDescription("示例公司");
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LayoutParams iconParams = new LayoutParams(
				utils.dpToPx(this, 60), utils.dpToPx(this, 60));
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		iconParams.setMargins(5, 10, 0, 10);
		iconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		relativeLayout.addView(icon, iconParams);

		TextView nametextView = new TextView(this);
		nametextView.setId(50504);
		nametextView.setText(softName + " V" + softVersion);
		/**
		 * 跑马灯效果：单行显示、获取焦点，并无限循环滚动
		 */
		nametextView.setEllipsize(TruncateAt.MARQUEE);
		// A repeat limit of -1 repeats the marquee without end. A marquee only scrolls while its
		// view is focused or selected, which is why the focus settings follow.
		nametextView.setMarqueeRepeatLimit(-1);
		nametextView.setSingleLine(true);
		nametextView.setFocusable(true);
		nametextView.setFocusableInTouchMode(true);
		nametextView.setHorizontallyScrolling(true);
		nametextView.setTextSize(20);
		nametextView.setTextColor(Color.WHITE);
		LayoutParams nametextViewParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		/**
		 * 相对于父控件顶部对齐，位于图标右侧、下载按钮左侧
		 */
		nametextViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// The FILL_PARENT width is bounded by RIGHT_OF the icon and LEFT_OF the button, so a long
		// name scrolls between them instead of overlapping either.
		nametextViewParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
		nametextViewParams.addRule(RelativeLayout.LEFT_OF,
				downloadButton.getId());
		nametextViewParams.setMargins(5, 10, 5, 0);
		relativeLayout.addView(nametextView, nametextViewParams);

		LinearLayout sizeLayout = new LinearLayout(this);
		sizeLayout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams sizeLayoutParams = new LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The size row sits under the name and right of the icon, and shows the label followed by
		// softSize with M appended, so 12.5 becomes 12.5M.
		sizeLayoutParams.addRule(RelativeLayout.BELOW, nametextView.getId());
		sizeLayoutParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
		sizeLayoutParams.setMargins(5, 2, 0, 5);
		relativeLayout.addView(sizeLayout, sizeLayoutParams);

		TextView sizeTypeText = new TextView(this);
		sizeTypeText.setTextColor(Color.WHITE);
		sizeTypeText.setTextSize(15);
		sizeTypeText.setText("大小：");
		sizeTypeText.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		sizeLayout.addView(sizeTypeText);

		TextView sizeText = new TextView(this);
		sizeText.setText(softSize + "M");
		sizeText.setTextColor(Color.WHITE);
		sizeText.setTextSize(15);
		sizeText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		sizeLayout.addView(sizeText);

		linear.addView(relativeLayout);

		// Everything below the header lives in this scroll view. A ScrollView takes a single
		// child, so every section goes into the one vertical layout added next.
		ScrollView scrollView = new ScrollView(this);
		scrollView.setBackgroundColor(Color.WHITE);
		scrollView.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		linear.addView(scrollView);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		scrollView.addView(layout);

		LinearLayout recommendLayout = new LinearLayout(this);
		recommendLayout.setOrientation(LinearLayout.VERTICAL);
		recommendLayout.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		layout.addView(recommendLayout);

		TextView recommendTextView = new TextView(this);
		recommendTextView.setTextColor(Color.BLACK);
		recommendTextView.setGravity(Gravity.CENTER);
		recommendTextView.setText(softComment);
		recommendTextView.setOnLongClickListener(new ContextLongClickListener(
				this));
		LinearLayout.LayoutParams recommendTextViewParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		recommendTextViewParams.setMargins(10, 10, 0, 10);
		recommendLayout.addView(recommendTextView, recommendTextViewParams);

		LinearLayout briefLayout = new LinearLayout(this);
		briefLayout.setBackgroundColor(Color.GRAY);
		briefLayout.setOrientation(LinearLayout.VERTICAL);
		briefLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		layout.addView(briefLayout);

		TextView briefTextView = new TextView(this);
		briefTextView.setTextSize(17);
		briefTextView.setTextColor(Color.BLACK);
		briefTextView.setText("内容简介");
		briefTextView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams briefTextViewParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		briefTextViewParams.setMargins(0, 5, 0, 5);
		briefTextViewParams.gravity = Gravity.CENTER_HORIZONTAL;
		briefLayout.addView(briefTextView, briefTextViewParams);

		TextView briefContextTextView = new TextView(this);
		briefContextTextView.setTextColor(Color.BLACK);
		briefContextTextView.setText(softIntroduce);
		LinearLayout.LayoutParams briefContextTextViewParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		briefContextTextViewParams.setMargins(10, 10, 10, 10);
		layout.addView(briefContextTextView, briefContextTextViewParams);

		LinearLayout headLayout = new LinearLayout(this);
		headLayout.setBackgroundColor(Color.GRAY);
		headLayout.setOrientation(LinearLayout.VERTICAL);
		headLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		layout.addView(headLayout);

		TextView headTextView = new TextView(this);
		headTextView.setGravity(Gravity.CENTER);
		headTextView.setTextColor(Color.BLACK);
		headTextView.setTextSize(17);
		headTextView.setText("截图");
		LinearLayout.LayoutParams headTextViewParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		headTextViewParams.gravity = Gravity.CENTER_HORIZONTAL;
		headTextViewParams.setMargins(0, 5, 0, 5);
		headTextView.setLayoutParams(headTextViewParams);
		headLayout.addView(headTextView);

		// Two screenshot containers are built, a horizontal row and a vertical column, each
		// holding two views that start out GONE. At most one pair is later picked and shown.
		LinearLayout horizontalLayout = new LinearLayout(this);
		horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
		horizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		layout.addView(horizontalLayout);

		ImageView horizontalImageView1 = new ImageView(this);
		horizontalImageView1.setVisibility(View.GONE);
		horizontalImageView1.setContentDescription("示例公司");
		LinearLayout.LayoutParams horizontalImageView1Params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		// A weight of 1 on each row image splits the row width equally between the two.
		horizontalImageView1Params.setMargins(10, 10, 10, 10);
		horizontalLayout.addView(horizontalImageView1,
				horizontalImageView1Params);

		ImageView horizontalImageView2 = new ImageView(this);
		horizontalImageView2.setVisibility(View.GONE);
		horizontalImageView2.setContentDescription("示例公司");
		LinearLayout.LayoutParams horizontalImageView2Params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		horizontalImageView2Params.setMargins(0, 10, 10, 10);
		horizontalLayout.addView(horizontalImageView2,
				horizontalImageView2Params);

		LinearLayout verticalLayout = new LinearLayout(this);
		verticalLayout.setOrientation(LinearLayout.VERTICAL);
		verticalLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		verticalLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		layout.addView(verticalLayout);

		ImageView verticalImageView1 = new ImageView(this);
		verticalImageView1.setVisibility(View.GONE);
		verticalImageView1.setContentDescription("示例公司");
		LinearLayout.LayoutParams verticalImageView1Params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		verticalImageView1Params.setMargins(10, 10, 10, 0);
		verticalLayout.addView(verticalImageView1, verticalImageView1Params);

		ImageView verticalImageView2 = new ImageView(this);
		verticalImageView2.setVisibility(View.GONE);
		verticalImageView2.setContentDescription("示例公司");
		LinearLayout.LayoutParams verticalImageView2Params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		verticalImageView2Params.setMargins(10, 10, 10, 10);
		verticalLayout.addView(verticalImageView2, verticalImageView2Params);

		// 图片下载
		Bitmap bitmap = ImageHelper.getInstance().loadBitmap(null,
				null, iconUrl);

		// 根据图片类型选择横排或竖排的截图控件
		if (!imageType.equals("1")) {
			// imageType "1" keeps the row views. "2" moves the column views into the horizontal
			// variables. Any other value, such as "3", nulls both, so every screenshot view stays
			// GONE.
			if (imageType.equals("2")) {
				horizontalImageView2 = verticalImageView2;
				horizontalImageView1 = verticalImageView1;
			} else {
				horizontalImageView2 = null;
				horizontalImageView1 = null;
			}
		}

		// 其他图片类型不显示截图
		if (images != null && null != horizontalImageView1) {
			// Each view falls back to the other screenshot when its own is missing. With images
			// {null, D}, view 1 takes D through the else branch and view 2 takes D as well, so one
			// screenshot appears twice. With both null, neither view gets a background.
			if (null != images[0] && null != horizontalImageView1) {
				horizontalImageView1
						.setBackgroundDrawable(images[0]);
			} else if (null != images[1]) {
				horizontalImageView1
						.setBackgroundDrawable(images[1]);
			}
			if (null != images[1] && null != horizontalImageView2) {
				horizontalImageView2
						.setBackgroundDrawable(images[1]);
			} else if (null != images[0]) {
				horizontalImageView2
						.setBackgroundDrawable(images[0]);
			}
		}

		// Without an icon bitmap, the configured download icon is used as a background. The same
		// possibly null bitmap is still passed to the download listener.
		if (null == bitmap) {
			icon.setBackgroundDrawable(getResources().getDrawable(
					AdConfig.downloadIcon));
		} else {
			icon.setImageBitmap(bitmap);
		}

		// Both chosen views are shown together, even if neither received a screenshot. Checking
		// view 1 covers view 2 because the branch above sets or clears them together.
		if (null != horizontalImageView1) {
			horizontalImageView1.setVisibility(View.VISIBLE);
			horizontalImageView2.setVisibility(View.VISIBLE);
		}

		// The activity is passed both as the screen whose fields the listener reads and as its
		// Context.
		downloadButton.setOnClickListener(new DownloadClickListener(
				GELaunchNotify.this, GELaunchNotify.this, bitmap));
		Builder builder = new Builder(this);
		dialog = builder.create();
		// Zero spacing lets the built layout fill the dialog frame.
		// setCanceledOnTouchOutside(false) ignores taps outside the dialog, while its cancelable
		// setting is left at the default.
		dialog.setView(linear, 0, 0, 0, 0);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// 界面销毁时关闭浮框，避免窗口泄漏
		if (dialog != null) {
			// Dismissing before super.onDestroy removes the dialog window while the activity that
			// owns it still exists.
			dialog.dismiss();
		}
		super.onDestroy();
	}

}
