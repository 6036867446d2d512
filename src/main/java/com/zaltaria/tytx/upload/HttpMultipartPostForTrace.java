/*
 * Sends a set of local trace files to the trace-line server and then asks the server to create the
 * record, with every request keyed by md5. doInBackground posts the file names to the check URL
 * and drops the files the server lists, but keeps them on disk. Any files left go out in one
 * multipart POST, and createYouJi runs afterwards or when nothing needed sending. The progress
 * dialog follows the bytes uploaded, and onPostExecute hands the final result to the listener.
 */
package com.zaltaria.tytx.upload;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.R;
import com.zaltaria.tytx.forshare.ShareClient;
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

public class HttpMultipartPostForTrace extends AsyncTask<String, Integer, String> {
	private ProgressDialog pd;
	private Context context;
	private long totalSize;
	/**
	 * Appended as the md5 query parameter to the check, upload and create URLs.
	 */
	private String md5 = "";
	private String strMessage = "";
	private List<String> uploadFileList = new ArrayList<String>();

	/**
	 * Optional callback; it may be null, and every call to it is guarded.
	 */
	OnHttpMultipartPostForTraceListener listener = null; 
	
	public interface OnHttpMultipartPostForTraceListener
	{
		public void onFinish(String result);
		public void onCancle();
	}
	/**
	 * With a null list, onCancle fires at once inside the constructor, before execute can be
	 * called. If the task still runs, the check sends "[]" and createYouJi runs without any
	 * upload.
	 */
	public HttpMultipartPostForTrace(Context context, List<String> fileList, String md5, OnHttpMultipartPostForTraceListener listener) {
		this.context = context;
		this.listener = listener;
		this.md5 = md5;
		if (fileList != null) {
			uploadFileList.addAll(fileList);
		}
		else
		{
			if(this.listener != null)
			{
				this.listener.onCancle();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		strMessage = context.getResources().getString(R.string.txt_progress_syncto_server);
		pd.setMessage(strMessage);
		pd.setCancelable(true);
		pd.show();
	}

	@Override
	protected void onCancelled() {
		// Cancelling only logs. The listener's onCancle is not called here, and AsyncTask does not
		// run onPostExecute for a cancelled task, so onFinish is not called either.
		Log.e("test", "cancle");
	}

	@Override
	protected String doInBackground(String... params) {
		String s = null;
		uploadFileCheck();
		if (uploadFileList.size() > 0) {
			if (uploadFile() == null) {
				return null;
			}
		}
		// Runs once the missing files were uploaded, or when all were already on the server.
		s  = createYouJi();
		return s;
	}
	
	/**
	 * Posts an empty body to the create URL for md5 and returns the raw reply, logging the URL and
	 * the reply to trace.txt. It does its network work on whichever thread calls it.
	 */
	public String createYouJi()
	{
		String upurl = NetWorkTools.getTraceLineServerCreate()+"?md5="+md5;
		String s = ShareClient.Uploadjson(upurl, "");
		MyApp.saveLog("createYouJi  "+upurl+"  result " + s,"trace.txt");
		return s;
	}
	/**
	 * 文件校验
	 */
	private void uploadFileCheck() {
		String json = getJson();
		String upurl = NetWorkTools.getTourTraceLineServerCheckUrl()+"?md5="+md5;
		String s = ShareClient.Uploadjson(upurl, json);
		MyApp.saveLog("uploadFileCheck    json " + json,"trace.txt");
		try {
			Gson gson = new Gson();
			// A null or unparsable reply is caught below and leaves the list unchanged, so all
			// listed files are uploaded.
			List<CheckObject> Ps = gson.fromJson(s, new TypeToken<List<CheckObject>>() {
			}.getType());
			Log.e("test", "ps " + Ps.size());
			// Walks backwards so remove(i) does not skip entries, and compares bare file names
			// ignoring case. Unlike the tour uploaders, matched files are only dropped from the
			// list and stay on disk.
			for (int i = (uploadFileList.size() - 1); i >= 0; i--) {
				File f = new File(uploadFileList.get(i));
				for (int j = 0; j < Ps.size(); j++) {
					if (Ps.get(j).getName().equalsIgnoreCase(f.getName())) {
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
	 * For example, the single path /t/p1.gpx yields [{"name":"p1.gpx"}], and an empty list yields
	 * [].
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
		String tourUploadUrl = NetWorkTools.getTraceLineServerUploadUrl()+"?md5="+md5;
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
							// Percent of totalSize written so far; 300 of 1200 bytes reports 25.
							publishProgress((int) ((num / (float) totalSize) * 100));
						}
					}
			);
			for (int i = 0; i < uploadFileList.size(); i++) {
				if (new File(uploadFileList.get(i)).exists()) {
					// Missing files are skipped, and each existing file becomes a part named
					// "data".
					multipartContent.addPart("data", new FileBody(new File(uploadFileList.get(i))));
				}
			}
			// Measured after all parts have been added and before the request is sent.
			totalSize = multipartContent.getContentLength();
			// 发送文件需要的参数
			httpPost.setEntity(multipartContent);
			HttpResponse response = httpClient.execute(httpPost, localContext);
			// The upload response stays null when the request fails, and doInBackground then
			// stops before createYouJi; only the createYouJi reply becomes the result.
			s = EntityUtils.toString(response.getEntity());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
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
		if(listener != null)
		{
			// Receives the createYouJi reply, or null when the upload returned no body.
			listener.onFinish(result);
		}
	}

}
