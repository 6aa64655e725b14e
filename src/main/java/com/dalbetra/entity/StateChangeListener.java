package com.dalbetra.entity;

public interface StateChangeListener {
}
