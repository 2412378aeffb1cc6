// Stand-in for the Cocos2d-x engine's Lua bridge: there is no Lua, so each call prints what it would hand over.
package org.cocos2dx.lib;

public class Cocos2dxLuaJavaBridge {

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        // The engine's bridge is native and runs that Lua function.
        System.out.println("Lua function " + luaFunctionId + " <- " + value);
        return 0;
    }
}
