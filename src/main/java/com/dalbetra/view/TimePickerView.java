package com.dalbetra.view;

public class TimePickerView extends android.app.Dialog {
}
