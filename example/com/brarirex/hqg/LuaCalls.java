// The README's start: plays the game's Lua part, which the engine stand-in lacks. It builds AppActivity under
// Robolectric, then makes each call of the file named by -Dcalls on SDK by name, as the engine's Lua bridge does.
// A line is an SDK method name, then its arguments; a String argument is the rest of the line.
package com.brarirex.hqg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brarirex.hqg.sdk.SDK;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LuaCalls {

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so AppActivity has already
        // handed itself to SDK and run SDK.onCreate before the first line is read.
        Robolectric.buildActivity(AppActivity.class).setup();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // The split makes at most two parts, the name and the untouched remainder; a blank
            // line trims to one empty word, which is skipped.
            String[] words = line.trim().split("\\s+", 2);
            if (words[0].isEmpty()) {
                continue;
            }
            // The method is chosen by name alone, so the number of words on the line plays no part
            // in which method is used.
            Method method = findMethod(words[0]);
            String rest = words.length > 1 ? words[1] : "";
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // A String parameter takes the whole remainder, spaces included, and leaves it
                // unconsumed; for "charge {\"orderId\":\"A1\"}" the JSON reaches charge unsplit.
                if (types[i] == String.class) {
                    args[i] = rest;
                    continue;
                }
                String[] next = rest.split("\\s+", 2);
                // Any type other than String or int is read as a boolean, which is true only for
                // the word true in any case; "init 5" gives the int 5, while a missing int leaves
                // "" and parseInt throws.
                args[i] = types[i] == int.class ? Integer.parseInt(next[0]) : Boolean.parseBoolean(next[0]);
                rest = next.length > 1 ? next[1] : "";
            }
            System.out.println("> " + line);
            Object result = method.invoke(null, args);
            if (method.getReturnType() != void.class) {
                System.out.println(words[0] + " returns " + result);
            }
            // This runs what the call posted to the main looper, such as a dialog, so it happens
            // before the next line.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Method findMethod(String name) {
        for (Method method : SDK.class.getMethods()) {
            if (method.getName().equals(name)) {
                return method;
            }
        }
        throw new IllegalArgumentException("SDK has no method " + name);
    }
}
