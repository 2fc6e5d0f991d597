/*
 * Background task that fills GEList.installedPackages with package names from the package manager,
 * which parseAdList later checks.
 */
package com.seldato.seven.adlist;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import java.util.List;

// 安装包名类型
// 用于获得已安装的非系统应用包名

class InstalledPackagesTask extends AsyncTask {
	final GEList owner;

	InstalledPackagesTask(GEList list) {
		super();
		owner = list;
	}

	/**
	 * Fills owner.installedPackages with user-installed apps only, so system apps never mark an
	 * offer as installed.
	 */
	protected Boolean collect(Void params[]) {
		List packages = owner.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo p = (PackageInfo) packages.get(i);
			if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
				owner.installedPackages.add(p.packageName);
		}

		// Always true; nothing in this task reads the result.
		return Boolean.valueOf(true);
	}

	@Override
	protected Object doInBackground(Object params[]) {
		// The raw AsyncTask passes Object[]; the cast to Void[] holds because GEList calls execute
		// with new Void[0].
		return collect((Void[]) params);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
