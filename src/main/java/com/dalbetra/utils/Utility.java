package com.dalbetra.utils;

public class Utility {
}
