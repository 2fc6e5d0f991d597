package lee.bird.edition.leg;

public final class R {
	public static final class attr {
	}

	public static final class drawable {
		public static final int bg = 0x7f020000;
		public static final int bl10 = 0x7f020001;
		public static final int bl11 = 0x7f020002;
		public static final int bl12 = 0x7f020003;
		public static final int bl13 = 0x7f020004;
		public static final int bl14 = 0x7f020005;
		public static final int bl2 = 0x7f020006;
		public static final int bl3 = 0x7f020007;
		public static final int bl4 = 0x7f020008;
		public static final int bl5 = 0x7f020009;
		public static final int bl6 = 0x7f02000a;
		public static final int bl7 = 0x7f02000b;
		public static final int bl8 = 0x7f02000c;
		public static final int bl9 = 0x7f02000d;
		public static final int bl_icon = 0x7f02000e;
		public static final int button = 0x7f02000f;
		public static final int bw1 = 0x7f020010;
		public static final int bw10 = 0x7f020011;
		public static final int bw2 = 0x7f020012;
		public static final int bw3 = 0x7f020013;
		public static final int bw4 = 0x7f020014;
		public static final int bw5 = 0x7f020015;
		public static final int bw6 = 0x7f020016;
		public static final int bw7 = 0x7f020017;
		public static final int bw8 = 0x7f020018;
		public static final int bw9 = 0x7f020019;
		public static final int bw_icon = 0x7f02001a;
		public static final int down = 0x7f02001b;
		public static final int hs1 = 0x7f02001c;
		public static final int hs10 = 0x7f02001d;
		public static final int hs2 = 0x7f02001e;
		public static final int hs3 = 0x7f02001f;
		public static final int hs4 = 0x7f020020;
		public static final int hs5 = 0x7f020021;
		public static final int hs6 = 0x7f020022;
		public static final int hs7 = 0x7f020023;
		public static final int hs8 = 0x7f020024;
		public static final int hs9 = 0x7f020025;
		public static final int hs_icon = 0x7f020026;
		public static final int hy1 = 0x7f020027;
		public static final int hy10 = 0x7f020028;
		public static final int hy2 = 0x7f020029;
		public static final int hy3 = 0x7f02002a;
		public static final int hy4 = 0x7f02002b;
		public static final int hy5 = 0x7f02002c;
		public static final int hy6 = 0x7f02002d;
		public static final int hy7 = 0x7f02002e;
		public static final int hy8 = 0x7f02002f;
		public static final int hy9 = 0x7f020030;
		public static final int hy_icon = 0x7f020031;
		public static final int icon = 0x7f020032;
		public static final int jd1 = 0x7f020033;
		public static final int jd10 = 0x7f020034;
		public static final int jd2 = 0x7f020035;
		public static final int jd3 = 0x7f020036;
		public static final int jd4 = 0x7f020037;
		public static final int jd5 = 0x7f020038;
		public static final int jd6 = 0x7f020039;
		public static final int jd7 = 0x7f02003a;
		public static final int jd8 = 0x7f02003b;
		public static final int jd9 = 0x7f02003c;
		public static final int jd_icon = 0x7f02003d;
		public static final int kj1 = 0x7f02003e;
		public static final int kj10 = 0x7f02003f;
		public static final int kj11 = 0x7f020040;
		public static final int kj12 = 0x7f020041;
		public static final int kj2 = 0x7f020042;
		public static final int kj4 = 0x7f020043;
		public static final int kj5 = 0x7f020044;
		public static final int kj6 = 0x7f020045;
		public static final int kj7 = 0x7f020046;
		public static final int kj8 = 0x7f020047;
		public static final int kj9 = 0x7f020048;
		public static final int kj_icon = 0x7f020049;
		public static final int ls10 = 0x7f02004a;
		public static final int ls11 = 0x7f02004b;
		public static final int ls12 = 0x7f02004c;
		public static final int ls13 = 0x7f02004d;
		public static final int ls14 = 0x7f02004e;
		public static final int ls15 = 0x7f02004f;
		public static final int ls16 = 0x7f020050;
		public static final int ls17 = 0x7f020051;
		public static final int ls18 = 0x7f020052;
		public static final int ls19 = 0x7f020053;
		public static final int ls2 = 0x7f020054;
		public static final int ls20 = 0x7f020055;
		public static final int ls3 = 0x7f020056;
		public static final int ls6 = 0x7f020057;
		public static final int ls7 = 0x7f020058;
		public static final int ls8 = 0x7f020059;
		public static final int ls9 = 0x7f02005a;
		public static final int ls_icon = 0x7f02005b;
		public static final int more = 0x7f02005c;
		public static final int ms1 = 0x7f02005d;
		public static final int ms10 = 0x7f02005e;
		public static final int ms11 = 0x7f02005f;
		public static final int ms12 = 0x7f020060;
		public static final int ms13 = 0x7f020061;
		public static final int ms14 = 0x7f020062;
		public static final int ms2 = 0x7f020063;
		public static final int ms3 = 0x7f020064;
		public static final int ms4 = 0x7f020065;
		public static final int ms5 = 0x7f020066;
		public static final int ms6 = 0x7f020067;
		public static final int ms7 = 0x7f020068;
		public static final int ms8 = 0x7f020069;
		public static final int ms9 = 0x7f02006a;
		public static final int ms_icon = 0x7f02006b;
		public static final int save = 0x7f02006c;
		public static final int sf1 = 0x7f02006d;
		public static final int sf10 = 0x7f02006e;
		public static final int sf2 = 0x7f02006f;
		public static final int sf3 = 0x7f020070;
		public static final int sf4 = 0x7f020071;
		public static final int sf5 = 0x7f020072;
		public static final int sf6 = 0x7f020073;
		public static final int sf7 = 0x7f020074;
		public static final int sf8 = 0x7f020075;
		public static final int sf9 = 0x7f020076;
		public static final int sf_icon = 0x7f020077;
		public static final int up = 0x7f020078;
		public static final int wall = 0x7f020079;
		public static final int xx1 = 0x7f02007a;
		public static final int xx10 = 0x7f02007b;
		public static final int xx2 = 0x7f02007c;
		public static final int xx3 = 0x7f02007d;
		public static final int xx4 = 0x7f02007e;
		public static final int xx5 = 0x7f02007f;
		public static final int xx6 = 0x7f020080;
		public static final int xx7 = 0x7f020081;
		public static final int xx8 = 0x7f020082;
		public static final int xx9 = 0x7f020083;
		public static final int xx_icon = 0x7f020084;
	}

	public static final class id {
		public static final int AdLinearLayout = 0x7f060002;
		public static final int ib_down = 0x7f060006;
		public static final int ib_up = 0x7f060004;
		public static final int iv_item = 0x7f060000;
		public static final int ll = 0x7f060003;
		public static final int tv = 0x7f060005;
		public static final int tv_item = 0x7f060001;
	}

	public static final class layout {
		public static final int gv_item = 0x7f030000;
		public static final int gv_item_for320 = 0x7f030001;
		public static final int main = 0x7f030002;
		public static final int pic = 0x7f030003;
	}

	public static final class raw {
		public static final int controller_landscape = 0x7f040000;
		public static final int controller_portrait = 0x7f040001;
		public static final int readme = 0x7f040002;
		public static final int roms = 0x7f040003;
	}

	public static final class string {
		public static final int app_name = 0x7f050000;
		public static final int string_bl = 0x7f050001;
		public static final int string_bw = 0x7f050002;
		public static final int string_hs = 0x7f050004;
		public static final int string_hy = 0x7f050003;
		public static final int string_jd = 0x7f050005;
		public static final int string_kj = 0x7f050006;
		public static final int string_ls = 0x7f050007;
		public static final int string_ms = 0x7f050008;
		public static final int string_sf = 0x7f050009;
		public static final int string_xx = 0x7f05000a;
	}
}
