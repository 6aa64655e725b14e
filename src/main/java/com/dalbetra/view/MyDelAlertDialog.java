package com.dalbetra.view;

public class MyDelAlertDialog extends android.app.Dialog {
}
