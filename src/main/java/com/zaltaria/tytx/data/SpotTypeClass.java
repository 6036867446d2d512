package com.zaltaria.tytx.data;

/**
 * 景点类型的个数
 * 
 */
public class SpotTypeClass implements Comparable<SpotTypeClass> {

	private int spotType = -1 ; // 景点类型 
	private int spotNumber = 0 ; // 景点个数
	
	public SpotTypeClass(){
		
	}
	
	public SpotTypeClass(int aSpotType , int aSpotNum){
		spotType = aSpotType;
		spotNumber = aSpotNum ;
	}
	/**
	 * @return the spotType
	 */
	public int getSpotType() {
		return spotType;
	}
	/**
	 * @param spotType the spotType to set
	 */
	public void setSpotType(int spotType) {
		this.spotType = spotType;
	}
	/**
	 * @return the spotNumber
	 */
	public int getSpotNumber() {
		return spotNumber;
	}
	/**
	 * @param spotNumber the spotNumber to set
	 */
	public void setSpotNumber(int spotNumber) {
		this.spotNumber = spotNumber;
	}
	// 按景点个数降序排列
	@Override
	public int compareTo(SpotTypeClass another) {
		return (spotNumber < another.getSpotNumber() ? 1 : (spotNumber == another.getSpotNumber() ? 0 :  -1));
	}
	
	

}
