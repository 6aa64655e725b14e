package com.dalbetra.utils;

public class SeekTimeBar extends android.view.View {
}
