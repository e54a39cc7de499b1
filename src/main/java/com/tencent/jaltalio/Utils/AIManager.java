/*
 * Bridges Java to a native AI engine. Key handling and replies go straight through Utils and run
 * on the caller's thread. openAI, closeAI and sendAI each start a new thread running a MyRunable,
 * passing 0, 1 or 2 as its first argument. initAI opens the engine only after EngineSetKey accepts
 * the key, and sendAI returns nothing, so replies are read separately through getReply.
 */
package com.tencent.jaltalio.Utils;

import com.xqms.androidxqms.Utils;

public class AIManager {

    public static native void onPickPicture(boolean isSuccess, byte[] jpegBytes, String path, String base64);

    public static native void onSaveAlbum(boolean isSuccess);

    public static String getAIKey(String getKey) {
        System.out.println("AIManager:getAIKey:" + getKey);
        String returnValue = Utils.EngineGetInitKey(getKey);
        System.out.println("AIManager:getAIKeyResult");
        return returnValue;
    }

    public static boolean initAI(String initkey) {
        System.out.println("AIManager:initAI");
        boolean success = Utils.EngineSetKey(initkey);
        // openAI runs only when the key was accepted; on false no thread is started and the caller
        // simply gets false back.
        if (success) {
            openAI();
        }
        return success;
    }

    public static void openAI() {
        System.out.println("AIManager:openAI!");
        // Each call starts its own unjoined thread, so open, close and send calls made close
        // together are not ordered against one another.
        Runnable myRunable = new MyRunable(0, "", "", "");
        Thread thread = new Thread(myRunable);
        thread.start();
    }

    public static void closeAI() {
        System.out.println("AIManager:closeAI!");
        Runnable myRunable = new MyRunable(1, "", "", "");
        Thread thread = new Thread(myRunable);
        thread.start();
    }

    public static void sendAI(String text, String userid, String img) {
        System.out.println("AIManager:sendAI:" + text + "  " + userid + "  " + img);
        Runnable myRunable = new MyRunable(2, text, userid, img);
        Thread thread = new Thread(myRunable);
        thread.start();
    }

    public static String getReply() {
        String returnValue = Utils.EngineReply();
        System.out.println("AIManager:getReply:" + returnValue);
        return returnValue;
    }

    public static int getCoreNum() {
        return Runtime.getRuntime().availableProcessors();
    }
}
