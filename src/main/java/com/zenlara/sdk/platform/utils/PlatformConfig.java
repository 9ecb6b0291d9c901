package com.zenlara.sdk.platform.utils;

public class PlatformConfig {
	/** 广告析类名：com.zenlara.sdk.ad.ReflectClass */
	public static final String DEFAULT_PACKAGENAME = "com.zenlara.sdk.ad.ReflectClass";

	/** 存放广告析类包名字段key */
	public static final String SP_PACKAGENAME_KEY = "core_packagename";
	/** 是否采用反射调用 */
	public static final boolean IS_REFLECT = true;

	public static final boolean IS_PRINT_LOG = false;

	/** SDK版本号 */
	public static final String SDK_VERSION = "49";

	/** 配置广告的来源 */
	public class AdSource {
		public static final int TT = 9;
		public static final int GDT = 1;
		public static final int SSP = 10000;

	}

	/** 配置GDT Banner 刷新时间 */
	public static final int GDT_BANNERAD_DEFAULT_REFRESH = 29;

	/** 配置广告的类型 */
	public class AdType {
		/** 开屏 */
		public static final String SPLASHAD = "0";
		/** banner广告 */
		public static final String BANNERAD = "1";
		/** 插屏 */
		public static final String INTERSTITIAAD = "2";
		/** 原生模板 */
		public static final String NATIVE_AD = "3";
	}

	/** 显示广告的ACTIVITY类名 */
	public static final String ACTIVITYWEB_CLASSNAME = "com.zenlara.sdk.platform.show.MActivity";

	/** SSP给广告添加上的广告标识（左上角） */
	public static final String SSP_AD_MARK_IMG = "ssp/spp_ad_mark.png";

	/** 圆形广告关闭按钮 */
	public static final String CIRCLE_CLOSE_IMG = "ssp/ssp_ad_circle_close.png";

}
