/*
 * Shows an about screen as a three-row list and checks in the background whether a newer release
 * exists. onCreate reads the installed versionName, attaches the adapter, then starts
 * DownUpdateManifestAsyncTask. That task reuses a cached manifest file less than a day old, or
 * downloads and caches a new one, and stores the manifest's first JSON object in versionObject.
 * onPostExecute then calls readJSON on the main thread, which compares the versions through
 * compare, fixPoint and addZeroAndCompare. When the server version is higher, readJSON sets
 * haveNewVersion, refreshes row 1 and builds alertDialog, which a click on that row later shows.
 */
package com.zaltaria.tytx.total;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltaria.tytx.DisclaimerActivity;
import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.R;
import com.zaltaria.tytx.total.network.ConnectServerObject;
import com.zaltaria.tytx.total.network.IOStatusObject;
import com.zaltaria.tytx.total.util.WebViewActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends MyActivity {
	public static final String url = "http://www.company.example/about_us/1.html";
	private Toolbar toolbar;
	private RecyclerView recyclerView;
	private AboutAdapter adapter;
	/**
	 * Set only by readJSON once the server version is found to be higher; the adapter reads it to
	 * show the update marker, and the click handler reads it to choose between the dialog and a
	 * toast.
	 */
	private boolean haveNewVersion;
	/**
	 * Installed versionName taken from PackageManager; it stays null if the lookup fails, and it
	 * is the left side of compare.
	 */
	private String nowVersionString;
	private String packageName;
	/**
	 * Built only in the same step that sets haveNewVersion, so a row click shows it only after it
	 * exists.
	 */
	private AlertDialog alertDialog;
	/**
	 * Name of the file in the app cache directory that holds the last downloaded manifest.
	 */
	private final static String updateText = "UPDATE_TEXT";
	/**
	 * Written by the background task's readRaw and read by readJSON in onPostExecute; null means
	 * no manifest could be read or parsed.
	 */
	JSONObject versionObject;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(String.format("%s%s", getString(R.string.about), getString(R.string.app_name)));
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
		adapter = new AboutAdapter();
		PackageManager pm = getPackageManager();
		try {
			// packageName is also used to build the manifest path and the market link, so it must
			// be set before downloadUpdateManifest runs.
			packageName = getPackageName();
			PackageInfo pi = pm.getPackageInfo(packageName, 0);

			nowVersionString = pi.versionName;// 版本名

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		recyclerView.setAdapter(adapter);
		// Started last, so the adapter and packageName are ready by the time the result arrives.
		downloadUpdateManifest();
	}

	class AboutAdapter extends RecyclerView.Adapter<AboutAdapter.AboutViewHolder> {

		public class AboutViewHolder extends RecyclerView.ViewHolder {

			public RelativeLayout rl_main;
			public TextView tv_title;
			public TextView tv_update;

			public AboutViewHolder(View itemView) {
				super(itemView);
				rl_main = (RelativeLayout) itemView.findViewById(R.id.rl_main);
				tv_title = (TextView) itemView.findViewById(R.id.tv_title);
				tv_update = (TextView) itemView.findViewById(R.id.tv_update);
				rl_main.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each row maps to a fixed action: 0 opens the about page in
						// WebViewActivity, 1 shows the update dialog or a newest-version toast,
						// and 2 opens DisclaimerActivity.
						int position = getLayoutPosition();
						if (position == 1) {
							if (haveNewVersion) {
								alertDialog.show();
							}
							else{
								Toast.makeText(AboutActivity.this, getString(R.string.newest_version), Toast.LENGTH_SHORT).show();
							}
						}
						if(position == 0){
							Intent intent = new Intent(AboutActivity.this, WebViewActivity.class);
							intent.putExtra("url", url);
							startActivity(intent);
						}
						if (position == 2) {
							Intent intent = new Intent(AboutActivity.this, DisclaimerActivity.class);
							startActivity(intent);
						}
					}
				});
			}

		}

		@Override
		public int getItemCount() {
			// Fixed row count, matching the three positions handled in onBindViewHolder and in the
			// click handler.
			return 3;
		}
		@Override
		public void onBindViewHolder(AboutViewHolder holder, int position) {
			if (position == 0) {
				holder.tv_title.setText(holder.tv_title.getContext().getString(R.string.txt_about));
			}else if(position == 1){
				holder.tv_title.setText(String.format("%s:%s", holder.tv_title.getContext().getString(R.string.current_version_code), nowVersionString));
			}else if(position == 2){
				holder.tv_title.setText(holder.tv_title.getContext().getString(R.string.software_license));
			}
			// The update marker appears only on the version row, and only after readJSON sets
			// haveNewVersion and calls notifyItemChanged(1).
			if(haveNewVersion && position == 1)
			{
				holder.tv_update.setVisibility(View.VISIBLE);
			}
			else {
				holder.tv_update.setVisibility(View.GONE);
			}
		}

		@Override
		public AboutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_about, parent, false);
			return new AboutViewHolder(view);
		}

	}

	/**
	 * 检查更新
	 */
	private void downloadUpdateManifest() {
		DownUpdateManifestAsyncTask downUpdateManifestAsyncTask = new DownUpdateManifestAsyncTask();
		downUpdateManifestAsyncTask.execute();
	}

	/**
	 * 读取更新信息
	 */
	private void readJSON() {
		if (versionObject!=null) {
			// 有新版本时显示更新字样
			try {
				String versionStr = versionObject.getString("version");
				final String desc = versionObject.getString("desc");
				// compare returns true only when the server version is strictly higher; otherwise
				// compare itself shows the newest-version toast.
				boolean isHaveNewVersion = compare(nowVersionString, versionStr);
				if (isHaveNewVersion) {
					haveNewVersion = true;
					adapter.notifyItemChanged(1);
					alertDialog = new AlertDialog.Builder(this, R.style.total_material_design_alert_dialog)
							.setTitle(getString(R.string.txt_dialog_title))
							.setMessage(desc)
							.setPositiveButton(getString(R.string.download_at_moment), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Opens the app's store page through a market URI; nothing opens
									// if nothing on the device can handle the intent.
									Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
									try {
										startActivity(viewIntent);
									} catch (ActivityNotFoundException e) {
										e.printStackTrace();
									}
								}
							}).setNegativeButton(getString(R.string.cancel), null).create();
				}
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 比较版本
	 * 
	 * @param now
	 *            示例值：1.1.2 2.2.3 1.1.12叫版本号升级
	 */
	private boolean compare(String now, String server) {
		Log.e("AboutActivity", "2234344:" + now + ",,," + server);
		boolean have = false;
		// The string with fewer dot-separated parts is padded with .0 parts so both have the same
		// count; for example, now 2.0 against server 1.9.9 becomes 2.0.0 against 1.9.9.
		String[] nowSplit = now.split("\\.");
		String[] serverSplit = server.split("\\.");
		if (nowSplit.length > serverSplit.length) {
			// 修正serverStr
			server = fixPoint(server, nowSplit.length - 1);
		} else if (nowSplit.length < serverSplit.length) {
			now = fixPoint(now, serverSplit.length - 1);
		}
		// addZeroAndCompare returns true when the installed version is equal or higher, so a new
		// version exists only when it returns false.
		boolean isLift = addZeroAndCompare(now, server);
		if (!isLift) {
			have = true;
		} else {
			Toast.makeText(this, getString(R.string.newest_version), Toast.LENGTH_SHORT).show();
		}
		return have;
	}

	/**
	 * 1.1补成1.01
	 */
	private boolean addZeroAndCompare(String left, String right) {
		String[] leftSplit = left.split("\\.");
		String[] rightSplit = right.split("\\.");
		StringBuffer leftStringBuffer = new StringBuffer();
		StringBuffer rightStringBuffer = new StringBuffer();
		// Each pair of parts is left-padded with zeros to the same width and then concatenated, so
		// 1.1.2 against 1.1.12 gives 1102 against 1112. The loop relies on both arrays having
		// equal length, which compare ensures.
		for (int i = 0; i < leftSplit.length; i++) {
			String leftPart = leftSplit[i];
			String rightPart = rightSplit[i];
			if (leftPart.length() > rightPart.length()) {
				rightPart = addPrefixZero(rightPart, leftPart.length() - rightPart.length());
			} else if (leftPart.length() < rightPart.length()) {
				leftPart = addPrefixZero(leftPart, rightPart.length() - leftPart.length());
			}
			leftStringBuffer.append(leftPart);
			rightStringBuffer.append(rightPart);
		}
		// Comparing the concatenated digits as longs keeps earlier parts more significant; a
		// non-digit part throws NumberFormatException, which readJSON catches.
		long leftLong = Long.parseLong(leftStringBuffer.toString());
		long rightLong = Long.parseLong(rightStringBuffer.toString());
		return leftLong >= rightLong;
	}

	/**
	 * Prepends count zeros; for example, addPrefixZero("2", 2) gives "002", and a count of zero
	 * returns source unchanged.
	 */
	private String addPrefixZero(String source, int count) {
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < count; i++) {
			stringBuffer.append("0");
		}
		stringBuffer.append(source);
		return stringBuffer.toString();
	}

	/**
	 * 修复版本后面点问题
	 * 
	 * @param verStr
	 *            修复的目标值
	 * @param pointCount
	 *            这个是当前版本和选择版本点符号最多的版本得出来的，然后减去verStr版本现有点符号的值
	 */
	private String fixPoint(String verStr, int pointCount) {
		String[] verStrSplit = verStr.split("\\.");
		int nowCount = verStrSplit.length;
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < verStrSplit.length; i++) {
			if (i != 0) {
				stringBuffer.append(".");
			}
			stringBuffer.append(verStrSplit[i]);
		}
		// pointCount is the target number of dots, so this adds pointCount minus the existing
		// dots; for example, fixPoint("1.2", 2) gives "1.2.0".
		for (int i = 0; i < pointCount - (nowCount - 1); i++) {
			stringBuffer.append(".0");
		}
		return stringBuffer.toString();
	}

	class DownUpdateManifestAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			if (!isCancelled()) {
				// The cached file is reused when it is a regular file modified within the last
				// day; otherwise the manifest is fetched again.
				File file = new File(MyApp.getInstance().getCacheDir(), updateText);
				if (file.exists() && file.isFile() && !isOutOfDate(file)) {
					readRaw(file);
				} else {
					String url = String.format("tour/share/appinfo/%s.xml", packageName);
					IOStatusObject ioStatusObject = new ConnectServerObject().common(url, false);
					// Only a status of 111 causes the raw response to be written to the cache and
					// parsed; any other status leaves versionObject unset.
					if (ioStatusObject.getStatus() == 111) {
						String string = ioStatusObject.getRaw();
						FileOutputStream fileOutputStream;
						try {
							fileOutputStream = new FileOutputStream(file);
							byte[] b = string.getBytes();
							fileOutputStream.write(b, 0, b.length);
							fileOutputStream.flush();
							fileOutputStream.close();
							// Parsing goes through the freshly written file, so both paths fill
							// versionObject in the same way.
							readRaw(file);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			return null;
		}

		/**
		 * 文件是否过期
		 */
		private boolean isOutOfDate(File file) {
			boolean value = false;
			// 86,400,000 ms is 24 hours; a file exactly that old still counts as fresh because the
			// test is strictly greater.
			long range = 86400000;
			long now = System.currentTimeMillis();
			long l = now - file.lastModified();
			if (l > range) {
				value = true;
			}
			return value;
		}

		private void readRaw(File file) {
			try {
				FileInputStream fileInputStream = new FileInputStream(file);
				String json = ConnectServerObject.readInputStream(fileInputStream);
				// The cached text must be a JSON array whose first element holds the version and
				// desc keys read by readJSON; any parse failure is only printed and leaves
				// versionObject unchanged.
				JSONArray jsonArray = new JSONArray(json);
				versionObject = jsonArray.getJSONObject(0);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Runs on the main thread after doInBackground, so readJSON can update the adapter and
		 * build the dialog; it is skipped when the task was cancelled.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				readJSON();
			}
		};
	}

}
