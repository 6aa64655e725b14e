// Stand-in for the push library's GTCmdMessage (com.igexin.sdk.message), which no registry serves:
// not library code. The type of GTIntentService.onReceiveCommandResult; the stand-in sends none.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
