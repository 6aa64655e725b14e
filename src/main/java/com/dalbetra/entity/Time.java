package com.dalbetra.entity;

public class Time {
}
