package com.dalbetra.entity;

public class SearchPlayBackFileBean {
}
