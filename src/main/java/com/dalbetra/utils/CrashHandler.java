package com.dalbetra.utils;

public class CrashHandler {
}
