package com.dalbetra.view;

public class PullListView extends android.widget.ListView {
}
