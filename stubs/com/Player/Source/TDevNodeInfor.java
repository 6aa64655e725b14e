package com.Player.Source;

public class TDevNodeInfor {
}
