package com.dalbetra.entity;

public class Config {
}
