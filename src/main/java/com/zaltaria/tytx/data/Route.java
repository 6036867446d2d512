/*
 * Holds one route as parallel lists of spot ids and spot types, with a name, a sort order, a time
 * and a zoom. getList folds each type into its id. getName decorates the name with a scene name
 * looked up by the route id.
 */
package com.zaltaria.tytx.data;

import com.zaltaria.tytx.MyApp;

import java.util.ArrayList;

public class Route  {
	private String TAG = "Route";
	private String name="";
	private int id=-1;
	private int sortId=-1; 
	private int timer=-1;
	private double minZoom=-1;
	private ArrayList<Integer> spotList = new ArrayList();
	private ArrayList<Integer> spotTypeList = new ArrayList();
	
	public Route() {
		name="";
	}
	
	public String getName() {
		String nameTemp =name;
		// When a scene exists for this route's id, the name becomes "sceneName(routeName)".
		// Otherwise the bare name is returned.
		SceneObject so = MyApp.getInstance().getSceneObject(id);
		if(so!=null){
			nameTemp = so.getScene_name()+"("+name+")";
		}
		return nameTemp;
	}
	public void setName(String name) {
		this.name = name;
	}
	// 按类型给ID加偏移：类型2加100000，类型3加200000
	public ArrayList<Integer> getList() {
		
		ArrayList<Integer> spotListTemp = new ArrayList<Integer>();
		int vale=0;
		// The id and type lists are paired by index. If their sizes differ, for example three ids
		// and two types, an empty list is returned. Example: id 5 with type 2 gives 100005, and id
		// 5 with type 1 stays 5.
		if(spotList.size()== spotTypeList.size()){
			for (int i = 0; i < spotList.size(); i++) {
				int type = spotTypeList.get(i);
				if(type==2){
					vale = 100000+spotList.get(i);
				}else if(type==3){
					vale = 200000+spotList.get(i);
				}else{
					vale=spotList.get(i);
				}
				spotListTemp.add(vale);
			}
		}
		return spotListTemp;
	}
	public void addList(int id) {
		this.spotList.add(id);
	}
	public void addTypeList(int type) {
		this.spotTypeList.add(type);
	}
	public void printRoute() {
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getSortId() {
		return sortId;
	}
	public void setSortId(int sortId) {
		this.sortId = sortId;
	}
	public int getTimer() {
		return timer;
	}
	public void setTimer(int timer) {
		this.timer = timer;
	}
	public double getMinZoom() {
		return minZoom;
	}
	public void setMinZoom(double minZoom) {
		this.minZoom = minZoom;
	}
}
