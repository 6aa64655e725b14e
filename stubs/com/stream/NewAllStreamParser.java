package com.stream;

public class NewAllStreamParser {
}
