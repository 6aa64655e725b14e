package com.dalbetra.smartlink;

public class SCCtlOps {
}
