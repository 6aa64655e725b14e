package com.dalbetra.utils;

public class StreamData {
}
