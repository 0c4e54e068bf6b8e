package com.fenmelia.gameframe;

/**
 * Description: 常用的ID
 */
public final class R {

	public static final class id{
		/**
		 * webview
		 */
		public static int anounceWebView=0x7f030000;
	}
	
	public static final class attr{
	}

	public static final class layout{
		/**
		 * view 布局
		 */
		public static int announcementlayout=0x7f020000;
		
	}
}
