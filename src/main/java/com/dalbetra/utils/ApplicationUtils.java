package com.dalbetra.utils;

public class ApplicationUtils {
}
