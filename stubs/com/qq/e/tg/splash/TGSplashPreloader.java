/* Stand-in for the GDT/Tangram ad SDK's splash preloader (an ad service, not rebuilt). */
package com.qq.e.tg.splash;

public class TGSplashPreloader {
}
