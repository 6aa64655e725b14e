package com.dalbetra.utils;

public class LocalFile {
}
