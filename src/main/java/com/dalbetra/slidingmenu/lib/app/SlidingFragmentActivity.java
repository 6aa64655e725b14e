package com.dalbetra.slidingmenu.lib.app;

public class SlidingFragmentActivity extends android.support.v4.app.FragmentActivity {
}
