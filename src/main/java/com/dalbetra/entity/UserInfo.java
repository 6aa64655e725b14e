package com.dalbetra.entity;

public class UserInfo {
}
