package cn.mellerex.libupdater;

public final class R {
	
	public static final class color {
		public static final int black_common = 0x7f060026;
		public static final int white = 0x7f0600af;
	}
	
	public static final class string {
		public static final int hello = 0x7f0f003f;
		public static final int app_name = 0x7f0f0022;
		public static final int down_text = 0x7f0f0033;
		public static final int update_ticket = 0x7f0f009f;
	}
	
	public static final class layout {
		public static final int notic_download = 0x7f0b0124;
	}
	
	public static final class id {
		public static final int download_tip = 0x7f090191;
		public static final int progress_tv = 0x7f09040e;
		public static final int update_app_icon = 0x7f0906c2;
		public static final int update_linear = 0x7f0906c3;
		public static final int update_progressbar = 0x7f0906c4;
	}
}
