package com.Player.Source;

public class TDateTime {
}
