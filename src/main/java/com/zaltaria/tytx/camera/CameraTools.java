/*
 * Logs the device model, brand and manufacturer, and reports whether the model or manufacturer
 * starts with any entry of the list in DefinitionAdvPara, ignoring case.
 */
package com.zaltaria.tytx.camera;

import android.os.Build;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.happytour.utils.DefinitionAdvPara;

public class CameraTools {
	
	public static String getPhoneModel(){
		String PhoneModel = android.os.Build.MODEL;
		MyApp.saveLog("isOurCamera() PhoneModel=" + PhoneModel, "camera.log");
		MyApp.saveLog("isOurCamera() BRAND=" + Build.BRAND, "camera.log");
		MyApp.saveLog("isOurCamera() MANUFACTURER=" + Build.MANUFACTURER, "camera.log");
		return PhoneModel;
	}
	
	public static boolean isOurCamera(){
		String strModel = getPhoneModel().toUpperCase();
		// Concatenating with an empty string turns a null manufacturer into the text "null", so
		// toUpperCase cannot throw.
		String strVendor = "" + Build.MANUFACTURER;
		strVendor = strVendor.toUpperCase();
		String[] sArrayPhoneModelorVendor = DefinitionAdvPara.sArrayPhoneModelorVendor;
		for(int i=0;i<sArrayPhoneModelorVendor.length;i++){
			// This is a prefix match, so an entry "ab" accepts the model "ABC-1".
			if(strModel.startsWith(sArrayPhoneModelorVendor[i].toUpperCase())||strVendor.startsWith(sArrayPhoneModelorVendor[i].toUpperCase())){
				return true;
			}
		}
		return false;
	}

}
