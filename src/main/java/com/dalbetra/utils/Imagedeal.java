package com.dalbetra.utils;

public class Imagedeal {
}
