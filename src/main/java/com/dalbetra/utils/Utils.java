package com.dalbetra.utils;

public class Utils {
}
