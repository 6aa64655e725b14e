package com.dalbetra.entity;

public class PlayLayout extends android.widget.LinearLayout {
}
