package com.dalbetra.utils;

public class ReadRecord {
}
