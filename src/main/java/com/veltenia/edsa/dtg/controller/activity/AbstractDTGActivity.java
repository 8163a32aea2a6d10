package com.veltenia.edsa.dtg.controller.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's activities; a FragmentActivity so they can reach their fragments.
 */
public abstract class AbstractDTGActivity extends FragmentActivity {
}
