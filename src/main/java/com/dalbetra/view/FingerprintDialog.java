package com.dalbetra.view;

public class FingerprintDialog extends android.app.Dialog {
}
