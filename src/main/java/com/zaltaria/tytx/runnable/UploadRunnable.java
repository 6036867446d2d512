/*
 * Gathers local files for upload and hands their paths, in one list, to HttpMultipartPostNotify.
 * It stops at once unless checkNetworkStatus returns 1. It takes every plain file in the image
 * upload folder. Under each "com."-prefixed folder in the tour path, it also takes .txt files one
 * level down inside yhy_onsite, in each spot subfolder, but never OTHERINFO.TXT.
 */
package com.zaltaria.tytx.runnable;

import android.util.Log;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.upload.HttpMultipartPostNotify;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadRunnable implements Runnable {

	@Override
	public void run() {
		// 判断网络状态
		if (MyApp.checkNetworkStatus() != 1) {
			return;
		}

		// 定义变量
		boolean isUploadImg = true;
		// Image paths come first in this list and text paths are appended after them.
		List<String> listUpload = new ArrayList<String>();

		// 图片是否需要上传
		if (isUploadImg) {
			String strImageUploadFolder = DefinitionAdv.SUMMERPALACE_IMAGE_UPLOAD_PATH;
			Log.v("test", "strImageUploadFolder = " + strImageUploadFolder);
			File file = new File(strImageUploadFolder);
			// 文件夹存在
			if (file.isDirectory()) {
				File[] filelist = file.listFiles();
				for (int i = 0; i < filelist.length; i++) {
					if (filelist[i].isFile() && isUploadImg) {
						listUpload.add(filelist[i].getAbsolutePath());
					}
				}
			}

			// 输出上传图片
			for (int i = 0; i < listUpload.size(); i++) {
				Log.v("test", "i=" + i + " image listUpload=" + listUpload.get(i));
			}
		}

		// 处理导览文本上传
		String strUploadFolder = DefinitionAdv.AUDIOTOUR_PATH;
		File file = new File(strUploadFolder);
		// 文件夹存在
		if (file.isDirectory()) {
			File[] filelist = file.listFiles();
			for (int i = 0; i < filelist.length; i++) {
				File fFolder = filelist[i];
				if (fFolder.isDirectory()) {
					// 只有以com.开头的文件夹才进行查找
					if (fFolder.getName().startsWith("com.") == true) {
						String strOnsite = fFolder.getAbsolutePath() + File.separator + "yhy_onsite" + File.separator;
						Log.v("test", "strOnsite1 = " + strOnsite);
						listUpload.addAll(processOnsite(strOnsite));
					}
				}
			}
		}

		// 上传图片和文本
		new HttpMultipartPostNotify(listUpload).execute();
	}

	/**
	 * 处理onsite，查找后缀是txt的文件拼装上传数据
	 * 
	 * @param strOnsiteFolder
	 * @return
	 */
	private List<String> processOnsite(String strOnsiteFolder) {
		List<String> listTxtUpload = new ArrayList<String>();

		Log.v("test", "strOnsiteFolder = " + strOnsiteFolder);
		File file = new File(strOnsiteFolder);
		// 文件夹存在
		if (file.isDirectory()) {
			File[] filelist = file.listFiles();
			for (int i = 0; i < filelist.length; i++) {
				File fTmp = filelist[i];
				Log.v("test", "fTmp = " + fTmp.getAbsolutePath());
				// 继续查找子文件夹中的文本文件
				if (fTmp.isDirectory()) {
					Log.v("test", "fTmp = " + fTmp.getAbsolutePath());
					// Searches one level only: files lying directly in yhy_onsite are not
					// collected.
					listTxtUpload.addAll(processSpot(fTmp.getAbsolutePath()));
				}
			}
		}

		return listTxtUpload;
	}

	/**
	 * 处理景点文件夹，查找文本文件
	 * 
	 * @param strSpotFolder
	 * @return
	 */
	private List<String> processSpot(String strSpotFolder) {
		List<String> listTxtUpload = new ArrayList<String>();

		File file = new File(strSpotFolder);
		// 文件夹存在
		if (file.isDirectory()) {
			File[] filelist = file.listFiles();
			for (int i = 0; i < filelist.length; i++) {
				File fTmp = filelist[i];
				if (fTmp.isFile()) {
					Log.v("test", "fTmp = " + fTmp.getAbsolutePath());

					String strName = fTmp.getName();
					// The extension test is case-sensitive, so "notes.TXT" is skipped, but the
					// OTHERINFO exclusion ignores case.
					if (strName.endsWith(".txt") == true) {
						// 不是OTHERINFO.TXT
						if (strName.toUpperCase().equals("OTHERINFO.TXT") == false) {
							listTxtUpload.add(fTmp.getAbsolutePath());
						}
					}
				}
			}
		}

		return listTxtUpload;
	}
}
