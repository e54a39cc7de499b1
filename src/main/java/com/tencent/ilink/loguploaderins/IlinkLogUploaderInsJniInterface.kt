/*
 * Declares four native functions, three taking a Long handle and one returning a Long.
 */
package com.tencent.ilink.loguploaderins

object IlinkLogUploaderInsJniInterface {
    external fun aa() : Long
    external fun ab(handle : Long) : Unit
    external fun ac(handle : Long, logInfo : ByteArray) : Unit
    external fun ad(handle : Long) : Unit
}
