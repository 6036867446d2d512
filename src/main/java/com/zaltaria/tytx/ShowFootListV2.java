/*
 * Shows the user's saved trace lines in a list and lets the user open, delete or share one, or
 * build a new one from picked pictures. onCreate reads the "addfootline" extra, sets up the
 * toolbar and broadcast receiver, then init fills myAdapterList from TraceCollection and attaches
 * a fresh adapter. onResume rebuilds the same list in place. Picked images are scaled and recorded
 * on a worker thread, which opens the map preview and posts 10001 to the handler to hide the
 * progress dialog. Sharing starts a multipart upload, and a successful onFinish opens the share
 * sheet for selectedTraceLine.
 */
package com.zaltaria.tytx;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.zaltaria.tytx.dialog.CustomAlertDialog;
import com.zaltaria.tytx.happytour.download.FileUtil;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.happytour.utils.GenUtil;
import com.zaltaria.tytx.happytour.utils.MD5Util;
import com.zaltaria.tytx.image.NewImageUtil;
import com.zaltaria.tytx.onekeyshare.OnekeyShare;
import com.zaltaria.tytx.pictureselector.PictureSelectActivity;
import com.zaltaria.tytx.service.GlobalParam;
import com.zaltaria.tytx.service.NetWorkTools;
import com.zaltaria.tytx.trace.DateUtil;
import com.zaltaria.tytx.trace.TraceAction;
import com.zaltaria.tytx.trace.TraceCollection;
import com.zaltaria.tytx.trace.TraceLine;
import com.zaltaria.tytx.trace.TraceLineActivity;
import com.zaltaria.tytx.trace.TraceLineAdapterObject;
import com.zaltaria.tytx.ui.CustomFootListViewAdapter;
import com.zaltaria.tytx.ui.MyListView;
import com.zaltaria.tytx.upload.HttpMultipartPostForTrace;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the adapter's row-button listener through onClick(pos, type), and as the upload
 * listener through onFinish and onCancle.
 */
public class ShowFootListV2 extends BaseAppCompatActivity implements CustomFootListViewAdapter.OnFootListClickListener, HttpMultipartPostForTrace.OnHttpMultipartPostForTraceListener {
	private MyListView listview;
	private CustomFootListViewAdapter adapter;
	ImageButton addfootline;
	private String TAG = "ShowFootListV2";
	/**
	 * Holds a snapshot of TraceCollection.getAllTraceLine(). initDataList clears and refills it,
	 * and myAdapterList is then rebuilt from it.
	 */
	private List<TraceLine> localDataSource = new ArrayList<TraceLine>();
	/**
	 * Read once in onCreate. When true, the picture picker opens as soon as the list has been
	 * built.
	 */
	boolean addFootLine = false;
	String ADDFOOTLINE = "addfootline";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DefinitionAdv.forauthorandsecence();
		addFootLine = getIntent().getBooleanExtra(ADDFOOTLINE,false);
		setContentView(R.layout.showfootlistv2);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.myfootline));
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		registerBoradcastReceiver();
		int iAppPaddingHalf = (int)(getResources().getDimension(R.dimen.gap_footstep_common));
		int iBlockWidth = ((DefinitionAdv.getScreenWidth() - (iAppPaddingHalf*2)));
		int iBlockHeight = (int)((float)iBlockWidth/(DefinitionAdv.dRatio));
		RelativeLayout.LayoutParams mRelativeLayoutParams = new RelativeLayout.LayoutParams(iBlockWidth, iBlockHeight);
		mRelativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
		listview = (MyListView)findViewById(R.id.listview);
		listview.setScrollbarFadingEnabled(true);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
				// pos indexes myAdapterList directly. Row 0 is the type-101 entry with a null
				// trace line, so it is skipped together with types 99 and 100 before
				// getTraceLine() is called.
				TraceLineAdapterObject obj = myAdapterList.get(pos);
				if(obj !=null) {
					int type = obj.getAdapterType();
					if((type != 101)&&(type != 99)&&(type != 100)) {
						Intent i = new Intent(ShowFootListV2.this, TraceLineActivity.class);
						Bundle b = new Bundle();
						// Type-102 rows, which are the ones initAdapterDataOnly creates, open
						// TraceLineActivity with "type" 0. Any other type that gets through opens
						// it with 1.
						if(obj.getAdapterType() == 102)
							b.putInt("type", 0);
						else
							b.putInt("type", 1);
						b.putString("linename", obj.getTraceLine().getTraceLineMd5());
						i.putExtras(b);
						startActivity(i);
					}
				}
			}
		});
		// Must run after listview is assigned, because initAdapterData calls setAdapter on it.
		init();
		GlobalParam.tourDataUpdate(GlobalParam.Upload_Foot_List);
		// Runs after init, so an adapter already exists when the picker result or onResume
		// arrives.
		if(addFootLine){
			Intent intent = new Intent(this, PictureSelectActivity.class);
			startActivityForResult(intent, MyApp.PICTURESELECT);
		}
	}


	/**
	 * Binds the add button inside the current adapter's layoutEmpty. It uses the same
	 * PICTURESELECT request code as the auto-open in onCreate, so both paths end in
	 * onActivityResult.
	 */
	private void initEmptyButton() {
		if(adapter != null) {
			addfootline = (ImageButton) adapter.layoutEmpty.findViewById(R.id.addfootline);
			addfootline.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ShowFootListV2.this, PictureSelectActivity.class);
					startActivityForResult(intent, MyApp.PICTURESELECT);
				}
			});
		}
	}

	/**
	 * Fills myAdapterList first. readNetworkFootline then creates the adapter over it.
	 */
	private void init()
	{
		initDataList();
		readNetworkFootline();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mBroadcastReceiver!=null){
			try {
				// Wrapped because unregisterReceiver throws if the receiver is not registered.
				unregisterReceiver(mBroadcastReceiver);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Zero is RESULT_CANCELED, so a cancelled pick returns before any progress dialog is
		// shown.
		if(resultCode==0)
			return;
		switch(requestCode) {
			case MyApp.PICTURESELECT:
				ArrayList<String> list = data.getExtras().getStringArrayList("list");
				if(list.size() >= 1) {
					Bitmap bmp = null;
					// The dialog stays up until the worker thread posts 10001 and the handler
					// hides it.
					showProgressBar(getString(R.string.txt_progress_add_image));
					TraceLine tmpTraceLine = TraceCollection.getInstance().getTraceInfoForDay().createTraceLine();
					if (list != null && tmpTraceLine != null) {
						if (list.size() < 1) {
							return;
						}
						// All images go into a folder keyed by the new line's md5. Each file is
						// named after the md5 of its source path, so picking the same path twice
						// writes the same file.
						String basePath = DefinitionAdv.getFootfolder(tmpTraceLine.getTraceLineMd5());
						String strIconPath = MyApp.getCurrentAuthorIcon();
						tmpTraceLine.setFrontIconPathWithPath(strIconPath,this);
						// Decoding and scaling run off the main thread. Completion comes back
						// through the handler message.
						new Thread(new Runnable() {
						@Override
						public void run() {
						Bitmap bmp = null;
						for (int i = 0; i < list.size(); i++) {
							String md5 = MD5Util.getStringMd5(list.get(i));
							String targetPath = basePath + md5 + ".jpg";
							if (FileUtil.fileExist(list.get(i))) {
								// Scales the image so its longest side is at most 1200 pixels,
								// e.g. 4000x3000 becomes 1200x900.
								bmp = NewImageUtil.zoomImageToTargetByMaxSide(list.get(i), targetPath, 1200);
								if (bmp != null) {
									// The cover is set only when index 0 exists and scales
									// successfully. If the first picture fails, this loop never
									// sets a cover.
									if (i == 0) {
										tmpTraceLine.setFrontCoverPath(md5);
									}
									// Records one type-0 action per stored image, using the scaled
									// width and height rather than the source size.
									TraceAction actions = new TraceAction();
									actions.setType(0);
									actions.setTimeStamp(System.currentTimeMillis());
									actions.actionFileName = md5 + ".jpg";
									actions.setImageWidth(bmp.getWidth());
									actions.setImageHeight(bmp.getHeight());
									tmpTraceLine.actionList.add(actions);
									// The bitmap is freed once its size has been read, since only
									// the saved file is needed.
									if (!bmp.isRecycled()) {
										bmp.recycle();
										bmp = null;
									}
								}
							}
						}

/* 保存 tmpTraceLine*/
						tmpTraceLine.saveAllActionData();
						Intent i = new Intent(ShowFootListV2.this, ShowFootPrint_SdkMap.class);
						Bundle b = new Bundle();
						b.putBoolean("startpreview", true);
						// "newtraceline" marks this preview as coming from a freshly created line.
						// The ImageAddTask path does not set it.
						b.putBoolean("newtraceline", true);
						b.putInt("type", 0);
						b.putString("linename", tmpTraceLine.getTraceLineMd5());
						i.putExtras(b);
						startActivity(i);
						handler.sendEmptyMessage(10001);
						}
						}).start();
					}
				}
				break;
			default:
				break;
		}

	}

	/**
	 * One dialog slot is shared by the GPS, delete and no-network prompts. Each prompt dismisses
	 * the previous one before replacing it.
	 */
	private CustomAlertDialog mInfoDialog;
	private void dismissInfoDialog() {
		if (mInfoDialog != null) {
			mInfoDialog.dismiss();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("ShowFootListV2", "onResume called");
		initDataList();
		// Works without creating a new adapter because the adapter was built over myAdapterList,
		// which initDataList refilled in place.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Always rebuilds myAdapterList as well, so both lists stay in step.
	 */
	private void initDataList() {
		localDataSource.clear();
		localDataSource.addAll(TraceCollection.getInstance().getAllTraceLine());
		initAdapterDataOnly();
	}

	List<TraceLineAdapterObject> myAdapterList = new ArrayList<TraceLineAdapterObject>();

	private void initAdapterData() {
		initDataList();
		adapter = new CustomFootListViewAdapter(this,myAdapterList,this);
		listview.setAdapter(adapter);
		initEmptyButton();
	}

	/**
	 * Layout: the entry at index 0 is the 101 row, followed by one 102 row per trace line. With
	 * three lines there are four entries, and line k sits at position k+1.
	 */
	private void initAdapterDataOnly() {
		myAdapterList.clear();
		myAdapterList.add(new TraceLineAdapterObject(null,101));
		for(int i=0;i<localDataSource.size();i++) {
			myAdapterList.add(new TraceLineAdapterObject(localDataSource.get(i),102));
		}
	}

	/**
	 * Same as initAdapterData. It is also used by the 1013 handler message to replace the adapter.
	 */
	private void initNetworkData() {
		initAdapterData();
	}

	/**
	 * Example: a cache file modified three hours ago gives 10,800,000 ms, which is below
	 * 18,000,000, so startLoadTrace is skipped. Both branches still build a new adapter.
	 */
	public void readNetworkFootline() {
		String path = DefinitionAdv.getNetworkFootPath();
		File tmpFile = new File(path);
		boolean isLoad = true;
		// skip reloading while the cached file is younger than five hours
		if(tmpFile.exists()) {
			long len = System.currentTimeMillis()-tmpFile.lastModified();
			if(len<18000000L) {
				isLoad = false;
			}
		}
		if(isLoad) {
			TraceCollection.startLoadTrace();
			initAdapterData();
		}else{
			initNetworkData();
		}
	}
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter=new IntentFilter();
		myIntentFilter.addAction("WEB_INTERFACE_EVNET");
		// Only senders holding MyApp.BROADCAST_PERMISSION can deliver this action.
		registerReceiver(mBroadcastReceiver, myIntentFilter, MyApp.BROADCAST_PERMISSION, null);
	}
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("WEB_INTERFACE_EVNET"))
			{
				// A missing extra defaults to 1, which falls into the ignored default case.
				int type = intent.getIntExtra("WEBINFTERFACE_TYPE", 1);
				switch(type)
				{

					case 1013:
						// Forwarded to the handler, which drops it once the activity is finishing.
						Message msg = handler.obtainMessage();
						msg.what = 1013;
						handler.sendMessage(msg);
						break;
					default:
						break;
				}
			}
		}
	};

	/**
	 * Asks the user to enable location. OK opens the system location settings with request code
	 * 102, which onActivityResult has no case for, so that result is ignored.
	 */
	private void foropengps()
	{
		dismissInfoDialog();
		mInfoDialog = new CustomAlertDialog(ShowFootListV2.this);
		String t1 = ShowFootListV2.this.getResources().getString(R.string.togetgps);
		GenUtil.print(TAG, "t1 " + t1);
		mInfoDialog.setIcon(R.drawable.icon);
		mInfoDialog.setMessage(t1);
		mInfoDialog.setPositiveName(R.string.btn_ok);
		mInfoDialog.setNegativeName(R.string.btn_cancel);
		mInfoDialog.setPositiveClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 102);
					}
				}).start();
			}
		});
		mInfoDialog.setNegativeClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInfoDialog.dismiss();
			}
		});
		if(!isFinishing())
			mInfoDialog.show();
	}
	/**
	 * Shows a confirm dialog. OK deletes all of the line's data, rebuilds both lists and attaches
	 * a new adapter, which also rebinds the empty-state button.
	 */
	private void itemDeleteEvent(TraceLine line,int pos)
	{
		if(line != null) {
			dismissInfoDialog();
			TraceLine deleteLine = line;
			mInfoDialog = new CustomAlertDialog(ShowFootListV2.this);
			String t1 = ShowFootListV2.this.getResources().getString(R.string.suretodelete);
			mInfoDialog.setIcon(R.drawable.icon);
			mInfoDialog.setMessage(t1);
			mInfoDialog.setPositiveName(R.string.btn_ok);
			mInfoDialog.setNegativeName(R.string.btn_cancel);
			mInfoDialog.setPositiveClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteLine.removeTraceLineAllData();
					initDataList();
					initAdapterData();
					mInfoDialog.dismiss();
				}
			});
			mInfoDialog.setNegativeClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mInfoDialog.dismiss();
				}
			});
			if(!isFinishing())
				mInfoDialog.show();
		}
	}

	@Override
	public void onClick(int pos, int type) {
		if(type == 3) {
			if((pos>=0)&&(pos<myAdapterList.size())) {
				TraceLineAdapterObject tmp = myAdapterList.get(pos);
				TraceLine line = tmp.getTraceLine();
				if(line !=null)
					itemDeleteEvent(line,pos);

			}
		}else if(type == 1) {
			TraceLineAdapterObject obj = myAdapterList.get(pos);
			if(obj !=null) {
				int typeAdapter = obj.getAdapterType();
				if((typeAdapter != 101)&&(typeAdapter != 99)&&(typeAdapter != 100)) {
					// Stored in a field because the share finishes later, inside onFinish.
					selectedTraceLine = obj.getTraceLine();
					startShare();
				}
			}
		}
	}

	private ProgressDialog progressDialog=null;
	/**
	 * Created once and reused. It is not cancelable, and back instead finishes the whole activity
	 * while the dialog is showing.
	 */
	private void showProgressBar(String strText){
		if(progressDialog==null){
			Log.e("jdoe", "progressDialog createing ");
			progressDialog = new ProgressDialog(this, R.style.total_material_design_alert_dialog);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean result = false;
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						finish();
						result = true;
					}
					return result;
				}
			});
		}
		progressDialog.setMessage(strText);
		progressDialog.show();
	}
	private void hideProgressBar(){
		if(progressDialog!=null){
			// hide keeps the instance, so the next showProgressBar reuses it.
			progressDialog.hide();

		}
	}

	@Override
	public void onCancle() {

	}
	/**
	 * Runs the same image pipeline as the thread in onActivityResult, with the list passed as the
	 * first parameter. Missing files are skipped explicitly, and the preview is opened without the
	 * "newtraceline" flag.
	 */
	class ImageAddTask extends AsyncTask<Object, Object, Object>
	{
		@Override
		protected Object doInBackground(Object[] arrParams)
		{
			ArrayList<String> list =  (ArrayList<String>)arrParams[0];;
			TraceLine currentTraceLine = TraceCollection.getInstance().getTraceInfoForDay().createTraceLine();
			if (list != null && currentTraceLine != null) {
				if (list.size() < 1) {
					// An empty list returns here without posting 10001.
					return false;
				}

				Bitmap bmp = null;

				String basePath = DefinitionAdv.getFootfolder(currentTraceLine.getTraceLineMd5());

				for (int i = 0; i < list.size(); i++) {
					String md5 =  MD5Util.getStringMd5(list.get(i));
					String targetPath = basePath + md5
							+ ".jpg";
					if (FileUtil.fileExist(list.get(i))) {
						bmp = NewImageUtil.zoomImageToTargetByMaxSide(
								list.get(i), targetPath,
								1200);
					} else {
						continue;
					}

					if (bmp != null) {
						if (i == 0) {
							currentTraceLine.setFrontCoverPath(md5);
						}
						TraceAction actions = new TraceAction();
						actions.setType(0);
						actions.setTimeStamp(System.currentTimeMillis());
						actions.actionFileName = md5
								+ ".jpg";
						actions.setImageWidth(bmp.getWidth());
						actions.setImageHeight(bmp.getHeight());
						currentTraceLine.actionList.add(actions);
						if (!bmp.isRecycled()) {
							bmp.recycle();
							bmp = null;
						}
					}
				}
				/*保存 currentTraceLine*/
				currentTraceLine.saveAllActionData();

				Intent i = new Intent(ShowFootListV2.this, ShowFootPrint_SdkMap.class);
				Bundle b = new Bundle();
				b.putBoolean("startpreview", true);
				b.putInt("type", 0);
				b.putString("linename", currentTraceLine.getTraceLineMd5());
				i.putExtras(b);
				startActivity(i);
			}

			// Reached even when the list or the new line is null, so the progress dialog is hidden
			// in those cases too.
			Message msg =  new Message();
			msg.what = 10001;
			handler.sendMessage(msg);
			
			return true;
		}

	}
	@Override
	public void onFinish(String result) {
		if((result!=null)&&(result.equalsIgnoreCase("ok"))){
			if(selectedTraceLine != null) {
				String shareurl = NetWorkTools.getTraceLineUrl(selectedTraceLine.getTraceLineMd5());
				showShare(shareurl, selectedTraceLine.getFrontCoverPath(), selectedTraceLine.getLineTitle());
			}
		}
	}

	/**
	 * Stamps the selected line's last-update timer, then fills OnekeyShare. The URL is used as the
	 * title link, text, page, comment and site link. An empty title falls back to the share
	 * string.
	 */
	private void showShare(String url,String localImagePath, String title) {
		ShareSDK.initSDK(this);
		TraceLine mTraceLine = selectedTraceLine;
		mTraceLine.setLastUpdateTimer(DateUtil.getMillis());
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setNotification(R.drawable.icon, getString(R.string.app_name));
		title = (title.length()<1?getString(R.string.share):title);
		oks.setTitle(title);
		oks.setTitleUrl(url);
		oks.setText(url);
		oks.setImagePath(localImagePath);
		oks.setUrl(url);
		oks.setComment(url);
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(url);
		oks.show(this);
	}

	TraceLine selectedTraceLine = null;
	Dialog gpsAlertDialog;

	/**
	 * The network status decides the path: 1 uploads at once, 2 asks for confirmation first, and
	 * anything else shows a toast.
	 */
	public void startShare() {
		TraceLine mTraceLine = selectedTraceLine;
		if (mTraceLine != null) {
			mTraceLine.getTraceLineMd5();
			mTraceLine.getMaxTimer();
			int iNet = MyApp.checkNetworkStatus();
			if (iNet == 1) {
				share(mTraceLine);
			} else if (iNet == 2) {
				nowifiifwork(mTraceLine);
			} else {
				Toast.makeText(this, R.string.txt_network_status_info, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Uploads the line's file list. The result arrives in onFinish because this activity is passed
	 * as the listener.
	 */
	private void share(TraceLine mTraceLine) {
		List<String> list = mTraceLine.getUploadFileList();
		HttpMultipartPostForTrace post = new HttpMultipartPostForTrace(this, list, mTraceLine.getTraceLineMd5(),this);
		post.execute();
	}

	private void nowifiifwork(TraceLine mTraceLine) {
		dismissInfoDialog();
		mInfoDialog = new CustomAlertDialog(ShowFootListV2.this);
		String t1 = ShowFootListV2.this.getResources().getString(R.string.nowifi_ifshare);
		mInfoDialog.setIcon(R.drawable.icon);
		mInfoDialog.setMessage(t1);
		mInfoDialog.setPositiveName(R.string.btn_ok);
		mInfoDialog.setNegativeName(R.string.text_dialog_cancle);
		mInfoDialog.setPositiveClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInfoDialog.dismiss();
				share(mTraceLine);
			}
		});
		mInfoDialog.setNegativeClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInfoDialog.dismiss();
			}
		});
		if(!isFinishing())
			mInfoDialog.show();
	}
	/**
	 * Handles messages on the main looper. Once the activity is finishing they are ignored: 1013
	 * would rebuild the adapter and 10001 would hide the progress dialog.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(isFinishing()) {
				return;
			}

			switch (msg.what) {
				case 1013:
					initNetworkData();
					break;
				case 10001:
					hideProgressBar();
					break;
				default:
					break;
			}
		}
	};
}
