package com.igexin.sdk;

public class PushManager {
}
