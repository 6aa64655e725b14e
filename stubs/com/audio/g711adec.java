package com.audio;

public class g711adec {
}
