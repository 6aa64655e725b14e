package com.getui.demo;

public class DemoPushService {
}
