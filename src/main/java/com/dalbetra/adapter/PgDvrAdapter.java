package com.dalbetra.adapter;

public class PgDvrAdapter extends android.widget.BaseAdapter {
}
