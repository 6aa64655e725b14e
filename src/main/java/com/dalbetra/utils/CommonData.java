package com.dalbetra.utils;

public class CommonData {
}
