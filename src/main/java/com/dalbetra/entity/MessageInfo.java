package com.dalbetra.entity;

public class MessageInfo {
}
