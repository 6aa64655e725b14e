// Stand-in for the video SDK's demo device record (com.Player.Source.TDemoDevInfo); the app only
// keeps it in a serialised DemoInfo.
package com.Player.Source;

import java.io.Serializable;

public class TDemoDevInfo implements Serializable {
}
