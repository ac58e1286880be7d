package gr.prisazo;

public final class R {
	public static final class attr {
		public static final int backgroundColor=0x7f010000;
		public static final int keywords=0x7f010003;
		public static final int primaryTextColor=0x7f010001;
		public static final int refreshInterval=0x7f010004;
		public static final int secondaryTextColor=0x7f010002;
	}
	public static final class drawable {
		public static final int address=0x7f020000;
		public static final int call=0x7f020001;
		public static final int contact=0x7f020002;
		public static final int help=0x7f020003;
		public static final int icon=0x7f020004;
		public static final int mback=0x7f020005;
		public static final int search=0x7f020006;
		public static final int settings=0x7f020007;
		public static final int shape_white_toblack_gradient=0x7f020008;
		public static final int tel=0x7f020009;
		public static final int work=0x7f02000a;
	}
	public static final class id {
		public static final int LLadr=0x7f06000a;
		public static final int RelativeLayout01=0x7f060002;
		public static final int TextView01=0x7f060000;
		public static final int ad=0x7f06000d;
		public static final int ad2=0x7f060001;
		public static final int add_tocontacts=0x7f060018;
		public static final int btn_save=0x7f060014;
		public static final int btnsearch=0x7f060004;
		public static final int call_number=0x7f060017;
		public static final int help=0x7f060016;
		public static final int image_address=0x7f06000b;
		public static final int image_occupation=0x7f060008;
		public static final int layout_root=0x7f06000e;
		public static final int linearLayout1=0x7f060010;
		public static final int linearLayout2=0x7f060013;
		public static final int ll1=0x7f060007;
		public static final int searchbar=0x7f060003;
		public static final int settings=0x7f060015;
		public static final int settings_on_startup=0x7f060011;
		public static final int toggleButton1=0x7f060012;
		public static final int txt_address=0x7f06000c;
		public static final int txt_name=0x7f060005;
		public static final int txt_occupation=0x7f060009;
		public static final int txt_tel=0x7f060006;
		public static final int view1=0x7f06000f;
	}
	public static final class layout {
		public static final int main=0x7f030000;
		public static final int numberown=0x7f030001;
		public static final int settings_layout=0x7f030002;
	}
	public static final class menu {
		public static final int main_menu=0x7f050000;
		public static final int numberown_menu=0x7f050001;
	}
	public static final class string {
		public static final int add_to_contacts=0x7f040008;
		public static final int app_name=0x7f040005;
		public static final int btnclose=0x7f040006;
		public static final int call_number=0x7f040007;
		public static final int call_string=0x7f040001;
		public static final int hello=0x7f040004;
		public static final int help_string=0x7f04000a;
		public static final int name_add_tocontacts=0x7f040003;
		public static final int name_add_toexistingContact=0x7f040002;
		public static final int numver=0x7f040000;
		public static final int save_string=0x7f04000c;
		public static final int settings_on_startup_string=0x7f04000b;
		public static final int settings_string=0x7f040009;
	}
	public static final class styleable {
		public static final int[] com_admob_android_ads_AdView={
			0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004
		};
		public static final int com_admob_android_ads_AdView_backgroundColor=0;
		public static final int com_admob_android_ads_AdView_primaryTextColor=1;
		public static final int com_admob_android_ads_AdView_secondaryTextColor=2;
		public static final int com_admob_android_ads_AdView_keywords=3;
		public static final int com_admob_android_ads_AdView_refreshInterval=4;
	}
}
