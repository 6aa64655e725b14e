package com.Player.Source;

public class Date_Time {
}
