package com.getui.demo;

/**
 * The push library's own service, run in the app; the library does its work in it.
 */
public class DemoPushService extends com.igexin.sdk.PushService {
}
