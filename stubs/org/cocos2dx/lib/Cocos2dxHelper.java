// Stand-in for the Cocos2d-x engine's helper: there is no engine to end.
package org.cocos2dx.lib;

public class Cocos2dxHelper {

    public static void end() {
    }

    public static void terminateProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
