/*
 * Uploads one or more local files to the tour upload server while a progress dialog is shown.
 * doInBackground first posts the file names to the check endpoint and drops every file the server
 * already lists, deleting it locally when isDelete is set. The remaining files that still exist go
 * out in one multipart POST, and its byte progress drives the dialog. After the POST the check
 * runs again, so files that reached the server are also dropped and, with isDelete, deleted.
 * onPostExecute closes the dialog and broadcasts a close event.
 */
package com.zaltaria.tytx.upload;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.forshare.ShareClient;
import com.zaltaria.tytx.happytour.download.FileUtil;
import com.zaltaria.tytx.service.NetWorkTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class HttpMultipartPost extends AsyncTask<String, Integer, String> {
	private ProgressDialog pd;
	private Context context;
	/**
	 * Full multipart body length in bytes and the divisor for progress percentages; uploadFile
	 * sets it before the request is sent.
	 */
	private long totalSize = 0;
	private long uploadSize = 0;
	/**
	 * When true, which is the default, files the check reports as already on the server are
	 * deleted from storage as well as from the list.
	 */
	boolean isDelete = true;
	private List<String> uploadFileList = new ArrayList<String>();
	private String strMessage = "Uploading....";

	public HttpMultipartPost(Context context, String filePath) {
		this.context = context;
		uploadFileList.add(filePath);
	}

	public HttpMultipartPost(Context context, String filePath, boolean isDelete) {
		this.context = context;
		uploadFileList.add(filePath);
		this.isDelete = isDelete;
	}

	/**
	 * A null list leaves uploadFileList empty; the check then sends "[]" and no upload is made.
	 */
	public HttpMultipartPost(Context context, List<String> fileList) {
		this.context = context;
		if (fileList != null) {
			uploadFileList.addAll(fileList);
		}
	}

	public HttpMultipartPost(Context context, List<String> fileList, boolean isDelete) {
		this.context = context;
		if (fileList != null) {
			uploadFileList.addAll(fileList);
		}
		this.isDelete = isDelete;
	}

	public void setMessage(String msg) {
		strMessage = msg;
	}

	@Override
	protected void onPreExecute() {
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(strMessage);
		pd.setCancelable(true);
		pd.show();
	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected String doInBackground(String... params) {
		String s = null;
		uploadFileCheck();
		// Skips the POST when the check removed every file. The task's result is always null.
		if (uploadFileList.size() > 0) {
			uploadFile();
		}
		return s;
	}

	/**
	 * 文件校验
	 */
	private void uploadFileCheck() {
		String json = getJson();
		String upurl = NetWorkTools.getTourUploadUrl()+"check";
		String s = ShareClient.Uploadjson(upurl, json);
		try {
			Gson gson = new Gson();
			// A null or unparsable reply throws here or at Ps.size(), the catch below swallows it,
			// and the list stays unchanged, so every listed file goes on to the upload.
			List<CheckObject> Ps = gson.fromJson(s, new TypeToken<List<CheckObject>>() {
			}.getType());
			Log.e("test", "ps " + Ps.size());
			// Walks backwards so remove(i) does not shift entries not yet visited. Matching
			// compares only the bare file name and ignores case, so the same name in another
			// folder also counts as present.
			for (int i = (uploadFileList.size() - 1); i >= 0; i--) {
				File f = new File(uploadFileList.get(i));
				for (int j = 0; j < Ps.size(); j++) {
					if (Ps.get(j).getName().equalsIgnoreCase(f.getName())) {
						Log.e("test", "服务器已存在文件： " + f.getName());
						if (isDelete) {
							FileUtil.delFile_Return(uploadFileList.get(i));
						}
						uploadFileList.remove(i);
						break;
					}
				}

			}
		} catch (Exception ex1) {
			ex1.printStackTrace();
		}
	}

	/**
	 * Builds a JSON array of file names. For example, paths /a/x.jpg and /b/y.png first give
	 * ,{"name":"x.jpg"},{"name":"y.png"}; the leading comma is then cut and the result is
	 * [{"name":"x.jpg"},{"name":"y.png"}]. An empty list gives [].
	 */
	private String getJson() {
		String json = "";
		for (int i = 0; i < uploadFileList.size(); i++) {
			File f = new File(uploadFileList.get(i));
			json += ",{\"name\":\"" + f.getName() + "\"}";
		}
		if (json.length() > 2) {
			json = json.substring(1);
		}
		Log.e("test", "json " + json);
		return "[" + json + "]";
	}

	/**
	 * 文件上传
	 * 
	 */
	private String uploadFile() {
		String s = null;
		// The app's package name is sent as the id query parameter.
		String tourUploadUrl = NetWorkTools.getTourUploadUrl() + "upload?id="
				+ MyApp.getInstance().getPackageName();
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(tourUploadUrl);
			// 确定时间
			httpClient.getParams().setParameter("http.connection.timeout", 10000);
			// 设置请求等待数据时间(socket)
			httpClient.getParams().setParameter("http.socket.timeout", 10000);
			CustomMultipartEntity multipartContent = new CustomMultipartEntity(
					new CustomMultipartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
							// Turns the bytes written into a percent of totalSize; 512 of 2048
							// bytes reports 25.
							publishProgress((int) ((num / (float) totalSize) * 100));
						}
					}
			);
			// Paths that no longer exist are left out of the body, and every file is added under
			// the same part name "data".
			for (int i = 0; i < uploadFileList.size(); i++) {
				if (new File(uploadFileList.get(i)).exists()) {
					multipartContent.addPart("data", new FileBody(new File(uploadFileList.get(i))));
				}
			}
			// Read only after every part has been added, so the percentage is based on the whole
			// body length.
			totalSize = multipartContent.getContentLength();
			// 发送文件需要的参数
			httpPost.setEntity(multipartContent);
			httpClient.execute(httpPost, localContext);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Log.e("test", "文件上传成功");
		// The second check drops the files the server now holds and, with isDelete, deletes them
		// locally. Files sent by this POST are deleted only through this call.
		uploadFileCheck();
		return s;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (pd != null) {
			pd.setProgress((int) (progress[0]));
		}
	}

	@Override
	protected void onPostExecute(String result) {
		Log.e("test", "result: " + result);
		if (pd != null) {
			pd.dismiss();
		}

		// The close event is sent whatever the outcome of the upload.
		Intent mIntent = new Intent(MyApp.Upload_Broadcast);
		mIntent.putExtra(MyApp.Upload_Event_Type, MyApp.Upload_Nofity_Close);
		MyApp.getInstance().sendBroadcast(mIntent);
	}

}
