package com.Player.Core;

public class RtsCustomClient {
}
