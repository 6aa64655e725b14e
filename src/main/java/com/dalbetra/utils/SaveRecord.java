package com.dalbetra.utils;

public class SaveRecord {
}
