/*
 * Runs one chess-AI engine call on whatever thread executes it. The op chosen at construction
 * picks the call: 0 opens the engine and prints the result, 1 closes it, and 2 sends text, userid
 * and img. Any other op does nothing.
 */
package com.tencent.jaltalio.Utils;

/**
 * The chess-AI worker: op 0 opens the engine, 1 closes it, 2 sends it a message.
 */
public class MyRunable implements Runnable {
    private final int op;
    private final String text;
    private final String userid;
    private final String img;

    public MyRunable(int op, String text, String userid, String img) {
        this.op = op;
        this.text = text;
        this.userid = userid;
        this.img = img;
    }

    @Override
    public void run() {
        switch (op) {
            case 0:
                System.out.println("AIManager:open:" + com.xqms.androidxqms.Utils.EngineOpen());
                break;
            case 1:
                com.xqms.androidxqms.Utils.EngineClose();
                break;
            case 2:
                // Only this case reads text, userid and img, so the other ops can be built with
                // any values for them.
                com.xqms.androidxqms.Utils.EngineSend(text, userid, img);
                break;
            default:
                break;
        }
    }
}
