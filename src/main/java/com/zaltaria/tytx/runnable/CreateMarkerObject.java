/*
 * Holds one marker task's inputs, keyed by id in the runnables' tables; each runnable fills only
 * the fields it uses.
 */
package com.zaltaria.tytx.runnable;

public class CreateMarkerObject {
	//通过id来区分不同的图片
       public int id = 0;
       public String imagePath = "";
       public String savePath = "";
       //景点个数
       public int spotNum = 0;
       //标注类型 
       public int markerType = 0;
       public String title = "";
       public boolean isAudio = false;
}
