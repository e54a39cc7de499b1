/*
 * Holds a companion object with a readPixels function that takes no arguments and returns nothing.
 */
package com.tencent.wemagic.util

class MBFileUtil {

    companion object {

        fun readPixels() {



        }

    }
}
