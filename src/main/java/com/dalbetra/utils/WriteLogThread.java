package com.dalbetra.utils;

public class WriteLogThread {
}
