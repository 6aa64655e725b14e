package com.dalbetra.entity;

public class MediaListItem {
}
