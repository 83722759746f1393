/*
 * Holds a flag, a string and a code taken from a UnityPlayer; a() then either makes one player
 * call or sends the string to native input, and reports soft input closed when the code is 1.
 */
package com.unity3d.player;

final class UnityPlayerClosure10 extends UnityPlayer.c {
    final boolean flag;
    final String text;
    final int code;
    final UnityPlayer outer;

    UnityPlayerClosure10(
            UnityPlayer player,
            final boolean flag1,
            final String text1,
            final int i) {
        player.super((byte) 0);
        outer = player;
        flag = flag1;
        text = text1;
        code = i;
    }

    @Override
    public final void a() {
        // A set flag wins, so the text is ignored even when non-null; a false flag with null text
        // sends nothing.
        if (flag) {
            UnityPlayer.access$4100(outer);
        } else if (text != null) {
            outer.nativeSetInputString(text);
        }
        // Checked after either branch, whatever the flag and text.
        if (code == 1)
            outer.nativeSoftInputClosed();
    }
}
