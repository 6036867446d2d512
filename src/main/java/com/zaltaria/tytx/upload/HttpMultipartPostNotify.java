/*
 * Uploads local files to the tour upload server in the background and reports through broadcasts
 * instead of a dialog. onPreExecute, onProgressUpdate and onPostExecute broadcast the show, update
 * and close events, and the update event carries a percent. doInBackground first posts the names
 * to the check endpoint and drops the files the server lists, deleting them when isDelete is set.
 * It then sends each remaining file in its own POST and deletes that file only when the reply is
 * "ok".
 */
package com.zaltaria.tytx.upload;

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

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpMultipartPostNotify extends AsyncTask<String, Integer, String> {
	/**
	 * Body length of the file currently being sent. It is reassigned for each request, so progress
	 * runs from 0 to 100 once per file.
	 */
	private long totalSize;
	/**
	 * True by default. It controls deletion both for files already on the server and for files
	 * whose upload replied "ok".
	 */
	boolean isDelete = true;
	private List<String> uploadFileList = new ArrayList<String>();
	
	public HttpMultipartPostNotify(String filePath) {
		uploadFileList.add(filePath);
	}

	public HttpMultipartPostNotify(String filePath, boolean isDelete) {
		uploadFileList.add(filePath);
		this.isDelete = isDelete;
	}

	/**
	 * A null list leaves nothing to upload, but the task still sends the show and close
	 * broadcasts.
	 */
	public HttpMultipartPostNotify(List<String> fileList) {
		if (fileList != null) {
			uploadFileList.addAll(fileList);
		}
	}

	public HttpMultipartPostNotify(List<String> fileList, boolean isDelete) {
		if (fileList != null) {
			uploadFileList.addAll(fileList);
		}
		this.isDelete = isDelete;
	}

	@Override
	protected void onPreExecute() {
		Intent mIntent = new Intent(MyApp.Upload_Broadcast);
		mIntent.putExtra(MyApp.Upload_Event_Type, MyApp.Upload_Nofity_Show);
		MyApp.getInstance().sendBroadcast(mIntent);
	}

	@Override
	protected void onCancelled() {
		Log.e("test", "cancle");
	}

	@Override
	protected String doInBackground(String... params) {
		String s = null;
		uploadFileCheck();
		// Each file is a separate request, so one failed file does not stop the rest. The result
		// is always null.
		for (int i = 0; i < uploadFileList.size(); i++) {
			String response = uploadFile(uploadFileList.get(i));
			// A failed request yields null; such files are kept
			if (response != null && response.trim().equalsIgnoreCase("ok")) {
				// For example, a reply of " OK\n" matches after trimming, so the file is deleted
				// when isDelete is true.
				if (isDelete) {
					Log.e("test", "文件上传成功：" + uploadFileList.get(i));
					FileUtil.delFile_Return(uploadFileList.get(i));
				}
			}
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
			// A null or unparsable reply is caught below, and then every file goes on to the
			// upload.
			List<CheckObject> Ps = gson.fromJson(s, new TypeToken<List<CheckObject>>() {
			}.getType());
			Log.e("test", "ps " + Ps.size());
			// Walks backwards so removals do not shift indexes not yet visited. Matching uses the
			// bare file name only and ignores case.
			for (int i = (uploadFileList.size() - 1); i >= 0; i--) {
				File f = new File(uploadFileList.get(i));
				for (int j = 0; j < Ps.size(); j++) {
					if (Ps.get(j).getName().equalsIgnoreCase(f.getName())) {
						Log.e("test", "服务器已存在文件： " + f.getName());
						if (isDelete) {
							Log.e("test", "文件上传成功：" + uploadFileList.get(i));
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
	 * For example, /n/a.jpg gives [{"name":"a.jpg"}], and an empty list gives [].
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
	private String uploadFile(String fp) {
		String s = null;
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
							// For example, 1000 of 4000 bytes gives 25.
							publishProgress((int) ((num / (float) totalSize) * 100));
						}
					}
			);
			multipartContent.addPart("data", new FileBody(new File(fp)));
			
			totalSize = multipartContent.getContentLength();
			// 发送文件需要的参数
			httpPost.setEntity(multipartContent);
			HttpResponse response = httpClient.execute(httpPost, localContext);
			s = EntityUtils.toString(response.getEntity());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return s;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		// The percent travels in the change extra so that receivers outside this task can show it.
		Intent mIntent = new Intent(MyApp.Upload_Broadcast);
		mIntent.putExtra(MyApp.Upload_Event_Type, MyApp.Upload_Nofity_Update);
		mIntent.putExtra(MyApp.Upload_Change_Event, progress[0].intValue());
		MyApp.getInstance().sendBroadcast(mIntent);
	}

	@Override
	protected void onPostExecute(String result) {
		Log.e("test", "result: " + result);
		Intent mIntent = new Intent(MyApp.Upload_Broadcast);
		mIntent.putExtra(MyApp.Upload_Event_Type, MyApp.Upload_Nofity_Close);
		MyApp.getInstance().sendBroadcast(mIntent);
	}

}
