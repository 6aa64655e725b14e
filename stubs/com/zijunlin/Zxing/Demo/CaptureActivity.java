package com.zijunlin.Zxing.Demo;

public class CaptureActivity extends android.app.Activity {
}
