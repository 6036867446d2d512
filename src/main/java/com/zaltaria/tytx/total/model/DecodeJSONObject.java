/*
 * Converts JSON arrays and objects from the HTTP server into the app's model objects, with one
 * static method per kind. Most methods read each field and parse it, then drop an item when a
 * value is null or -1; since -1 is the shared missing marker, a real -1 sent by the server is
 * dropped too. Most array decoders wrap the whole loop in one try, so the first failing element
 * ends the loop and the items built so far are returned. The search and recommend decoders instead
 * catch per element and skip only that one.
 */
package com.zaltaria.tytx.total.model;

import android.util.Log;

import com.zaltaria.tytx.data.JsonTextProcess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析HTTP 服务起 JSON 返回的json数组
 *
 */
public class DecodeJSONObject {

    /**
     * 解析推荐数据的JSON数组
     * @param topRecommendObjectData
     * @return
     */
    public static List<TopRecommendObject> decodeTopRecommendObject
    (JSONArray topRecommendObjectData) {
        List<TopRecommendObject> topRecommendObjects = new ArrayList<TopRecommendObject>();

        try {
            for (int i = 0; i < topRecommendObjectData.length(); i++) {
                JSONObject tmp = topRecommendObjectData.getJSONObject(i);
                String id = tmp.getString("id");
                // Integer.parseInt throws NumberFormatException, which the catch below also
                // handles, so a non-numeric type stops the loop like a JSONException.
                int type = Integer.parseInt(tmp.getString("type"));
                String image = tmp.getString("image");
                // Only desc goes through JsonTextProcess.specialCharParse; id and image are stored
                // exactly as received.
                String desc = JsonTextProcess.specialCharParse(tmp.getString("desc"));
                // getString throws instead of returning null for a missing key, so the null tests
                // can only catch a null from specialCharParse; the type test drops entries whose
                // type is -1.
                if (id == null || type == -1 || image == null || desc == null) continue;
                TopRecommendObject tmpTopRecommendObject = new TopRecommendObject();
                tmpTopRecommendObject.id = id;
                tmpTopRecommendObject.desc = desc;
                tmpTopRecommendObject.image = image;
                tmpTopRecommendObject.type = type;
                topRecommendObjects.add(tmpTopRecommendObject);
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
        return topRecommendObjects;
    }


	/**
	 * 解析景点信息列表
	 * @param sceneData
	 * @return sceneObjectData
	 */
    public static List<SceneObject> decodeSceneObject(JSONArray sceneData) {
    	List<SceneObject> sceneObjectData = new ArrayList<SceneObject>();
    	try {
			for (int i = 0; i < sceneData.length(); i++) {
				JSONObject tmp = sceneData.getJSONObject(i);
				// getSceneObject handles its own parse errors and returns null, so a bad scene is
				// just skipped; only an element that is not a JSON object makes getJSONObject
				// throw and end this loop.
				SceneObject sceneObject = getSceneObject(tmp);
				if (sceneObject != null) {
					sceneObjectData.add(sceneObject);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sceneObjectData;
	}

    /**
	 * 解析景点，供JSONArray和JSONObject使用
	 * @param tmp
	 * @return
	 */
	public static SceneObject getSceneObject(JSONObject tmp) {
		SceneObject sceneObject = null;
		String name = null;
		// Every field starts at a null or -1 marker; when one read fails, that field and all
		// fields after it keep their marker, and the check below then returns null.
		int city_id = -1;
		int scene_id = -1;
		int collect_num = -1;
		int to_num = -1;
		int score = -1;
		int thumb_file_id = -1;
        String thumb_file_md5 = null;
        try {
			name = tmp.getString("name");
			city_id = Integer.parseInt(tmp.getString("city_id"));
			scene_id = Integer.parseInt(tmp.getString("scene_id"));
			collect_num = Integer.parseInt(tmp.getString("collect_num"));
			to_num = Integer.parseInt(tmp.getString("to_num"));
			score = Integer.parseInt(tmp.getString("score"));
			thumb_file_id = Integer.parseInt(tmp.getString("thumb_file_id"));
            // The md5 is read last, so when only it is missing the exception comes after all the
            // ints are set, and the scene is still built with a null md5.
            thumb_file_md5 = tmp.getString("thumb_file_md5");
		} catch (JSONException | NumberFormatException e) {
			// Only the tag and the method name are logged, not the exception itself.
			Log.e("tracer", DecodeJSONObject.class.getSimpleName() + "-> getSceneObject 方法报错");
		}
		// The md5 is not part of this test. For example, a scene_id of "abc" throws at its parse,
		// leaving scene_id, collect_num, to_num, score and thumb_file_id at -1, so null is
		// returned.
		if (name != null && city_id != -1 && scene_id != -1
				&& collect_num != -1 && to_num != -1 && score != -1
				&& thumb_file_id != -1) 
		{
			sceneObject = new SceneObject(name, city_id, scene_id, collect_num, to_num, score, thumb_file_id, thumb_file_md5);
		}
		return sceneObject;
	}


	/**
	 * 解析城市信息列表
	 * @param ctiyData
	 * @return cityObjectData
	 */
	public static List<CityObject> decodeCityObject (JSONArray ctiyData) 
	{
		List<CityObject> cityObjectData = new ArrayList<CityObject>();
		try {
			for (int i = 0; i < ctiyData.length(); i++) {
				JSONObject tmp = ctiyData.getJSONObject(i);
				// Same pattern as decodeSceneObject: getCityObject returns null for a bad entry,
				// which is skipped.
				CityObject cityObject = getCityObject(tmp);
				if (cityObject != null) {
					cityObjectData.add(cityObject);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cityObjectData;

	}
	/**
	 * 解析城市信息JSONArray & JSONObject
	 * @param tmp
	 * @return
	 */
	public static CityObject getCityObject(JSONObject tmp) {
		CityObject cityObject = null;
		String name = null;
		int city_id = -1;
		int place = -1;
		int score = -1;
		int collect_num = -1;
		int to_num = -1;
		int thumb_file_id = -1;
        String thumb_file_md5 = null;
        try {
			name = tmp.getString("name");
			city_id = Integer.parseInt(tmp.getString("city_id"));
			place = Integer.parseInt(tmp.getString("place"));
			score = Integer.parseInt(tmp.getString("score"));
			collect_num = Integer.parseInt(tmp.getString("collect_num"));
			to_num = Integer.parseInt(tmp.getString("to_num"));
			thumb_file_id = Integer.parseInt(tmp.getString("thumb_file_id"));
            // As in getSceneObject, the md5 is read last, so its absence alone still lets the city
            // be built with a null md5.
            thumb_file_md5 = tmp.getString("thumb_file_md5");
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
		// place is accepted with any value other than -1; it is not limited to the region codes
		// listed on CityObject.
		if (name != null && city_id != -1 && place != -1
				&& score != -1 && collect_num != -1 && to_num != -1
				&& thumb_file_id != -1) 
		{
			cityObject =new CityObject(name, city_id, place, score, collect_num, to_num, thumb_file_id, thumb_file_md5);
		}
		return cityObject;
	}
	
	
	/**
	 * 解析主题游信息列表 省略掉了 +引导图id没有解析
	 * 
	 * @param themePlayData
	 * @return themePlayObejctData
	 */
	public static List<ThemePlayObject> decodeThemePlayObejct
	(JSONArray themePlayData) 
	{
		List<ThemePlayObject> themePlayObejctData = new ArrayList<ThemePlayObject>();
		try {
			for (int i = 0; i < themePlayData.length(); i++) {
				JSONObject tmp = themePlayData.getJSONObject(i);
				String name = tmp.getString("name");
				// The md5 is read before the numbers and with no try of its own, so an element
				// lacking it ends the whole loop, unlike getSceneObject where it is optional.
				String thumb_file_md5 = tmp.getString("thumb_file_md5");
				int num = Integer.parseInt(tmp.getString("num"));
				int type = Integer.parseInt(tmp.getString("type"));
				int image = Integer.parseInt(tmp.getString("image"));
				if (name == null || num == -1 || type == -1 || image == -1) continue;
				ThemePlayObject tmpThemePlayObject = new ThemePlayObject();
				tmpThemePlayObject.name = name;
				tmpThemePlayObject.num = num;
				tmpThemePlayObject.type = type;
                tmpThemePlayObject.thumb_file_md5 = thumb_file_md5;
				themePlayObejctData.add(tmpThemePlayObject);
			}
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
		return themePlayObejctData;
	}
	
	
	public static List<RouteObject> decodeRouteObejct
	(JSONArray routeData) {
		List<RouteObject> newRouteObject = new ArrayList<RouteObject>();
		try {
			for (int i = 0; i < routeData.length(); i++) {
				JSONObject route = routeData.getJSONObject(i);
				
				int id = Integer.parseInt(route.getString("id"));
				String route_line_note = route.getString("route_line_note");
				String name = route.getString("name");
				// thumb_file_id is kept as a String for routes, while the scene and city decoders
				// parse it to int.
				String thumb_file_id = route.getString("thumb_file_id");
				int route_line_day = Integer.parseInt(route.getString("route_line_day"));
				Log.e("tracer", "llllaaaaaa" + route_line_day);
				String route_line_tip = route.getString("route_line_tip");
				String route_line_address = route.getString("route_line_address");
				int is_china = Integer.parseInt(route.getString("is_china"));
				int collect_num = Integer.parseInt(route.getString("collect_num"));
				int recommend = Integer.parseInt(route.getString("recommend"));
				int look_num = Integer.parseInt(route.getString("look_num"));
                String thumb_file_md5 = route.getString("thumb_file_md5");
				
				// getJSONArray throws when labelList is missing or is not an array, which ends the
				// whole loop; a present but empty array gives an empty label list.
				JSONArray labelListJSON = route.getJSONArray("labelList");
				List<Map<String, String>> labelList = new ArrayList<Map<String, String>>();
				if (labelListJSON != null && labelListJSON.length() > 0) {
					for (int j = 0; j < labelListJSON.length(); j++) {
						JSONObject listItemJSON = labelListJSON.getJSONObject(j);
						//{"F":"#7#7社会主义"}
						String key = null;
						String value = null;
						// Each label is rebuilt from the object's JSON text: the outer braces are
						// cut off, every double quote is deleted, and the rest is split on ':', so
						// {"F":"abc"} becomes F:abc, giving key F and value abc.
						String rawItem = listItemJSON.toString();
						rawItem = rawItem.substring(1, rawItem.length() - 1);
						rawItem = rawItem.replace("\"", "");
						//F:#7#7社会主义
						String[] kv = rawItem.split(":");
						// Only a split into exactly two parts is kept, so a value containing ':',
						// an object with two or more keys (which yields extra colons), or an empty
						// object is dropped.
						if (kv.length == 2) {
							key = kv[0];
							value = kv[1];
						}
						if (key == null || value == null) {
							continue;
						}
						Map<String, String> labelItem = new HashMap<String, String>();
						labelItem.put(key, value);
						labelList.add(labelItem);
					}
				}
				// A route that gets this far is dropped only when the server sent -1 for one of
				// its numbers; thumb_file_md5 is not tested and is stored even if empty.
				if (id == -1 || route_line_note == null
						|| name == null
						|| thumb_file_id == null 
						|| route_line_day == -1
						|| route_line_tip == null
						|| route_line_address == null
						|| is_china == -1
						|| collect_num ==-1
						|| recommend == -1
						|| look_num == -1
						|| labelList == null) {
					continue;
				}
				RouteObject newRoute = 
						new RouteObject(id, 
										route_line_note, 
										name, 
										thumb_file_id, 
										route_line_day, 
										route_line_tip, 
										route_line_address, 
										is_china, 
										collect_num,
										recommend,
										look_num,
										labelList,
                                        thumb_file_md5);
				newRouteObject.add(newRoute);
			}
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
		return newRouteObject;
	}	
	
	
	/**
	 * 评论成员解析
	 * @param commentData
	 * @return commentObjects
	 */
	public static List<CommentObject> decodeCommentObject
	(JSONArray commentData) 
	{
		List<CommentObject> commentObjects = new ArrayList<CommentObject>();
		try {
			for (int i = 0; i < commentData.length(); i++) {
				JSONObject tmp= commentData.getJSONObject(i);
			// Only JSONException is caught below, so a non-numeric comment_id, user_id or time
			// sends a NumberFormatException out of this method to the caller.
			int comment_id = Integer.parseInt(tmp.getString("comment_id"));
			int user_id = Integer.parseInt(tmp.getString("user_id"));
			String comment_desc = tmp.getString("comment_desc");
			long time = Long.parseLong(tmp.getString("time"));
			String image = tmp.getString("image");
			String user_phone = tmp.getString("user_phone");
			String user_name = tmp.getString("user_name");
			if (comment_id == -1 || user_id == -1
					|| comment_desc == null || time == -1
					||image == null 
					|| user_phone == null
					|| user_name == null) {
				continue;
			}
				// comment_desc is passed unchanged; CommentObject's constructor turns its escape
				// pairs into line breaks.
				CommentObject commentObject = 
						new CommentObject(comment_id, user_id, comment_desc, time, 
								image, user_phone, user_name);
				commentObjects.add(commentObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return commentObjects;
	}
	/**
	 * 解析路线内容的JSONArray
	 * @param lineParamObjectData
	 * @return newLineParamObjects
	 */
	public static List<LineParamObject> decodeLineParamObject
	(JSONArray lineParamObjectData) 
	{
		List<LineParamObject> newLineParamObjects = new ArrayList<LineParamObject>();
		try {
			for (int i = 0; i < lineParamObjectData.length(); i++) {
				JSONObject lineParamObject = lineParamObjectData.getJSONObject(i);
				// A new spot list is made for each day, so each LineParamObject gets its own list.
				List<SpotObject> spotList = new ArrayList<SpotObject>();
				int day_id = Integer.parseInt(lineParamObject.getString("day_id"));
				int day_sort_id = Integer.parseInt(lineParamObject.getString("day_sort_id"));
				// The three text fields pass through specialCharParse; a null result from it makes
				// the day be skipped by the check below.
				String day_title = JsonTextProcess.specialCharParse(lineParamObject.getString("day_title"));
				String day_note = JsonTextProcess.specialCharParse(lineParamObject.getString("day_note"));
				String day_tip = JsonTextProcess.specialCharParse(lineParamObject.getString("day_tip"));
				int route_line_id = Integer.parseInt(lineParamObject.getString("route_line_id"));
				int thumb_file_id = Integer.parseInt(lineParamObject.getString("thumb_file_id"));
				
				JSONArray spotListJSON = lineParamObject.getJSONArray("spotList");
				if (spotListJSON != null && spotListJSON.length() > 0) {
					for (int j = 0; j < spotListJSON.length(); j++) {
						JSONObject spotJSON = spotListJSON.getJSONObject(j);
						int complex_id = Integer.parseInt(spotJSON.getString("complex_id"));
						// Each spot carries its own day_id, read separately from the enclosing
						// day's day_id and not compared with it.
						int day_id2 =  Integer.parseInt(spotJSON.getString("day_id"));
						int sort_id = Integer.parseInt(spotJSON.getString("sort_id"));
						String name = JsonTextProcess.specialCharParse(spotJSON.getString("name"));
						String desc = JsonTextProcess.specialCharParse(spotJSON.getString("desc"));
						int thumb_file_id2 = Integer.parseInt(spotJSON.getString("thumb_file_id"));
						double lat = Double.parseDouble(spotJSON.getString("lat"));
						double lng = Double.parseDouble(spotJSON.getString("lng"));
						int object_type_id = Integer.parseInt(spotJSON.getString("object_type_id"));//类型0表示城市，1表示景点,2表示路线
						Log.e("tracer","->" + object_type_id);
                        // The md5 has its own try, so a spot without it is still built with a null
                        // md5, while any other missing key ends the whole method through the outer
                        // catch.
                        String thumb_file_md5 = null;
                        try{
                            thumb_file_md5 = spotJSON.getString("thumb_file_md5");
                        } catch (Exception e){
                        }
                        // A lat or lng of exactly -1 also drops the spot, because -1 is the shared
                        // missing marker.
                        if (complex_id == -1 || day_id2 == -1
								|| sort_id == -1 || name == null
								|| desc == null || thumb_file_id2 == -1
								|| lat == -1 || lng == -1 || object_type_id == -1) {
							continue;
						}
						SpotObject spotObject = 
								new SpotObject(complex_id, day_id2, 
										sort_id, name, desc, 
										thumb_file_id2, lat, lng, object_type_id, thumb_file_md5);
						spotList.add(spotObject);
					}
				}
				// A day is kept even with an empty spot list, as happens when every one of its
				// spots was dropped.
				if (day_id == -1 || day_sort_id == -1
						|| day_title == null || day_note == null
						|| day_tip == null || route_line_id == -1
						|| thumb_file_id == -1 || spotList == null) {
					continue;
				}
				LineParamObject newLineParamObject  = 
						new LineParamObject(day_id, day_sort_id, 
								day_title, day_note, day_tip, 
								route_line_id, 
								thumb_file_id, 
								spotList);
				newLineParamObjects.add(newLineParamObject );
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return newLineParamObjects;
	}

	/**
	 * 获取收藏列表
	 * @param collectReturnObjectData
	 * @return
	 */
	public static List<CollectReturnObject> decodeCollectReturnObject
	(JSONArray collectReturnObjectData)
	{
		List<CollectReturnObject> collectReturnObjects
			= new ArrayList<CollectReturnObject>();
		try {
			for (int i = 0; i < collectReturnObjectData.length(); i++) {
				JSONObject jSONObject = collectReturnObjectData.getJSONObject(i);
				// getCollectReturnObject catches every exception and returns null, so a bad entry
				// is skipped and the loop goes on.
				CollectReturnObject collectReturnObject = getCollectReturnObject(jSONObject);
				if (collectReturnObject != null) {
					collectReturnObjects.add(collectReturnObject);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return collectReturnObjects;
	}

	/**
	 * 解析收藏列表信息，供JSONOBJECT和JSONARRANY使用
	 * @param tmp
	 * @return
	 */
	public static CollectReturnObject getCollectReturnObject(JSONObject tmp) {
		CollectReturnObject collectReturnObject = null;
		Log.e("tracer6", tmp.toString());
		try {
			// getInt accepts a JSON number or a numeric string; collect_id is read but not
			// compared with -1, so only the other fields decide whether the item is kept.
			int collect_id = tmp.getInt("collect_id");
			int user_id = tmp.getInt("user_id");
			int object_type_id = tmp.getInt("object_type_id");
			String name = tmp.getString("name");
			int thumb_image_file_id = tmp.getInt("thumb_image_file_id");
			int complex_id = tmp.getInt("complex_id");
            // Unlike the scene and city parsers, the md5 is read inside the same try as the rest,
            // so a missing thumb_file_md5 makes this method return null.
            String thumb_file_md5 = tmp.getString("thumb_file_md5");
			if (user_id == -1 || object_type_id == -1 
					|| name == null || thumb_image_file_id == -1
					|| complex_id == -1 ) 
			{
				return collectReturnObject;
			}
			collectReturnObject = new
					CollectReturnObject(collect_id, user_id, object_type_id,
							name, thumb_image_file_id, complex_id, thumb_file_md5);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return collectReturnObject;
	}

    /**
     * 解析游玩攻略调接口返回的数据
     * @param data
     * @return DownloadDataPackageObject
     */
    public static DownloadDataPackageObject getDownloadDataPackageObject(JSONArray data){
        DownloadDataPackageObject downloadDataPackageObject = null;
        JSONObject tmp = null;
        try {
            // Only the first array element is used; an empty array throws here, and the method
            // returns null.
            tmp = data.getJSONObject(0);
            downloadDataPackageObject = getDownloadDataPackageObject(tmp);
        } catch (JSONException e) {
            Log.e("getDownloadDataPackageObject", "JSONException");
        }
        // Sub-items are parsed only when the top item was built; tmp is always set whenever the
        // top item exists.
        if (downloadDataPackageObject != null && tmp != null){
            try {
                // A missing "sub" key throws and is logged, and the top item is returned without
                // sub-items. Children are parsed with the single-object overload, which does not
                // read their own "sub" arrays, so the nesting is one level deep.
                JSONArray subData = tmp.getJSONArray("sub");
                int count = subData.length();
                if (count > 0){
                	List<DownloadDataPackageObject> subDownloadDataPackageObjects =
                	new ArrayList<DownloadDataPackageObject>();
                    for (int i = 0; i < count; i++){
                    	DownloadDataPackageObject tmpDownloadDataPackageObject = getDownloadDataPackageObject(subData.getJSONObject(i));
                    	if (tmpDownloadDataPackageObject != null) {
							subDownloadDataPackageObjects.add(tmpDownloadDataPackageObject);
                    	}
                    }
                    if (subDownloadDataPackageObjects.size() > 0) {
                    	// setSub is called only when at least one child parsed, so an empty sub
                    	// array, or one where every child failed, leaves sub untouched.
                    	downloadDataPackageObject.setSub(subDownloadDataPackageObjects);
					}
                }
            } catch (JSONException e) {
                Log.e("getDownloadDataPackageObject", "JSONException");
                e.printStackTrace();
            }
        }
        return downloadDataPackageObject;
    }

    /**
     * 包装游玩攻略数据的对象
     * @param
     * @return DownloadDataPackageObject
     */
    private static DownloadDataPackageObject getDownloadDataPackageObject(JSONObject tmp){
    	DownloadDataPackageObject downloadDataPackageObject = null;
    try {
        String name = tmp.getString("name");
        int id = Integer.parseInt(tmp.getString("id"));
        int type = Integer.parseInt(tmp.getString("type"));
        long audiosize = Long.parseLong(tmp.getString("audiosize"));
        long datasize = Long.parseLong(tmp.getString("datasize"));
        // lat and lng are optional: isNull is true both for an absent key and for JSON null, and
        // either case keeps the -1 default; for example {"lat":null} gives lat -1.
        double lat = -1;
        double lng = -1;
        if (!tmp.isNull("lat")){
        	lat = Double.parseDouble(tmp.getString("lat"));
        }
        if (!tmp.isNull("lng")){
        	lng = Double.parseDouble(tmp.getString("lng"));
        }
        // The sizes use -1 as the missing marker; lat and lng are not tested, so an item without
        // coordinates is still built.
        if (name == null || id == -1
                || type == -1 || audiosize == -1 || datasize == -1 )
        {
            return downloadDataPackageObject;
        }
        downloadDataPackageObject = new
                DownloadDataPackageObject(name,id, type, audiosize, datasize, lat, lng);

    } catch (JSONException | NumberFormatException e) {
        e.printStackTrace();
    }
        return downloadDataPackageObject;
    }

	public static List<SearchResultObject> decodeSearchResultObjects
	(JSONArray data) {
		List<SearchResultObject> searchResultObjects = new ArrayList<SearchResultObject>();
        for (int i = 0; i < data.length(); i++) {
        	// Each element has its own try, so a bad element is logged with its index and skipped
        	// while later ones are still parsed; only JSONException is caught.
        	try {
				JSONObject tmp = data.getJSONObject(i);
				int id = tmp.getInt("id");
				int type = tmp.getInt("type");
				String name = tmp.getString("name");
				String typeName = tmp.getString("typeName");
				int parent_id = tmp.getInt("parent_id");
				int parent_type = tmp.getInt("parent_type");
				String parentName = tmp.getString("parentName");
				// The constructor takes type before id, the reverse of the order in which they are
				// read.
				searchResultObjects.add(new SearchResultObject(type, id, name, typeName, parent_id, parent_type, parentName));
			} catch (JSONException e) {
				Log.e("decodeSearchResultObjects", "JSONException@:lengthOf" + i);
			}
		}
        return searchResultObjects;
	}

	public static List<RecommendObject> decodeRecommendObject(JSONArray data) {
		List<RecommendObject> recommendObjects = new ArrayList<RecommendObject>();
        for (int i = 0; i < data.length(); i++) {
        	try {
        		JSONObject tmp = data.getJSONObject(i);
				int id = tmp.getInt("id");
				int type = tmp.getInt("type");
				String name = tmp.getString("name");
				// score and thumb_file_id are kept as strings, unlike the int scores and file ids
				// of the other decoders; as in decodeSearchResultObjects, a failing element is
				// logged and skipped.
				String score = tmp.getString("score");
				int collect_num = tmp.getInt("collect_num");
				int to_num = tmp.getInt("to_num");
                String thumb_file_id = tmp.getString("thumb_file_id");
                String thumb_file_md5 = tmp.getString("thumb_file_md5");
				RecommendObject recommendObject = new RecommendObject();
				recommendObject.id = id;
				recommendObject.type = type;
				recommendObject.name = name;
				recommendObject.score = score;
				recommendObject.collect_num = collect_num;
				recommendObject.to_num = to_num;
				recommendObject.thumb_file_id = thumb_file_id;
                recommendObject.thumb_file_md5 = thumb_file_md5;
				recommendObjects.add(recommendObject);
			} catch (JSONException e) {
				Log.e("decodeRecommendObject", "JSONException@:lengthOf" + i);
			}
		}
        return recommendObjects;
	}
}
