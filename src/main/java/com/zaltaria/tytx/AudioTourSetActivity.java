/*
 * Lets the user pick the narration range with a seek bar and writes every change to preferences at
 * once. Progress p maps to (p + 1) * iTickValue metres, so with the defaults the bar runs from 0
 * to 7 for 5 to 40 metres.
 */
package com.zaltaria.tytx;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltaria.tytx.total.MyActivity;

/**
 * Narration range setting: iTickCount steps of iTickValue metres, stored as "range_play" in
 * "ifremind" (read by FloatWindowService when it starts).
 */
public class AudioTourSetActivity extends MyActivity {

	public static int iTickCount = 8;
	public static int iTickValue = 5;

	TextView tv_range;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_tour_set);
		tv_range = (TextView) findViewById(R.id.tv_range);
		SeekBar sb_range = (SeekBar) findViewById(R.id.sb_range);
		final SharedPreferences preferences = getSharedPreferences("ifremind", MODE_PRIVATE);
		// When nothing is stored, the range defaults to 8 * 5 / 2 = 20 metres, which puts the
		// thumb at 20 / 5 - 1 = 3.
		int range = preferences.getInt("range_play", iTickCount * iTickValue / 2);
		sb_range.setMax(iTickCount - 1);
		sb_range.setProgress(range / iTickValue - 1);
		showRange(range);
		sb_range.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				int range = (progress + 1) * iTickValue;
				// commit() writes synchronously, so each value is stored before the handler
				// returns.
				preferences.edit().putInt("range_play", range).commit();
				showRange(range);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	private void showRange(int range) {
		tv_range.setText(getString(R.string.map_range_play, range));
	}
}
