package com.Player.Source;

public class TFileListNode {
}
