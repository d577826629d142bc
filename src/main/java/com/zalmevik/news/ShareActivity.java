package com.zalmevik.news;

import android.app.Activity;
import android.os.Bundle;

/**
 * Calls only the superclass and sets no layout, so it shows nothing.
 */
public class ShareActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
