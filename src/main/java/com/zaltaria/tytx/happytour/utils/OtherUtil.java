package com.zaltaria.tytx.happytour.utils;

import com.zaltaria.tytx.data.DataLoad;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Number and distance formatting for display and speech. */
public class OtherUtil {

	public static float formatNumberFloat(float value, int decimals) {
		// BigDecimal(float) takes the float's exact binary value, so values that look halfway may
		// round down.
		return new BigDecimal(value).setScale(decimals, RoundingMode.HALF_UP).floatValue();
	}

	/** "850m" / "1.2km" style, via DataLoad.FormatDistance. */
	public static String FormatDistanceNew(float metres) {
		return DataLoad.FormatDistance(metres);
	}

	/** Spoken distance: kilometres with one decimal from 1000 m, else metres rounded to 10. */
	public static String getDistanceNote(float metres) {
		if (metres >= 1000) {
			// 1250 m gives 1.3 (HALF_UP on an exact 1.25).
			return formatNumberFloat(metres / 1000f, 1) + DefinitionAdv.getStringLang("str_txt_kilometer_full");
		}
		// Adding 5 then truncating rounds to the nearest ten: 994 gives 990, 995 gives 1000.
		return ((int) ((metres + 5) / 10)) * 10 + DefinitionAdv.getStringLang("str_txt_meter_full");
	}
}
