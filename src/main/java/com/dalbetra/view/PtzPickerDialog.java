package com.dalbetra.view;

public class PtzPickerDialog extends android.app.Dialog {
}
