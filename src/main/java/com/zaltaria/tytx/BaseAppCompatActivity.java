package com.zaltaria.tytx;

import com.zaltaria.tytx.total.MyActivity;

/**
 * Base of the footprint screens; the same as the app's other screens.
 */
public class BaseAppCompatActivity extends MyActivity {
}
