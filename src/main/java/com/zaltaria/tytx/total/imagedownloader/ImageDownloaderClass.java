/*
 * Downloads images synchronously on the calling thread and stores them under FileBasePath, in a
 * subfolder chosen by size type (big, mid or small). Each public Download method first makes sure
 * the folders exist, then builds a URL from a file id, an md5 or a raw link, and passes it to
 * DownloadImage. DownloadImage works out the file name and returns an existing file as is;
 * otherwise it fetches the bytes over HTTP, writes them, and reports the result in an
 * ImageDownloadStatus. The instance flags isUseUrl and isOnlyLoadLocal change the file naming and
 * block network access respectively.
 */
package com.zaltaria.tytx.total.imagedownloader;

import android.util.Log;

import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.happytour.utils.MD5Util;
import com.zaltaria.tytx.service.NetWorkTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * 图片下载
 */
public class ImageDownloaderClass {

	/**
	 * 大图
	 */
	public static int big = 1;

	/**
	 * 中图
	 */
	public static int mid = 2;

	/**
	 * 小图
	 */
	public static int small = 3;

	/**
	 * 存储根目录
	 */
	public static String FileBasePath = DefinitionAdv.AUDIOTOUR_PATH;

	/**
	 * 大图存储文件夹名称
	 */
	public static String BigPicturePathName = "image";

	/**
	 * 中图存储文件夹名称
	 */
	public static String MidPicturePathName = "thumb";

	/**
	 * 小图存储文件夹名称
	 */
	public static String SMALLPicturePathName = "sm";

	/**
	 * 设置存储的文件名是否使用URL的MD5值
	 */
	public boolean isUseUrl = false;
	
	/**
	 * 是否只加载本地图片
	 */
	public boolean isOnlyLoadLocal = false;
	
	/**
	 * 超时
	 */
	private int TIMEOUT = 5000;

	/**
	 * 路径
	 */
	private String BaseUrl = NetWorkTools.getBaseUrl()+"tourUpload/image?file_id=##file_id##&type=##type##";

	/**
	 * Addresses an image by md5 instead of file id; getTrueUrl fills both placeholders by plain
	 * string replacement.
	 */
	private String BaseUrl2 = NetWorkTools.getBaseUrl()+"tourUpload/image?type=##type##&md5=##md5##";

	/**
	 * 获取真实路径
	 * 
	 * @param file_id
	 * @param type
	 * @return
	 */
	private String getTrueUrl(int file_id, int type) {
		// Example: file_id 42 and type 1 give ...tourUpload/image?file_id=42&type=1.
		return BaseUrl.replace("##file_id##", "" + file_id).replace("##type##", "" + type);
	}

	private String getTrueUrl(String md5, int type) {
		// Example: md5 abc and type 3 give ...tourUpload/image?type=3&md5=abc.
		return BaseUrl2.replace("##md5##", md5).replace("##type##", "" + type);
	}

	/**
	 * 检查存储路径，当路径不存在时创建
	 * 
	 * @param type
	 */
	private void checkFileBasePathExist(int type) {
		// mkdir creates only the last path element, so the parent of FileBasePath must already
		// exist.
		File file = new File(FileBasePath);
		if (!file.exists()) {
			file.mkdir();
		}
		String folderName = null;

		if (type == big) {
			folderName = BigPicturePathName;
		} else if (type == mid) {
			folderName = MidPicturePathName;
		} else if (type == small) {
			folderName = SMALLPicturePathName;
		}

		if (folderName != null) {
			// Paths are joined by plain concatenation, so FileBasePath needs a trailing separator
			// for the folder to sit inside it.
			File filePath = new File(FileBasePath.toString() + folderName);
			if (!filePath.exists()) {
				filePath.mkdir();
				// The .nomedia marker, which tells Android's media scanner to skip the folder, is
				// added only when the folder is newly created here.
				File noMedia = new File(filePath.toString() + "/.nomedia");
				if (!noMedia.exists()) {
					try {
						noMedia.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 字节数组转MD5
	 * 
	 * @param input
	 * @return
	 */
	public static String bytesToMD5(byte[] input) {
		String md5str = null;
		try {
			// Returns null when the digest cannot be computed; otherwise returns a 32-character
			// lowercase hex string for the 16-byte MD5.
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buff = md.digest(input);
			md5str = bytesToHex(buff);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return md5str;
	}

	/**
	 * 字节数组转16进制
	 * 
	 * @param bytes
	 * @return
	 */
	private static String bytesToHex(byte[] bytes) {
		StringBuffer md5str = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			int digital = bytes[i];
			// Bytes are signed in Java, so adding 256 maps them to 0..255: byte -1 becomes 255,
			// written as ff.
			if (digital < 0) {
				digital += 256;
			}
			// Pads single digits so each byte takes two characters: 5 becomes 05.
			if (digital < 16) {
				md5str.append("0");
			}
			md5str.append(Integer.toHexString(digital));
		}
		return md5str.toString();
	}

	/**
	 * 获取大图
	 * 
	 * @param file_id
	 * @return
	 */
	public ImageDownloadStatus DownloadBigPicture(int file_id) {
		checkFileBasePathExist(big);
		// With md5 null, the stored name is the decimal file id, so id 42 is saved as image/42
		// under FileBasePath.
		return DownloadImage(null, file_id, getTrueUrl(file_id, big), big);
	}

	/**
	 * 获取大图
	 * 
	 * @param md5
	 * @return
	 */
	public ImageDownloadStatus DownloadBigPicture(String md5) {
		checkFileBasePathExist(big);
		return DownloadImage(md5, -1, getTrueUrl(md5, big), big);
	}

	/**
	 * 获取大图
	 * 
	 * @param link
	 * @return
	 */
	public ImageDownloadStatus DownloadBigPictureLink(String link) {
		checkFileBasePathExist(big);
		// The link is also passed as the md5 argument, so the file name is the MD5 of the link.
		return DownloadImage(link, -1, link, big);
	}

	/**
	 * 获取中图
	 * 
	 * @param file_id
	 * @return
	 */
	public ImageDownloadStatus DownloadMidPicture(int file_id) {
		checkFileBasePathExist(mid);
		return DownloadImage(null, file_id, getTrueUrl(file_id, mid), mid);
	}

	/**
	 * 获取中图
	 * 
	 * @param md5
	 * @return
	 */
	public ImageDownloadStatus DownloadMidPicture(String md5) {
		checkFileBasePathExist(mid);
		return DownloadImage(md5, -1, getTrueUrl(md5, mid), mid);
	}

	/**
	 * 获取中图
	 * 
	 * @param link
	 * @return
	 */
	public ImageDownloadStatus DownloadMidPictureLink(String link) {
		checkFileBasePathExist(mid);
		return DownloadImage(link, -1, link, mid);
	}

	/**
	 * 获取小图
	 * 
	 * @param file_id
	 * @return
	 */
	public ImageDownloadStatus DownloadSmallPicture(int file_id) {
		checkFileBasePathExist(small);
		return DownloadImage(null, file_id, getTrueUrl(file_id, small), small);
	}

	/**
	 * 获取小图
	 * 
	 * @param md5
	 * @return
	 */
	public ImageDownloadStatus DownloadSmallPicture(String md5) {
		checkFileBasePathExist(small);
		return DownloadImage(md5, -1, getTrueUrl(md5, small), small);
	}

	/**
	 * 获取小图
	 * 
	 * @param link
	 * @return
	 */
	public ImageDownloadStatus DownloadSmallPictureLink(String link) {
		checkFileBasePathExist(small);
		return DownloadImage(link, -1, link, small);
	}

	/**
	 * 图片下载
	 * 
	 * @param md5
	 * @param file_id
	 * @param url
	 * @param type
	 * @return
	 */
	private ImageDownloadStatus DownloadImage(String md5, int file_id, String url, int type) {
		// Every public method comes through here, so needDeleteOrgFile is false and an existing
		// file is returned without contacting the server.
		return DownloadImage(md5, file_id, url, type, false);
	}

	/**
	 * 图片下载
	 * 
	 * @param md5
	 * @param file_id
	 * @param url
	 * @param type
	 * @param needDeleteOrgFile
	 *            是否删除原文件
	 * @return
	 */
	private ImageDownloadStatus DownloadImage(String md5, int file_id, String url, int type, boolean needDeleteOrgFile) {

		ImageDownloadStatus imageDownloadStatus = new ImageDownloadStatus();

		String folderName = null;
		if (type == big) {
			folderName = BigPicturePathName;
		} else if (type == mid) {
			folderName = MidPicturePathName;
		} else if (type == small) {
			folderName = SMALLPicturePathName;
		}

		String fileName;
		// A non-null md5 names the file; the file id is used only when md5 is null.
		if (md5 != null) {
			fileName = md5;
			if(isUseUrl || md5.equals(url)){
				// With isUseUrl, or for a link download, the stored name is the MD5 of the given string, so a link becomes
				// a fixed-length hex name.
				fileName = MD5Util.getStringMd5(md5);
			}
		} else {
			fileName = "" + file_id;
		}

		File file = new File(FileBasePath.toString() + folderName + "/" + fileName);
		try {
			// A directory at the path does not count as a stored image and falls through to the
			// download branch.
			if (file.exists() && file.isFile()) {
				if (!needDeleteOrgFile) {
					// 文件已存在
					imageDownloadStatus.setStatus(ImageDownloadStatus.STATUS_OK);
					imageDownloadStatus.setFile(file);
				} else {
					// Overwrites the existing file with freshly fetched bytes when
					// needDeleteOrgFile is set.
					byte[] bytes = downloadImage(url);
					if (bytes != null && bytes.length > 0) {
						FileOutputStream fileOutputStream = new FileOutputStream(file);
						fileOutputStream.write(bytes);
						fileOutputStream.flush();
						fileOutputStream.close();
						imageDownloadStatus.setStatus(ImageDownloadStatus.STATUS_OK);
						imageDownloadStatus.setFile(file);
					} else {
						imageDownloadStatus.setStatus(ImageDownloadStatus.STATUS_ERROR);
					}
				}
			} else {
				
				// Local-only mode reports STATUS_ERROR for a missing file instead of fetching it.
				if(isOnlyLoadLocal){
					imageDownloadStatus.setStatus(ImageDownloadStatus.STATUS_ERROR);
				}else{
					byte[] bytes = downloadImage(url);
					// An empty response is treated as a failure, and no file is created.
					if (bytes != null && bytes.length > 0) {
						FileOutputStream fileOutputStream = new FileOutputStream(file);
						fileOutputStream.write(bytes);
						fileOutputStream.flush();
						fileOutputStream.close();
						imageDownloadStatus.setStatus(ImageDownloadStatus.STATUS_OK);
						imageDownloadStatus.setFile(file);
					} else {
						imageDownloadStatus.setStatus(ImageDownloadStatus.STATUS_ERROR);
					}
				}
			}
		} catch (IOException e) {
			Log.e("ImageDownloaderClass.DownloadImage", "IOException");
			// An IOException still reports STATUS_OK if a file is present at the path when it is
			// caught.
			if (file.exists() && file.isFile()) {
				// 文件已存在
				imageDownloadStatus.setStatus(ImageDownloadStatus.STATUS_OK);
				imageDownloadStatus.setFile(file);
			} else {
				imageDownloadStatus.setStatus(ImageDownloadStatus.STATUS_ERROR);
			}
		}
		return imageDownloadStatus;
	}

	/**
	 * 下载
	 * 
	 * @param url
	 * @return
	 * @throws IOException
	 */
	private byte[] downloadImage(String url) throws IOException {
		// Reads the whole response into memory in 4096-byte chunks and returns it; connecting and
		// reading each time out after TIMEOUT, 5000 ms.
		URL targetUrl = new URL(url);
		HttpURLConnection httpURLConnection = (HttpURLConnection) targetUrl.openConnection();
		httpURLConnection.setRequestMethod("GET");
		// 设置是否从HttpURLConnection输入，默认为true
		httpURLConnection.setDoInput(true);

		httpURLConnection.setConnectTimeout(TIMEOUT);
		httpURLConnection.setReadTimeout(TIMEOUT);
		httpURLConnection.connect();
		// For an HTTP error status, getInputStream throws IOException, which DownloadImage handles
		// in its catch block.
		InputStream inputStream = httpURLConnection.getInputStream();

		byte[] buffer = new byte[4096];
		int count = 0;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		while ((count = inputStream.read(buffer)) != -1) {
			byteArrayOutputStream.write(buffer, 0, count);
			byteArrayOutputStream.flush();
		}

		byteArrayOutputStream.close();
		httpURLConnection.disconnect();
		return byteArrayOutputStream.toByteArray();
	}

}
