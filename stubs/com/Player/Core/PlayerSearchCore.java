package com.Player.Core;

public class PlayerSearchCore {
}
