/*
 * Keeps an offer-wall points balance in SharedPreferences under "score". The balance is mirrored
 * as text in a gescore.mobile7 file under AdConfig.systemDataDir. The constructor derives the
 * directory from the package name and creates the file, containing "0", when it is missing.
 * getScore trusts the preference unless it is zero or AdConfig.counter; in that case it reads the
 * file copy and keeps the larger value. addScore writes both copies, and setScore writes the
 * preference and resets the file. The same preferences also hold a score multiplier and the unit
 * label.
 */
package com.seldato.seven.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.seldato.seven.ad.AdConfig;
import com.seldato.seven.main.GEInstance;

import java.io.File;
import java.io.IOException;

/**
 * 积分管理类
 */
public class ScoreManager {
    private Context context;
    private String scoreDir;
    
    public ScoreManager(Context context){
    	this.context = context;
    	
    	// For package a.b.c the directory is systemDataDir/b.c. With no dot, indexOf returns -1,
    	// so the whole name is kept.
    	scoreDir = AdConfig.systemDataDir+"/"+this.context.getPackageName().toString()
				.substring(this.context.getPackageName().toString().indexOf(".")+1, this.context.getPackageName().length());
    	
    	//score init
    	initScoreFile();
    }
    
    /**
     * Description:初始化积分文件
     */
    private void initScoreFile(){
    	SharedPreferences sp = context.getSharedPreferences("spname", Context.MODE_PRIVATE);
		int score = sp.getInt("score", AdConfig.counter);
		File scoreD = new File(this.scoreDir);
		File scoreF = new File(scoreD.getAbsoluteFile() + "/gescore.mobile7");
		try {
			// The preference is reset to AdConfig.counter only when the file is newly created. An
			// existing file leaves the stored score untouched.
			if (!scoreD.exists()) {
				scoreD.mkdirs();
				scoreF.createNewFile();
				score = AdConfig.counter;
				sp.edit().putInt("score", score).commit();
				
				String number = "0";
				byte[] bNumber = number.getBytes();
				GEFileUtil.writeFileByNewContent(bNumber, scoreF);
			}else {
				if (!scoreF.exists()) {
					scoreF.createNewFile();
					score = AdConfig.counter;
					sp.edit().putInt("score", score).commit();
					
					String number = "0";
					byte[] bNumber = number.getBytes();
					GEFileUtil.writeFileByNewContent(bNumber, scoreF);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
	/**
	 * 增加积分
	 */
	public void addScore(int amount) {
		SharedPreferences sp = this.context.getSharedPreferences("spname", Context.MODE_PRIVATE);
		SharedPreferences.Editor eu = sp.edit();
		int curScore = getScore();
		// With both flags off the method returns without writing. getScore has already run by then
		// and may have refreshed the stored preference.
		if (!GEInstance.isOpenIntegralWallScore && !GEInstance.isIntegraWallOrNormalGE) {
			return;
        }
		// Negative results are clamped: a score of 30 with amount -50 stores 0 in both copies.
		if (curScore + amount >= 0) {
			eu.putInt("score", curScore + amount).commit();
			// the point is saved both in sharedPref and sd card. when reading
			// the score, if it's 0 or the default, it is read from sdcard
			File scoreF = new File(this.scoreDir + "/gescore.mobile7");
			byte[] bnumber = String.valueOf(curScore + amount).getBytes();
			GEFileUtil.writeFileByNewContent(bnumber, scoreF);
		} else {
			eu.putInt("score", 0).commit();
			// the point is saved both in sharedPref and sd card. when reading
			// the score, if it's 0 or the default, it is read from sdcard
			File scoreF = new File(this.scoreDir + "/gescore.mobile7");
			byte[] bnumber = String.valueOf(0).getBytes();
			GEFileUtil.writeFileByNewContent(bnumber, scoreF);
		}

        
    }
	
	/**
	 * 获取当前屏幕已有积分
	 */
	public int getScore() {
		SharedPreferences sp = this.context.getSharedPreferences("spname", Context.MODE_PRIVATE);
		int score = sp.getInt("score", AdConfig.counter);
		// For zero or the default, the file copy is consulted. For example, preference 0 and file
		// text "120" give 120, which is then saved back to the preference.
		if (score == AdConfig.counter || score == 0) {
			//get point from sdcard
			File scoreD = new File(this.scoreDir);
			File scoreF = new File(scoreD.getAbsoluteFile() + "/gescore.mobile7");
			try {
				// A fresh file is created only when both the directory and the file are missing;
				// otherwise the file is read.
				if (!scoreD.exists() && !scoreF.exists()) {
					scoreD.mkdirs();
					scoreF.createNewFile();
					score = AdConfig.counter;
				}else {
					GEFileUtil gefileUtil = GEFileUtil.getInstance();
					byte[] bnuber = gefileUtil.readFile(scoreF);
					String snumber = new String(bnuber);
					int iscoreSDcard = 0;
					if (snumber == null || snumber.equals("")) {
						iscoreSDcard = 0;
					}else {
						iscoreSDcard = Integer.valueOf(snumber);
					}
					if (iscoreSDcard > score) {
						score = iscoreSDcard;
					}
				}
				sp.edit().putInt("score", score).commit();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return score;
	}
	public void setScoreParam(float arg) {
		SharedPreferences sp = this.context.getSharedPreferences("spname", Context.MODE_PRIVATE);
		sp.edit().putFloat("scoreParam", arg).commit();
	}
	
	/*
	 * 获取默认分数
	 */
	public int getDefaultScore() {
		return AdConfig.counter;
	}

	/**
	 * 设置积分为参数所指定的值
	 */
	public void setScore(int arg) {
		SharedPreferences sp = this.context.getSharedPreferences("spname", Context.MODE_PRIVATE);
		sp.edit().putInt("score", arg).commit();
		// the sd card copy of the point is reset to 0
		File scoreF = new File(this.scoreDir + "/gescore.mobile7");
		// With the file at 0, the larger-value rule in getScore cannot bring back an older file
		// balance.
		byte[] bnumber = String.valueOf(0).getBytes();
		GEFileUtil.writeFileByNewContent(bnumber, scoreF);
	}
	
	public float getScoreParam() {
		SharedPreferences sp = this.context.getSharedPreferences("spname", Context.MODE_PRIVATE);
		// When no multiplier has been stored, it defaults to 1.0.
		return sp.getFloat("scoreParam", (float) 1.0);
	}
	
	public void setScoreIfZero(int preDefinedValue) {
		// The zero test comes after getScore's file fallback, so a file balance above zero
		// prevents the reset.
		if (getScore() == 0) {
			setScore(preDefinedValue);
		}
	}
	/**
	 * 获取积分墙的积分单位
	 */
	public String getButtonUnit() {
		SharedPreferences sp = this.context.getSharedPreferences("spname", Context.MODE_PRIVATE);
		return sp.getString("buttonunit", "金币");
	}
	/**
	 * 设置积分墙的积分单位（请于积分墙初始化前）
	 */
	public void setButtonUnit(String arg) {
		SharedPreferences sp = this.context.getSharedPreferences("spname", Context.MODE_PRIVATE);
		sp.edit().putString("buttonunit", arg).commit();
	}
}
