package com.h5wd.sdk;

import android.app.Activity;

/** The game's activity, which the entry screen opens by name; the example holds the real one. */
public class MainActivity extends Activity {
}
