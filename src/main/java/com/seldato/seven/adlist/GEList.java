/*
 * Activity that shows the recommended-app list, built entirely in code. onCreate builds the title
 * bar, list and progress bar, registers with a new MessageDispatcher, and starts
 * InstalledPackagesTask and RecommendTask. Worker threads never touch views: RecommendTask's parse
 * sends each AdItem as a message, and ResultHandler adds it to adList, starts its icon load, and
 * attaches or refreshes the adapter. Install notices arrive through onMessage, which marks
 * matching items installed and redraws the rows.
 */
package com.seldato.seven.adlist;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldato.seven.listener.ContextLongClickListener;
import com.seldato.seven.listener.MessageDispatcher;
import com.seldato.seven.listener.MessageListener;
import com.seldato.seven.main.GEInstance;
import com.seldato.seven.utils.ImageHelper;
import com.seldato.seven.utils.MobileLogger;
import com.seldato.seven.utils.ScoreManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * theme and title are static and are read only while the layout is built, so changing them later
 * does not affect an open list; each instance's createLayout replaces dispatcher.
 */
public class GEList extends Activity implements MessageListener {

	/*** 广告列表主题 ***/
	public static String theme = "";
	/*** 广告列表标题 ***/
	public static String title;
	/*** 消息分发器 ***/
	public static MessageDispatcher dispatcher;
	/**
	 * Created as the activity is constructed on the main thread, so every message it gets is
	 * handled there; worker threads here change views and adList only through it.
	 */
	private ResultHandler handler = new ResultHandler(this);

	/*** 列表视图 ***/
	ListView listView = null;

	/*** 列表框架 ***/
	List adList = new ArrayList();

	/*** 等待视图 ***/
	ProgressBar progressBar = null;

	/*** 页码 ***/
	int pageIndex = 0;
	/*** 广告是否加载到了 ***/
	boolean isLoaded = false;

	/*** 广告列表适配器 ***/
	AdListAdapter adapter = null;
	/*** 显示第一次加载 ***/
	boolean firstLoad = true;
	/*** 安装应用包 ***/
	List installedPackages = new ArrayList();
	/*** 积分墙计分 ***/
	TextView scoreText;
	/**
	 * Both are set in createLayout and stay null until onCreate runs it; rows and icon loads rely
	 * on imageHelper already being set.
	 */
	ScoreManager scoreManager = null;
	ImageHelper imageHelper = null;

	public GEList() {
	}

	/**
	 * Builds the whole view tree, sets scoreManager and imageHelper, and starts loading; each call
	 * also replaces the static dispatcher and starts both tasks.
	 */
	private RelativeLayout createLayout() {
		imageHelper = ImageHelper.getInstance();
		// 加载分数管理器
		scoreManager = new ScoreManager(this);
		// 广告列表视图
		RelativeLayout layout = new RelativeLayout(this);
		layout.setBackgroundColor(Color.WHITE);
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		{
			// 标题
			RelativeLayout titleLayout = new RelativeLayout(this);
			// Fixed ids let RelativeLayout rules point at views: 90900 is the title bar, 90901 the
			// back button, 90902 the score text, 90903 the list and 90904 the progress bar.
			titleLayout.setId(90900);
			// Any theme other than blue, red or black, including the default empty string, gets
			// the green bar.
			titleLayout.setBackgroundDrawable(theme.equals("blue") ? imageHelper
					.loadDrawable(this, "ge_blue.9.png", null) : theme
					.equals("red") ? imageHelper.loadDrawable(this,
					"ge_red.9.png", null) : theme.equals("black") ? imageHelper
					.loadDrawable(this, "ge_black.9.png", null) : theme
					.equals("green") ? imageHelper.loadDrawable(this,
					"ge_green.9.png", null) : imageHelper.loadDrawable(this,
					"ge_green.9.png", null));
			// The bar height of 69 and the back button's 52 are raw pixels, while margins
			// elsewhere go through dpToPx.
			titleLayout
					.setLayoutParams(new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT, 69));
			layout.addView(titleLayout);
			{
				// 返回按钮
				ImageView button = new ImageView(this);
				Drawable drawable_nor = imageHelper.loadDrawable(this,
						"ge_ret.png", null);
				Drawable drawable_press = imageHelper.loadDrawable(this,
						"ge_ret_pressed.png", null);
				button.setImageDrawable(imageHelper.createStateDrawable(
						drawable_press, drawable_nor));
				button.setId(90901);
				// Padding of 20 on each side of the 52-pixel box leaves a 12 by 12 pixel area for
				// the image.
				button.setPadding(20, 20, 20, 20);
				RelativeLayout.LayoutParams buttonParam = new RelativeLayout.LayoutParams(52, 52);
				buttonParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				button.setLayoutParams(buttonParam);
				titleLayout.addView(button);
				button.setOnClickListener(new FinishClickListener(this));
			}
			{
				// 分隔线
				ImageView icon = new ImageView(this);
				RelativeLayout.LayoutParams iconParam = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				iconParam.addRule(RelativeLayout.RIGHT_OF, 90901);
				iconParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				icon.setLayoutParams(iconParam);
				titleLayout.addView(icon);
				Drawable lineImage = imageHelper.loadDrawable(this,
						"ge_line.png", null);
				icon.setImageDrawable(lineImage);
			}
			{
				// 标题文字
				TextView text = new TextView(this);
				if (title != null) {
					text.setText(title);
				} else {
					text.setText("热门应用推荐");
				}
				text.setTextColor(Color.WHITE);
				text.setTextSize(18);
				RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				textParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				text.setLayoutParams(textParam);
				titleLayout.addView(text);
				text.setOnLongClickListener(new ContextLongClickListener(this));
			}
			{
				// 积分显示
				scoreText = new TextView(this);
				scoreText.setId(90902);
				// Starts from the stored score; AdListAdapter and onMessage refresh it when it
				// changes.
				scoreText.setText(scoreManager.getScore() + "");
				scoreText.setTextColor(Color.WHITE);
				scoreText.setTextSize(14);
				RelativeLayout.LayoutParams scoreParam = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				scoreParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				scoreParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				scoreParam.rightMargin = imageHelper.dpToPx(this, 20);
				scoreText.setLayoutParams(scoreParam);
				titleLayout.addView(scoreText);
			}
			{
				// 金币图标
				ImageView moneyIcon = new ImageView(this);
				Bitmap moneyImage = imageHelper.loadBitmap(this,
						"ge_money.png", null);
				moneyIcon.setImageBitmap(moneyImage);
				// Sized to the bitmap's own pixels; LEFT_OF 90902 keeps the coin just left of the
				// score text, which holds the right edge.
				RelativeLayout.LayoutParams moneyParam = new RelativeLayout.LayoutParams(
						moneyImage.getWidth(), moneyImage.getHeight());
				moneyParam.rightMargin = imageHelper.dpToPx(this, 5);
				moneyParam.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				moneyParam.addRule(RelativeLayout.LEFT_OF, 90902);
				moneyIcon.setLayoutParams(moneyParam);
				titleLayout.addView(moneyIcon);
				// 普通广告不显示积分
				if (!GEInstance.isOpenIntegralWallScore) {
					scoreText.setVisibility(View.GONE);
					moneyIcon.setVisibility(View.GONE);
				}
			}
			{
				// 列表视图
				listView = new ListView(this);
				listView.setId(90903);
				listView.setCacheColorHint(Color.WHITE);
				listView.setDivider(imageHelper.loadDrawable(this, "ge_list_divider.png", null));
				listView.setFadingEdgeLength(imageHelper.dpToPx(this, 15));
				// Keeps both the animation and the scrolling drawing caches.
				listView.setPersistentDrawingCache(ViewGroup.PERSISTENT_ALL_CACHES);
				listView.setVerticalScrollBarEnabled(false);
				RelativeLayout.LayoutParams listParam = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// BELOW 90900 puts the list under the title bar; the progress bar is added later
				// and centered over the same area.
				listParam.addRule(RelativeLayout.BELOW, 90900);
				listView.setLayoutParams(listParam);
				layout.addView(listView);
				listView.setOnItemClickListener(new ItemClickListener(this));
				// 更多按钮
				{
					RelativeLayout listFooter = new RelativeLayout(this);
					listFooter.setBackgroundColor(Color.GRAY);
					listFooter.setPadding(0, 14, 0, 20);
					listFooter.setFocusable(false);
					listFooter
							.setLayoutParams(new ListView.LayoutParams(
									ViewGroup.LayoutParams.FILL_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
					// The footer is added while no adapter is set; before Android 4.4
					// addFooterView throws once an adapter is set, and ResultHandler attaches one
					// only after the first successful load.
					listView.addFooterView(listFooter);
					{
						// The adapter wraps the same adList object that ResultHandler fills, but
						// it stays detached from listView until code 0 first arrives.
						adapter = new AdListAdapter(this, adList);
						RelativeLayout moreButton = new RelativeLayout(this);
						moreButton.setEnabled(false);
						RelativeLayout.LayoutParams moreButtonLayout = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						moreButtonLayout
								.addRule(RelativeLayout.CENTER_HORIZONTAL);
						moreButton.setLayoutParams(moreButtonLayout);
						Drawable moreDrawable_n = imageHelper.loadDrawable(
								this, "ge_more_unpressed.png", null);
						Drawable moreDrawable_p = imageHelper.loadDrawable(
								this, "ge_more_pressed.png", null);
						moreButton
								.setBackgroundDrawable(imageHelper
										.createStateDrawable(moreDrawable_p,
												moreDrawable_n));
						listFooter.addView(moreButton);
						// 更多应用推荐
						Drawable moreDrawable = imageHelper.loadDrawable(this,
								"ge_menu_more.png", null);
						// setCompoundDrawables draws with the drawable's existing bounds, so they
						// are set to its minimum size first; without bounds the icon would not
						// show.
						moreDrawable
								.setBounds(0, 0,
										moreDrawable.getMinimumWidth(),
										moreDrawable.getMinimumHeight());
						TextView moreButtonText = new TextView(this);
						moreButtonText.setPadding(20, 5, 20, 5);
						moreButtonText.setCompoundDrawables(moreDrawable, null,
								null, null);
						moreButtonText.setText("更多应用推荐");
						moreButtonText.setGravity(Gravity.CENTER);
						moreButtonText.setTextSize(20);
						moreButtonText.setTextColor(Color.BLACK);
						RelativeLayout.LayoutParams moreButtonTextLayout = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						moreButtonTextLayout
								.addRule(RelativeLayout.CENTER_IN_PARENT);
						moreButton.addView(moreButtonText, moreButtonTextLayout);
					}
				}
			}
			{
				// 进度条
				progressBar = new ProgressBar(this);
				progressBar.setId(90904);
				RelativeLayout.LayoutParams progressParam = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				progressParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				// Visible from the start; RecommendTask sends 2 and 1 to show and hide it around
				// the fetch.
				layout.addView(progressBar, progressParam);
			}
		}
		// 设置消息监听器
		dispatcher = new MessageDispatcher();
		// The list registers for install notices, then two tasks start; on Android 3.0 and later
		// plain execute() runs tasks one at a time, so installedPackages is complete before
		// RecommendTask's parse checks it.
		dispatcher.addListener(this);
		// 进入第一次加载 安装应用包名表
		new InstalledPackagesTask(this).execute(new Void[0]);
		// 进入第二次加载 获得应用列表
		new RecommendTask(this).execute(new Void[0]);
		// 返回广告列表布局
		return layout;
	}

	/**
	 * Posts a bare code with no payload; callable from any thread, because the handler processes
	 * it on the main thread.
	 */
	void sendWhat(int what) {
		Message m = new Message();
		m.what = what;
		if (handler != null)
			handler.sendMessage(m);
	}

	/**
	 * 发送消息线程
	 * 
	 * @param what
	 * @param o
	 */
	final void sendMessage(int what, Object o) {
		if (handler != null) {
			Message m = handler.obtainMessage();
			m.what = what;
			m.obj = o;
			handler.sendMessage(m);
		}
	}

	/**
	 * 解析广告列表返回的json数据
	 * 
	 * @param content
	 * @return 返回true or false
	 */
	final boolean parseAdList(String content) {
		// Returns true only for status 1 with every entry parsed; a blank body, the text Null, bad
		// JSON, a missing field or any other status is logged and gives false.
		try {
			log("content:" + content);
			if (content == null || content.trim().length() <= 0
					|| content.equals("Null") || content == null) {
				throw new Exception("服务返回的内容为空→ content = " + content);
			}
			JSONObject jsonObject = new JSONObject(content);
			int status = jsonObject.getInt("status");
			log("status:" + status);

			if (status == 1) {
				SharedPreferences sp = getSharedPreferences("spname", MODE_PRIVATE);
				String unit = sp.getString("buttonunit", "金币");
				JSONObject dataObject = new JSONObject(jsonObject
						.getString("data"));
				int length = dataObject.length();
				// data is an object keyed by the strings 1 to n, not an array. With length 3 the
				// keys read are 1, 2 and 3. A missing key throws and the method returns false,
				// though entries already sent stay in the list.
				for (int i = 1; i <= length; i++) {
					JSONObject tempObject = new JSONObject(dataObject
							.getString(String.valueOf(i)));
					// install 1 marks the item installed outright; 0 falls back to the device's
					// own package list.
					int isInstall = tempObject.getInt("install");

					String packageName = tempObject.getString("packagename");
					AdItem entry = new AdItem(
							isInstall,
							tempObject.getInt("appid"),
							tempObject.getString("download"),
							null,
							tempObject.getString("title"),
							tempObject.getString("recommend"),
							tempObject.getString("sendtype"),
							unit,
							tempObject.getInt("egg"),
							packageName,
							tempObject.getString("logo"));
					if (adList == null) {
						throw new Exception("应用列表为空");
					}
					// 判断此设备是否安装过此应用
					if (isInstall == 0) {
						// A true testID preference ignores local installs, so the offer still
						// shows as downloadable.
						if (installedPackages.contains(packageName) && !sp.getBoolean("testID",false)) {
							entry.setInstalled(true);
							sendMessage(3, entry);
						} else {
							// Code 4 inserts at the front and code 3 appends, so offers not yet
							// installed come before installed ones.
							sendMessage(4, entry);
						}
					} else {
						entry.setInstalled(true);
						sendMessage(3, entry);
					}
				}
				return true;
			} else {
				throw new Exception("此设备已安装过此应用");
			}
		} catch (Exception e) {
			e.printStackTrace();
			log("analysisJsonException");
			return false;
		}
	}


	public void log(String text) {
		if (GEInstance.isOpenTest)
			MobileLogger.debug("GEList", text);
	}

	/**
	 * Called through the dispatcher with a package name. Every matching item is marked installed,
	 * the score text is reloaded, and rows are redrawn so that their buttons change label.
	 */
	@Override
	public void onMessage(String packageName) {
		if (adList != null) {
			for (int i = 0; i < adList.size(); i++) {
				if (((AdItem) adList.get(i)).getPackageName().equals(packageName)) {
					((AdItem) adList.get(i)).setInstalled(true);
				}
			}
		}
		if (scoreText != null) {
			scoreText.setText(scoreManager.getScore() + "");
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// 关闭后不再接收消息，使列表可被回收
		dispatcher.removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout layout = createLayout();
		setContentView(layout);

	}

	/**
	 * Back finishes only on the first event of a press and ignores auto-repeats; false is returned
	 * for every key, so no key is marked handled here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				finish();
			}
		}
		return false;
	}
}
