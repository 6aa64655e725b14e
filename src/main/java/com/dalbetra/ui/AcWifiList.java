package com.dalbetra.ui;

public class AcWifiList extends android.app.Activity {
}
