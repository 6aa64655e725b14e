package com.dalbetra.adapter;

public class MediaAdapter extends android.widget.BaseAdapter {
}
