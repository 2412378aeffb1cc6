// Stand-in for the Cocos2d-x engine's activity: no engine, no renderer, so no GL thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

    private static Cocos2dxActivity sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    /** With no renderer there is no GL thread: the task runs at once, on the calling thread. */
    public void runOnGLThread(Runnable task) {
        // The engine's activity queues it for its GL thread instead.
        task.run();
    }
}
