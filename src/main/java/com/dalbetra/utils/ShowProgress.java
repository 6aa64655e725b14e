package com.dalbetra.utils;

public class ShowProgress {
}
