package com.fenmetix.supersdk;

import com.unity3d.player.UnityPlayer;

/**
 * 向Unity发送消息。type 标明来源（1 用户回调，2 支付回调，3 插件回调），只用于区分调用方，
 * 消息本身原样交给 UnityPlayer。
 */
public class SuperSDKMessager {

    public static void sendMessage(int type, String obj, String func, String msg) {
        UnityPlayer.UnitySendMessage(obj, func, msg);
    }
}
