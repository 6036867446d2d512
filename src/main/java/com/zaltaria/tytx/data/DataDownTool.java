/*
 * Builds local file paths for downloaded tour data, caches URL responses as UTF-8 text, and
 * downloads images that are kept only if they decode. getDataDownPath picks a file name from the
 * tour type and a per-type file code, then appends it to the directory from getDataBasePath, which
 * creates that directory as a side effect. getUrlCache and saveUrlCache share one naming scheme:
 * the MD5 of the URL inside the image temp directory. A saved response is therefore readable until
 * ExpiredTimer has passed since the file was last modified. startDown writes into that same
 * directory under the same scheme, so it replaces any cached text for an identical URL.
 */
package com.zaltaria.tytx.data;

import android.graphics.BitmapFactory;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.happytour.utils.MD5Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

public class DataDownTool {

	
	/**
	 * A fileSuffix equal to this code skips file-name selection, so getDataDownPath returns only
	 * the base directory of the item.
	 */
	public static int data_type_all_zip = 99;
	private static String dataTypeAllZipFileName = "all.zip";

	
	/**
	 * Country items only have codes 0 and 2; code 1 selects no file for them and leaves the name
	 * empty.
	 */
	public static int data_type_country_index = 0;
	public static int data_type_country_guide = 2;

	
	/**
	 * Code 0 of every type maps to this same index file, so types are told apart only by their
	 * base directory.
	 */
	private static String dataType0FileName = "index.xml";
	private static String dataType1CityAndSceneFileName = "spot.xml";
	public static int data_type_city_index = 0;
	public static int data_type_city_spot = 1;
	public static int data_type_city_guide = 2;

	
	/**
	 * The spot description file; the spot TTS code 3 maps to dataType2SpotFileName rather than to
	 * anything named after code 2.
	 */
	private static String dataType1SpotFileName = "1.txt";
	private static String dataType2SpotFileName = "2.txt";
	private static String dataType3SceneFileName = "route.txt";
	public static int data_type_scene_index = 0;
	public static int data_type_scene_spot = 1;
	public static int data_type_scene_guide = 2;
	public static int data_type_scene_route = 3;

	
	public static int data_type_spot_index = 0; // 景点信息
	public static int data_type_spot_desc = 1; // 景点导览中的完整景点信息
	public static int data_type_spot_guide = 2; // 多关节listview的json数据
	/**
	 * Spot-only code: it selects dataType2SpotFileName.
	 */
	public static int data_type_spot_tts = 3;

	
	/**
	 * Code 2 of every type (spot, scene, city, country) resolves to this guide file.
	 */
	public static String dataType2GuideFileName = "guide.xml";

	/**
	 * 获取数据文件的本地路径
	 * 
	 * @return
	 */
	public static String getDataDownPath(int dataId, int dataType,
			int fileSuffix) {

		// Result is the base directory plus a file name; a code with no match leaves the name
		// empty and yields the bare directory, the same as data_type_all_zip.
		String pathName = "";

		String fileName = "";
		if (fileSuffix != data_type_all_zip) {
			switch (dataType) {
			// The default branch catches Tour_Spot_Type (3) and any unknown type. Example:
			// dataType 3 with fileSuffix 3 gives the spot path plus "2.txt".
			default:
				// 其它类型均按景点处理
				if (fileSuffix == data_type_spot_index) // 景点信息
				{
					fileName = dataType0FileName;
				} else if (fileSuffix == data_type_spot_desc) // 景点详细信息
				{
					fileName = dataType1SpotFileName;
				} else if (fileSuffix == data_type_spot_guide) // 景点导览数据
				{
					fileName = dataType2GuideFileName;
				} else if (fileSuffix == data_type_spot_tts) // 景点tts文件
				{
					fileName = dataType2SpotFileName;
				}
				break;
			// Example: dataType 2 (scene) with fileSuffix 1 gives the scene path plus "spot.xml".
			case ITourData.Tour_Scene_Type:
				if (fileSuffix == data_type_scene_index) // 景区信息
				{
					fileName = dataType0FileName;
				} else if (fileSuffix == data_type_scene_spot) // 景区包含景点信息
				{
					fileName = dataType1CityAndSceneFileName;
				} else if (fileSuffix == data_type_scene_guide) // 景区导览数据
				{
					fileName = dataType2GuideFileName;
				}else if (fileSuffix == data_type_scene_route) // 景区路径数据
				{
					fileName = dataType3SceneFileName;
				}
				break;
			case ITourData.Tour_City_Type:
				if (fileSuffix == data_type_city_index) // 城市信息
				{
					fileName = dataType0FileName;
				} else if (fileSuffix == data_type_city_spot) // 城市包含景点信息
				{
					fileName = dataType1CityAndSceneFileName;
				} else if (fileSuffix == data_type_city_guide) // 城市推荐数据
				{
					fileName = dataType2GuideFileName;
				}
				break;
			case ITourData.Tour_CountryType:
				if (fileSuffix == data_type_country_index) // 国家信息
				{
					fileName = dataType0FileName;
				} else if (fileSuffix == data_type_country_guide) // 国家推荐数据
				{
					fileName = dataType2GuideFileName;
				}
				break;
			}
		}
		// The getDataBasePath call also creates the directory, so the caller can write to the
		// returned path straight away.
		pathName = getDataBasePath(dataId, dataType) + fileName;
		return pathName;
	}

	/**
	 * 获取数据下载根目录
	 * 
	 * @param dataId
	 * @param dataType
	 * @return
	 */
	public static String getDataBasePath(int dataId, int dataType) {
		String pathName = "";
		// Cases follow the ITourData type codes; 100 selects the continent directory, and every
		// other value, spot included, falls to the spot directory.
		switch (dataType) {
		default:
			pathName = DefinitionAdv.getSpotPath(dataId + "");
			break;
		case ITourData.Tour_Scene_Type:
			pathName = DefinitionAdv.getScenePath(dataId);
			break;
		case ITourData.Tour_City_Type:
			pathName = DefinitionAdv.getCityPath(dataId);
			break;
		case ITourData.Tour_CountryType:
			pathName = DefinitionAdv.getCountryPath(dataId);
			break;
		case 100:
			pathName = DefinitionAdv.getContinentPath(dataId);
			break;
		}

		// Creates the directory and any missing parents; an existing directory is left as it is.
		new File(pathName).mkdirs();
		return pathName;
	}

	/**
	 * 读取缓存文件
	 */
	public static String getUrlCache(String urlPath) {

		// Hashing the URL turns any URL string into a fixed-length file name; saveUrlCache uses
		// the same key, so both methods find the same file.
		String fileName = MD5Util.getStringMd5(urlPath);
		String cachePath = DefinitionAdv.getImageTempPath() + fileName;

		File file = new File(cachePath);
		StringBuffer FileContent = new StringBuffer();
		if (file.exists()) {

			// Age in milliseconds since the cache file was last written.
			long timer = System.currentTimeMillis() - file.lastModified();

			// ExpiredTimer is 20*60*60*1000 = 72,000,000 ms, i.e. 20 hours. A file written 19
			// hours ago is read; one written 21 hours ago falls through to null.
			if (timer < ExpiredTimer) {

				FileInputStream fis = null;
				InputStreamReader in = null;
				BufferedReader reader = null;

				try {
					fis = new FileInputStream(cachePath);
					in = new InputStreamReader(fis, "UTF-8");
					reader = new BufferedReader(in);

					String line = null;
					// 读取每一行的数据，直到BufferedReader read()的数据为空时，循环结束
					while ((line = reader.readLine()) != null) {
						// Every line gets "\r\n" appended, so the result uses CRLF line breaks
						// whatever the file had and ends with a line break.
						FileContent.append(line + "\r\n");
					}

				} catch (Exception e) {
					// A read error is only printed; whatever was read before it is still returned
					// below.
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (fis != null) {
						try {
							fis.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// Returns an empty string for an empty but fresh file; null is kept for a missing
				// or expired one.
				return FileContent.toString();
			}

		}

		return null;

	}

	// 缓存有效期（毫秒）
	static long ExpiredTimer = 20 * 60 * 60 * 1000;

	/**
	 * 写入缓存文件
	 */
	public static void saveUrlCache(String url, String conext) {

		// Same key scheme as getUrlCache, so a later read of this URL finds the text written here.
		String fileName = MD5Util.getStringMd5(url);
		String cachePath = DefinitionAdv.getImageTempPath() + fileName;
		File file = new File(cachePath);
		// Rewriting the file gives it a new last-modified time, which restarts the 20-hour expiry
		// window.
		if (file.exists()) {
			file.delete();
		}

		FileOutputStream fileOutput = null;
		OutputStreamWriter outPutWrite = null;

		try {
			fileOutput = new FileOutputStream(cachePath);
			// UTF-8 matches the charset getUrlCache decodes with.
			outPutWrite = new OutputStreamWriter(fileOutput, "UTF-8");
			outPutWrite.write(conext);
			// Pushes the writer's buffered characters into the file stream, because only
			// fileOutput is closed below.
			outPutWrite.flush();
		} catch (Exception e) {
			// Failures are only printed, and the caller gets no result.
			e.printStackTrace();
		} finally {
			if (fileOutput != null) {
				try {
					fileOutput.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 下载图片到临时文件，确认是有效图片后移动到目标路径
	 * 
	 * @return
	 */
	public static boolean startDown(String downUrl, String filePath) {

		// The image first goes to a temp file named by the MD5 of the URL, so a half-written
		// download never lands at filePath.
		String fileName2 = MD5Util.getStringMd5(downUrl);
		String cachePath = DefinitionAdv.getImageTempPath() + fileName2;
		MyApp.saveLog(MyApp.getTimeShort() + "   开始图片下载  " + cachePath,
				"Logzzy1.txt");
		File cacheFile = new File(cachePath);

		InputStream input = null;
		boolean isDown = false;
		try {
			// Removes any earlier file under this key before the new copy.
			if (cacheFile.exists()) {
				cacheFile.delete();
			}

			URL url = new URL(downUrl);
			URLConnection connection = url.openConnection();
			input = connection.getInputStream();

			// Copies the stream in 1024-byte chunks until read returns -1.
			byte[] bt = new byte[1024];

			int len;
			OutputStream output = new FileOutputStream(cacheFile);

			while ((len = input.read(bt)) != -1) {
				output.write(bt, 0, len);
			}

			// The output is closed before decoding, so the decoder sees the complete file.
			output.close();
			// Set only after the whole body was copied; any exception leaves it false.
			isDown = true;

		} catch (Exception e) {
			e.printStackTrace();
			MyApp.saveLog(MyApp.getTimeShort() + "  图片下载错误：  " + e.getMessage(),
					"Logzzy1.txt");
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (isDown) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// With inJustDecodeBounds, BitmapFactory reads only the image dimensions into opts and
			// allocates no pixels.
			opts.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(cachePath, opts);
			// A width or height that is not positive means the file did not decode as an image;
			// such a file is not moved and the method returns false.
			if (opts.outWidth > 0 && opts.outHeight > 0) {
				MyApp.saveLog(MyApp.getTimeShort() + "  图片下载成功复制到目录 ：  "
						+ filePath, "Logzzy1.txt");
				// Moves the verified temp file to the destination path.
				cacheFile.renameTo(new File(filePath));
			} else {
				isDown = false;
			}
		}
		return isDown;
	}

}
