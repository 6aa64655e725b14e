package com.dalbetra.slidingmenu.lib;

public class SlidingMenu extends android.widget.RelativeLayout {
}
