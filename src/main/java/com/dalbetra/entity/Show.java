package com.dalbetra.entity;

public class Show {
}
