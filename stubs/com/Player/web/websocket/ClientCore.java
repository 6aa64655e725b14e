package com.Player.web.websocket;

public class ClientCore {
}
