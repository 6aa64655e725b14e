package com.Player.Core;

public class PlayerClient {
}
