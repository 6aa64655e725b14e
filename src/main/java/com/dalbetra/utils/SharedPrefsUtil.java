package com.dalbetra.utils;

public class SharedPrefsUtil {
}
