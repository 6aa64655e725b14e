package com.dalbetra.smartlink;

public class FileOps {
}
