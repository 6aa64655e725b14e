package com.dalbetra.ui;

public class AcSearchDevice extends android.app.Activity {
}
