package com.dalbetra.view;

public class MyDialog extends android.app.Dialog {
}
