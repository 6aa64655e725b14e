package com.getui.demo;

public class AlarmMsgIntentService {
}
