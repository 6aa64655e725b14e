package com.dalbetra.entity;

public class PlayNode {
}
