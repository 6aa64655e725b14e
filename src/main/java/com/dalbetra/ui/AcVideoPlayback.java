package com.dalbetra.ui;

public class AcVideoPlayback extends android.app.Activity {
}
