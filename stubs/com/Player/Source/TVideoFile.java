package com.Player.Source;

public class TVideoFile {
}
