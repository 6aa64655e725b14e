package com.dalbetra.utils;

public class Constants {
}
