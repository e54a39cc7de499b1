/* Stand-in for the GDT/Tangram ad SDK's splash order (an ad service, not rebuilt). */
package com.qq.e.tg.splash;

public class SplashOrder {
}
