package com.dalbetra.service;

public class AlarmService extends android.app.Service {
}
