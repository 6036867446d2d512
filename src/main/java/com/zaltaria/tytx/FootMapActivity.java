package com.zaltaria.tytx;

import com.zaltaria.tytx.trace.TraceCollection;
import com.zaltaria.tytx.trace.TraceLine;

/**
 * Map of one footprint line (extras "type" 0 local / 1 network, "linename" line md5), replayed
 * along its points once the map is ready.
 */
public class FootMapActivity extends NewGuidMapActivity_SdkMapNew {

	@Override
	public TraceLine getTraceLine() {
		return TraceCollection.getInstance().getTraceline(getIntent().getStringExtra("linename"), getIntent().getIntExtra("type", 0));
	}

	@Override
	public int getTemplateType() {
		// Template 3 makes footAnimEvent start the line replay once the map is ready.
		return 3;
	}

	@Override
	public int getInitMapType() {
		return 103;
	}

	@Override
	public int getSelectSpotId() {
		// -1 means no spot is preselected.
		return -1;
	}
}
