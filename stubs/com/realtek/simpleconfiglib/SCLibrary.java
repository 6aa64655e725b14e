package com.realtek.simpleconfiglib;

public class SCLibrary {
}
