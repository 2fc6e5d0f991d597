/*
 * Keeps a token in two places: a file `ini.dat` in the app's private files directory and the
 * preference `sharedMayima` in the "spname" preferences. `refreshKey` reconciles the two copies
 * into the `key` field. When both copies are missing, it requests a new token from the server and
 * stores it in both places. `getKey` returns whatever `refreshKey` or the constructor last set.
 */
package com.seldato.seven.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MayiKeyManager {

	private static MayiKeyManager instance = null;

	// 应用私有目录，其他应用不能读写
	private String cachePath = null;
	private String iniFileName = "ini.dat";
	private Context context = null;
	// 密钥
	private String key = null;

	/**
	 * 
	 * @param context 程序上下文
	 * @param key 密钥
	 */
	private MayiKeyManager(Context context, String key) {
		this.context = context;
		this.key = key;
		// Trailing slash so the file name can be appended directly.
		this.cachePath = context.getFilesDir() + "/";
	}

	/**
	 * 获取蚂蚁积分密钥实例 *
	 */
	public static MayiKeyManager getInstance(Context context, String key) {
		// Only the first call's context and key are used. Later arguments are ignored once the
		// instance exists.
		if (instance == null) {
			instance = new MayiKeyManager(context, key);
		}
		return instance;
	}

	/**
	 * 
	 * @方法描述：加载内存中保存的蚂蚁的积分密钥
	 */
	private String loadMemoryKey(Context context) {

		SharedPreferences preferences = context.getSharedPreferences("spname",
				Context.MODE_PRIVATE);
		String mayima = preferences.getString("sharedMayima", "");
		return mayima;
	}

	/**
	 * 
	 * @方法描述：从服务器获取蚂蚁的积分密钥
	 */
	private String requestToken(Context context, String urlAddition,
			String[] headerNames, String[] headerValues) throws JSONException, IOException {

		String makey = null;
		// `headerNames` and `headerValues` are not passed on to the request. A token is returned
		// only when the JSON `status` is 1, and otherwise the result is null.
		String data = HttpUtils.postWithHeaders(context, urlAddition,
				"", "");
		// The log shows only whether data arrived, masked as "***", never its content.
		MobileLogger.debug("GEMayiKeyManager", "\u8682\u8681\u7801\u6570\u636e\uff1a" + (data != null ? "***" : null));
		if (data != null && data.trim().length() > 0) {
			JSONObject jsonObject = new JSONObject(data);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				makey = jsonObject.getString("token");
			}
		}
		return makey;
	}

	/**
	 * 
	 * @方法描述: 保存蚂蚁积分密钥到内存
	 * @param key
	 *            密钥
	 * @param context
	 *            应用程序上下文
	 */
	private void saveMemoryKey(String key, Context context) {

		SharedPreferences preferences = context.getSharedPreferences("spname",
				Context.MODE_PRIVATE);
		preferences.edit().putString("sharedMayima", key).commit();
	}

	/**
	 * 
	 * @方法描述：将蚂蚁积分密钥 写入到手机储存器中
	 */
	private boolean writeKeyFile(String key, String cachePath) {
		boolean bRet = false;
		try {
			File cacheFile = new File(cachePath);
			if (!cacheFile.exists()) {
				cacheFile.mkdirs();
			}
			// The directory is created if needed before the file. `GEFileUtil.writeFile` deletes
			// the file if the write fails.
			cacheFile = new File(cacheFile, iniFileName);
			cacheFile.createNewFile();
			bRet = GEFileUtil.writeFile(cacheFile, key.getBytes());
		} catch (Exception e) {
			MobileLogger.error(this.getClass().getName(), e.toString());
		}
		return bRet;
	}

	/**
	 * 
	 * @方法描述：从文件中读取密钥。
	 */
	private String readKeyFile(String cacheKeyFile) {
		String key = null;
		File file = new File(cacheKeyFile);
		// Returns null when the file is absent, which `refreshKey` treats as no key on disk.
		if (file.isFile() && file.exists()) {
			byte[] data = GEFileUtil.getInstance().readFile(file);
			key = new String(data);
		}
		return key;
	}

	/**
	 * 获取蚂蚁积分刷新密钥
	 */
	public void refreshKey() {
		// 从手机储存器中读取密钥保存在本地文件中
		String sdcardKey = readKeyFile(cachePath + iniFileName);
		// 从内存中读取密钥
		String memoryKey = loadMemoryKey(context);

		// 确保文件合法,确保内存合法
		if (sdcardKey == null || (sdcardKey.trim()).equals(""))
			sdcardKey = null;
		if (memoryKey == null || (memoryKey.trim()).equals(""))
			memoryKey = null;
		MobileLogger.debug("GEMayiKeyManager", "sdcardKey = " + (sdcardKey != null ? "***" : null)
				+ " memoryKey = " + (memoryKey != null ? "***" : null));
		// Blank values were normalized to null above. So both sources empty means no token
		// anywhere, and a server request is the only way to obtain one.
		if ((sdcardKey == null) && (memoryKey == null)) {
			try {
				String resultKey = requestToken(context,
						"http://api.example/v4/token.php", null, null);
				if (resultKey != null) {
					saveMemoryKey(resultKey, context);
					writeKeyFile(resultKey, cachePath);
					setKey(resultKey);
				}
			} catch (Exception e) {
				MobileLogger.error(this.getClass().getName(), e.toString());
			}

		} else {
			// 若文件有密钥、内存无密钥时，更新文件密钥值到内存中
			if ((sdcardKey != null) && (memoryKey == null)) {
				saveMemoryKey(sdcardKey, context);
				setKey(sdcardKey);

			} else if ((sdcardKey == null) && (memoryKey != null)) {
				// 若文件无密钥、内存有密钥时，更新内存密钥值到文件中
				writeKeyFile(memoryKey, cachePath);
				setKey(memoryKey);

			} else if ((sdcardKey != null) && (memoryKey != null)
					&& (!memoryKey.equals(sdcardKey))) {
				// 若文件与内存中密钥值不一致时，更新内存密钥值到文件中
				writeKeyFile(memoryKey, cachePath);
				// When the two copies differ, the preference value wins and overwrites the file.
				setKey(memoryKey);
			} else if ((sdcardKey != null) && (memoryKey != null)
					&& (memoryKey.equals(sdcardKey))) {
				// 若文件与内存中密钥一致时，更新到密钥成员变量中
				setKey(memoryKey);
			}
		}
	}

	/**
	 * 
	 * @方法描述：get and set 方法
	 */
	public String getKey() {
		return key;
	}

	/**
	 * 
	 * @方法描述：get and set 方法
	 */
	public void setKey(String key) {
		this.key = key;
	}
}
