/* Stand-in for the GDT/Tangram ad SDK's login types (an ad service, not rebuilt). */
package com.qq.e.comm.constants;

public enum LoginType {
    Unknow, WeiXin, QQ
}
