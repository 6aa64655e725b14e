package com.Player.Core;

public class PlayerCore {
}
