// Stand-in for the Unity engine's UnityPlayer: UnitySendMessage prints each message and keeps it
// in `messages` ({object, method, message}) for tests and the start to read and clear.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class UnityPlayer {

    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    private UnityPlayer() {
    }

    public static void UnitySendMessage(String obj, String method, String msg) {
        messages.add(new String[] {obj, method, msg});
        System.out.println("UnitySendMessage " + obj + "." + method + " " + msg);
    }
}
