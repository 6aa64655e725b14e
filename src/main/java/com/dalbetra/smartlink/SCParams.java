package com.dalbetra.smartlink;

public class SCParams {
}
