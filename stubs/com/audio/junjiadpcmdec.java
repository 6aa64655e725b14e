package com.audio;

public class junjiadpcmdec {
}
