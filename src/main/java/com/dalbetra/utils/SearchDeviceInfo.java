package com.dalbetra.utils;

public class SearchDeviceInfo {
}
