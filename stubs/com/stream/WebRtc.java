package com.stream;

public class WebRtc {
}
