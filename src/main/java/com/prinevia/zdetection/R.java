package com.prinevia.zdetection;

/**
 * The SDK's resource ids. The app's resource table gives these names the same ids
 * (src/main/res/values/public.xml).
 */
public final class R {
/**
 * Holds Android string resource ids. Each value uses the 0xPPTTEEEE layout: package byte 0x7f,
 * type byte 0x10, then a 16-bit entry index. Every id here therefore lies in
 * 0x7f100000..0x7f10ffff.
 */
public static final class string {
    /**
     * The private constructor and the final class mean this type is never instantiated or
     * subclassed. It is only a holder for static ids.
     */
    private string() {
        super();
    }

    /**
     * These are blank finals. javac requires each to be assigned exactly once in the static block
     * below. Dropping an assignment, or adding a second one, is a compile error.
     */
    public static final int res_7f1000ae;
    public static final int res_7f1000af;
    public static final int res_7f1000b0;
    public static final int res_7f1000b1;
    public static final int res_7f1000b2;
    public static final int res_7f1000b3;
    public static final int res_7f1000b4;
    public static final int res_7f1000b5;
    public static final int res_7f1000b6;
    /**
     * Entry indexes jump from 0xb6 to 0xe8 here. Ids need not be contiguous, but each must match
     * the id the packaged resource table gives that string.
     */
    public static final int res_7f1000e8;
    public static final int res_7f1000e9;
    public static final int res_7f1000ea;
    public static final int res_7f1000eb;
    public static final int res_7f1000ec;
    public static final int res_7f1000ed;
    public static final int res_7f1000ee;
    public static final int res_7f1000ef;
    public static final int res_7f1000f0;
    /**
     * This one has a constant initializer, so it is a compile-time constant. javac copies
     * 2131756111 into every class that reads it. Changing it here reaches callers only once they
     * are recompiled.
     */
    public static final int release_acceptor = 2131756111;
    public static final int res_7f1000f1;
    /**
     * This is also a compile-time constant and is inlined into callers. 2131756194 is 0x7f1004a2,
     * entry 0x4a2.
     */
    public static final int staging_acceptor = 2131756194;
    public static final int res_7f1000f2;
    /**
     * This is a blank final, unlike its constant neighbours. It is assigned near the end of the
     * static block (2131756209, 0x7f1004b1), so it is not inlined and cannot be a case label.
     */
    public static final int tenant_id;
    public static final int res_7f1000f3;
    /**
     * This is a blank final, assigned last in the static block. 2131756239 is 0x7f1004cf.
     */
    public static final int unknown_event;
    /**
     * This is a compile-time constant. 2131756241 is 0x7f1004d1, the highest id in this class.
     */
    public static final int unsecured_wifi_network = 2131756241;
    public static final int res_7f1000f4;
    public static final int res_7f1000f5;
    public static final int res_7f1000f6;
    public static final int res_7f1000f7;
    public static final int res_7f1000f8;
    public static final int res_7f1000f9;
    /**
     * Declaration order differs from value order. This field is declared early but gets 2131755309
     * (0x7f10012d) in the static block. Only the name-to-value pairing matters.
     */
    public static final int res_7f10012d;
    public static final int res_7f100161;
    public static final int res_7f100196;
    public static final int res_7f1001ca;
    public static final int res_7f1001fe;
    /**
     * 0x7f10040f is 2131756047. It is assigned in the 0x40e..0x416 run near the end of the static
     * block.
     */
    public static final int res_7f10040f;
    public static final int res_7f1000fa;
    public static final int res_7f10012e;
    public static final int res_7f100162;
    public static final int res_7f100197;
    public static final int res_7f1001cb;
    public static final int res_7f1001ff;
    public static final int res_7f100410;
    public static final int res_7f1000fb;
    public static final int res_7f10012f;
    public static final int res_7f100163;
    public static final int res_7f100198;
    public static final int res_7f1001cc;
    public static final int res_7f100200;
    public static final int res_7f100411;
    public static final int res_7f1000fc;
    public static final int res_7f100130;
    public static final int res_7f100164;
    public static final int res_7f100199;
    public static final int res_7f1001cd;
    public static final int res_7f100201;
    public static final int res_7f100412;
    public static final int res_7f1000fd;
    public static final int res_7f100131;
    public static final int res_7f100165;
    public static final int res_7f10019a;
    public static final int res_7f1001ce;
    public static final int res_7f100202;
    public static final int res_7f100413;
    public static final int res_7f1000fe;
    public static final int res_7f100132;
    public static final int res_7f100166;
    public static final int res_7f10019b;
    public static final int res_7f1001cf;
    public static final int res_7f100203;
    public static final int res_7f100414;
    public static final int res_7f1000ff;
    public static final int res_7f100133;
    public static final int res_7f100167;
    public static final int res_7f10019c;
    public static final int res_7f1001d0;
    public static final int res_7f100204;
    public static final int res_7f100415;
    public static final int res_7f100100;
    public static final int res_7f100134;
    public static final int res_7f100168;
    public static final int res_7f10019d;
    public static final int res_7f1001d1;
    public static final int res_7f100205;
    public static final int res_7f100416;
    public static final int res_7f100101;
    public static final int res_7f100135;
    public static final int res_7f100169;
    public static final int res_7f10019e;
    public static final int res_7f1001d2;
    public static final int res_7f100206;
    /**
     * 0x7f1004b9 is 2131756217, which is above tenant_id's 0x7f1004b1. Ids from different runs
     * interleave by value while staying distinct.
     */
    public static final int res_7f1004b9;
    public static final int res_7f100102;
    public static final int res_7f100136;
    public static final int res_7f10016a;
    public static final int res_7f10019f;
    public static final int res_7f1001d3;
    public static final int res_7f100207;
    public static final int res_7f1004ba;
    public static final int res_7f100103;
    public static final int res_7f100137;
    public static final int res_7f10016b;
    public static final int res_7f1001a0;
    public static final int res_7f1001d4;
    public static final int res_7f100208;
    public static final int res_7f1004bb;
    public static final int res_7f100104;
    public static final int res_7f100138;
    public static final int res_7f10016c;
    public static final int res_7f1001a1;
    public static final int res_7f1001d5;
    public static final int res_7f100209;
    public static final int res_7f100105;
    public static final int res_7f100139;
    public static final int res_7f10016d;
    public static final int res_7f1001a2;
    public static final int res_7f1001d6;
    public static final int res_7f10020a;
    public static final int res_7f100106;
    public static final int res_7f10013a;
    public static final int res_7f10016e;
    public static final int res_7f1001a3;
    public static final int res_7f1001d7;
    public static final int res_7f10020b;
    public static final int res_7f100107;
    public static final int res_7f10013b;
    public static final int res_7f10016f;
    public static final int res_7f1001a4;
    public static final int res_7f1001d8;
    public static final int res_7f10020c;
    public static final int res_7f100108;
    public static final int res_7f10013c;
    public static final int res_7f100171;
    public static final int res_7f1001a5;
    public static final int res_7f1001d9;
    public static final int res_7f10020d;
    public static final int res_7f100109;
    public static final int res_7f10013d;
    public static final int res_7f100172;
    public static final int res_7f1001a6;
    public static final int res_7f1001da;
    public static final int res_7f10020e;
    public static final int res_7f10010a;
    public static final int res_7f10013e;
    public static final int res_7f100173;
    public static final int res_7f1001a7;
    public static final int res_7f1001db;
    public static final int res_7f10020f;
    public static final int res_7f10010b;
    public static final int res_7f10013f;
    public static final int res_7f100174;
    public static final int res_7f1001a8;
    public static final int res_7f1001dc;
    public static final int res_7f100210;
    public static final int res_7f10010c;
    public static final int res_7f100140;
    public static final int res_7f100175;
    public static final int res_7f1001a9;
    public static final int res_7f1001dd;
    public static final int res_7f100211;
    public static final int res_7f10010d;
    public static final int res_7f100141;
    public static final int res_7f100176;
    public static final int res_7f1001aa;
    public static final int res_7f1001de;
    public static final int res_7f100212;
    public static final int res_7f10010e;
    public static final int res_7f100142;
    public static final int res_7f100177;
    public static final int res_7f1001ab;
    public static final int res_7f1001df;
    public static final int res_7f100213;
    public static final int res_7f10010f;
    public static final int res_7f100143;
    public static final int res_7f100178;
    public static final int res_7f1001ac;
    public static final int res_7f1001e0;
    public static final int res_7f100214;
    public static final int res_7f100110;
    public static final int res_7f100144;
    public static final int res_7f100179;
    public static final int res_7f1001ad;
    public static final int res_7f1001e1;
    public static final int res_7f100215;
    public static final int res_7f100111;
    public static final int res_7f100145;
    public static final int res_7f10017a;
    public static final int res_7f1001ae;
    public static final int res_7f1001e2;
    public static final int res_7f100216;
    public static final int res_7f100112;
    public static final int res_7f100146;
    public static final int res_7f10017b;
    public static final int res_7f1001af;
    public static final int res_7f1001e3;
    public static final int res_7f100217;
    public static final int res_7f100113;
    public static final int res_7f100147;
    public static final int res_7f10017c;
    public static final int res_7f1001b0;
    public static final int res_7f1001e4;
    public static final int res_7f100218;
    public static final int res_7f100114;
    public static final int res_7f100148;
    public static final int res_7f10017d;
    public static final int res_7f1001b1;
    public static final int res_7f1001e5;
    public static final int res_7f100219;
    public static final int res_7f100115;
    public static final int res_7f100149;
    public static final int res_7f10017e;
    public static final int res_7f1001b2;
    public static final int res_7f1001e6;
    public static final int res_7f10021a;
    public static final int res_7f100116;
    public static final int res_7f10014a;
    public static final int res_7f10017f;
    public static final int res_7f1001b3;
    public static final int res_7f1001e7;
    public static final int res_7f10021b;
    public static final int res_7f100117;
    public static final int res_7f10014b;
    public static final int res_7f100180;
    public static final int res_7f1001b4;
    public static final int res_7f1001e8;
    public static final int res_7f10021c;
    public static final int res_7f100118;
    public static final int res_7f10014c;
    public static final int res_7f100181;
    public static final int res_7f1001b5;
    public static final int res_7f1001e9;
    public static final int res_7f10021d;
    public static final int res_7f100119;
    public static final int res_7f10014d;
    public static final int res_7f100182;
    public static final int res_7f1001b6;
    public static final int res_7f1001ea;
    public static final int res_7f10021e;
    public static final int res_7f10011a;
    public static final int res_7f10014e;
    public static final int res_7f100183;
    public static final int res_7f1001b7;
    public static final int res_7f1001eb;
    public static final int res_7f10021f;
    public static final int res_7f10011b;
    public static final int res_7f10014f;
    public static final int res_7f100184;
    public static final int res_7f1001b8;
    public static final int res_7f1001ec;
    public static final int res_7f100220;
    public static final int res_7f10011c;
    public static final int res_7f100150;
    public static final int res_7f100185;
    public static final int res_7f1001b9;
    public static final int res_7f1001ed;
    public static final int res_7f100221;
    public static final int res_7f10011d;
    public static final int res_7f100151;
    public static final int res_7f100186;
    public static final int res_7f1001ba;
    public static final int res_7f1001ee;
    public static final int res_7f100222;
    public static final int res_7f10011e;
    public static final int res_7f100152;
    public static final int res_7f100187;
    public static final int res_7f1001bb;
    public static final int res_7f1001ef;
    public static final int res_7f100223;
    public static final int res_7f10011f;
    public static final int res_7f100153;
    public static final int res_7f100188;
    public static final int res_7f1001bc;
    public static final int res_7f1001f0;
    public static final int res_7f100224;
    public static final int res_7f100120;
    public static final int res_7f100154;
    public static final int res_7f100189;
    public static final int res_7f1001bd;
    public static final int res_7f1001f1;
    public static final int res_7f100368;
    public static final int res_7f100121;
    public static final int res_7f100155;
    public static final int res_7f10018a;
    public static final int res_7f1001be;
    public static final int res_7f1001f2;
    public static final int res_7f100369;
    public static final int res_7f100122;
    public static final int res_7f100156;
    public static final int res_7f10018b;
    public static final int res_7f1001bf;
    public static final int res_7f1001f3;
    public static final int res_7f10036a;
    public static final int res_7f100123;
    public static final int res_7f100157;
    public static final int res_7f10018c;
    public static final int res_7f1001c0;
    public static final int res_7f1001f4;
    public static final int res_7f10036b;
    public static final int res_7f100124;
    public static final int res_7f100158;
    public static final int res_7f10018d;
    public static final int res_7f1001c1;
    public static final int res_7f1001f5;
    public static final int res_7f10036c;
    public static final int res_7f100125;
    public static final int res_7f100159;
    public static final int res_7f10018e;
    public static final int res_7f1001c2;
    public static final int res_7f1001f6;
    public static final int res_7f10036d;
    public static final int res_7f100126;
    public static final int res_7f10015a;
    public static final int res_7f10018f;
    public static final int res_7f1001c3;
    public static final int res_7f1001f7;
    public static final int res_7f10036e;
    public static final int res_7f100127;
    public static final int res_7f10015b;
    public static final int res_7f100190;
    public static final int res_7f1001c4;
    public static final int res_7f1001f8;
    public static final int res_7f10036f;
    public static final int res_7f100128;
    public static final int res_7f10015c;
    public static final int res_7f100191;
    public static final int res_7f1001c5;
    public static final int res_7f1001f9;
    public static final int res_7f100370;
    public static final int res_7f100129;
    public static final int res_7f10015d;
    public static final int res_7f100192;
    public static final int res_7f1001c6;
    public static final int res_7f1001fa;
    public static final int res_7f100371;
    public static final int res_7f10012a;
    public static final int res_7f10015e;
    public static final int res_7f100193;
    public static final int res_7f1001c7;
    public static final int res_7f1001fb;
    public static final int res_7f1003cb;
    public static final int res_7f10012b;
    public static final int res_7f10015f;
    public static final int res_7f100194;
    public static final int res_7f1001c8;
    public static final int res_7f1001fc;
    public static final int res_7f1003cc;
    public static final int res_7f10012c;
    public static final int res_7f100160;
    public static final int res_7f100195;
    public static final int res_7f1001c9;
    public static final int res_7f1001fd;
    public static final int res_7f10040e;

    // The strings the VPN reads (ZVpnService, ZVpnApi), 0x7f1004d2..0x7f1004dd.
    public static final int vpn_session_name = 2131756242;
    public static final int phishing_intercept_title = 2131756243;
    public static final int phishing_intercept_body = 2131756244;
    public static final int intercept_button_back = 2131756245;
    public static final int intercept_button_continue = 2131756246;
    public static final int intercept_checkbox = 2131756247;
    public static final int intercept_img_shield = 2131756248;
    public static final int intercept_brand_logo_part1 = 2131756249;
    public static final int intercept_brand_logo_part2 = 2131756250;
    public static final int intercept_brand_logo_background_color = 2131756251;
    public static final int sinkhole_blocked_default = 2131756252;
    public static final int sinkhole_blocked_domain = 2131756253;

    static {
        // This block runs once, when the class is first initialized. Reads of the blank finals
        // from other classes always see the assigned values, never the default 0.
        res_7f1000ae = 2131755182;
        res_7f1000af = 2131755183;
        res_7f1000b0 = 2131755184;
        res_7f1000b1 = 2131755185;
        res_7f1000b2 = 2131755186;
        res_7f1000b3 = 2131755187;
        res_7f1000b4 = 2131755188;
        res_7f1000b5 = 2131755189;
        res_7f1000b6 = 2131755190;
        // Value 2131755240 is 0x7f1000e8. The run 0xe8..0x16f increases by exactly one per field.
        res_7f1000e8 = 2131755240;
        res_7f1000e9 = 2131755241;
        res_7f1000ea = 2131755242;
        res_7f1000eb = 2131755243;
        res_7f1000ec = 2131755244;
        res_7f1000ed = 2131755245;
        res_7f1000ee = 2131755246;
        res_7f1000ef = 2131755247;
        // res_7f1000f0 and the later res_7f1000f1 are assigned here, although release_acceptor was
        // declared between them. Declaration position has no effect on the value.
        res_7f1000f0 = 2131755248;
        res_7f1000f1 = 2131755249;
        res_7f1000f2 = 2131755250;
        res_7f1000f3 = 2131755251;
        res_7f1000f4 = 2131755252;
        res_7f1000f5 = 2131755253;
        res_7f1000f6 = 2131755254;
        res_7f1000f7 = 2131755255;
        res_7f1000f8 = 2131755256;
        res_7f1000f9 = 2131755257;
        res_7f1000fa = 2131755258;
        res_7f1000fb = 2131755259;
        res_7f1000fc = 2131755260;
        res_7f1000fd = 2131755261;
        res_7f1000fe = 2131755262;
        res_7f1000ff = 2131755263;
        res_7f100100 = 2131755264;
        res_7f100101 = 2131755265;
        res_7f100102 = 2131755266;
        res_7f100103 = 2131755267;
        res_7f100104 = 2131755268;
        res_7f100105 = 2131755269;
        res_7f100106 = 2131755270;
        res_7f100107 = 2131755271;
        res_7f100108 = 2131755272;
        res_7f100109 = 2131755273;
        res_7f10010a = 2131755274;
        res_7f10010b = 2131755275;
        res_7f10010c = 2131755276;
        res_7f10010d = 2131755277;
        res_7f10010e = 2131755278;
        res_7f10010f = 2131755279;
        res_7f100110 = 2131755280;
        res_7f100111 = 2131755281;
        res_7f100112 = 2131755282;
        res_7f100113 = 2131755283;
        res_7f100114 = 2131755284;
        res_7f100115 = 2131755285;
        res_7f100116 = 2131755286;
        res_7f100117 = 2131755287;
        res_7f100118 = 2131755288;
        res_7f100119 = 2131755289;
        res_7f10011a = 2131755290;
        res_7f10011b = 2131755291;
        res_7f10011c = 2131755292;
        res_7f10011d = 2131755293;
        res_7f10011e = 2131755294;
        res_7f10011f = 2131755295;
        res_7f100120 = 2131755296;
        res_7f100121 = 2131755297;
        res_7f100122 = 2131755298;
        res_7f100123 = 2131755299;
        res_7f100124 = 2131755300;
        res_7f100125 = 2131755301;
        res_7f100126 = 2131755302;
        res_7f100127 = 2131755303;
        res_7f100128 = 2131755304;
        res_7f100129 = 2131755305;
        res_7f10012a = 2131755306;
        res_7f10012b = 2131755307;
        res_7f10012c = 2131755308;
        res_7f10012d = 2131755309;
        res_7f10012e = 2131755310;
        res_7f10012f = 2131755311;
        res_7f100130 = 2131755312;
        res_7f100131 = 2131755313;
        res_7f100132 = 2131755314;
        res_7f100133 = 2131755315;
        res_7f100134 = 2131755316;
        res_7f100135 = 2131755317;
        res_7f100136 = 2131755318;
        res_7f100137 = 2131755319;
        res_7f100138 = 2131755320;
        res_7f100139 = 2131755321;
        res_7f10013a = 2131755322;
        res_7f10013b = 2131755323;
        res_7f10013c = 2131755324;
        res_7f10013d = 2131755325;
        res_7f10013e = 2131755326;
        res_7f10013f = 2131755327;
        res_7f100140 = 2131755328;
        res_7f100141 = 2131755329;
        res_7f100142 = 2131755330;
        res_7f100143 = 2131755331;
        res_7f100144 = 2131755332;
        res_7f100145 = 2131755333;
        res_7f100146 = 2131755334;
        res_7f100147 = 2131755335;
        res_7f100148 = 2131755336;
        res_7f100149 = 2131755337;
        res_7f10014a = 2131755338;
        res_7f10014b = 2131755339;
        res_7f10014c = 2131755340;
        res_7f10014d = 2131755341;
        res_7f10014e = 2131755342;
        res_7f10014f = 2131755343;
        res_7f100150 = 2131755344;
        res_7f100151 = 2131755345;
        res_7f100152 = 2131755346;
        res_7f100153 = 2131755347;
        res_7f100154 = 2131755348;
        res_7f100155 = 2131755349;
        res_7f100156 = 2131755350;
        res_7f100157 = 2131755351;
        res_7f100158 = 2131755352;
        res_7f100159 = 2131755353;
        res_7f10015a = 2131755354;
        res_7f10015b = 2131755355;
        res_7f10015c = 2131755356;
        res_7f10015d = 2131755357;
        res_7f10015e = 2131755358;
        res_7f10015f = 2131755359;
        res_7f100160 = 2131755360;
        res_7f100161 = 2131755361;
        res_7f100162 = 2131755362;
        res_7f100163 = 2131755363;
        res_7f100164 = 2131755364;
        res_7f100165 = 2131755365;
        res_7f100166 = 2131755366;
        res_7f100167 = 2131755367;
        res_7f100168 = 2131755368;
        res_7f100169 = 2131755369;
        res_7f10016a = 2131755370;
        res_7f10016b = 2131755371;
        res_7f10016c = 2131755372;
        res_7f10016d = 2131755373;
        res_7f10016e = 2131755374;
        // Entry 0x16f is followed directly by 0x171 below. No field in this class has value
        // 2131755376, so nothing resolves to that id through this class.
        res_7f10016f = 2131755375;
        // 0x7f100171 is 2131755008 plus 369, which is 2131755377. The sequential run resumes here
        // through 0x224.
        res_7f100171 = 2131755377;
        res_7f100172 = 2131755378;
        res_7f100173 = 2131755379;
        res_7f100174 = 2131755380;
        res_7f100175 = 2131755381;
        res_7f100176 = 2131755382;
        res_7f100177 = 2131755383;
        res_7f100178 = 2131755384;
        res_7f100179 = 2131755385;
        res_7f10017a = 2131755386;
        res_7f10017b = 2131755387;
        res_7f10017c = 2131755388;
        res_7f10017d = 2131755389;
        res_7f10017e = 2131755390;
        res_7f10017f = 2131755391;
        res_7f100180 = 2131755392;
        res_7f100181 = 2131755393;
        res_7f100182 = 2131755394;
        res_7f100183 = 2131755395;
        res_7f100184 = 2131755396;
        res_7f100185 = 2131755397;
        res_7f100186 = 2131755398;
        res_7f100187 = 2131755399;
        res_7f100188 = 2131755400;
        res_7f100189 = 2131755401;
        res_7f10018a = 2131755402;
        res_7f10018b = 2131755403;
        res_7f10018c = 2131755404;
        res_7f10018d = 2131755405;
        res_7f10018e = 2131755406;
        res_7f10018f = 2131755407;
        res_7f100190 = 2131755408;
        res_7f100191 = 2131755409;
        res_7f100192 = 2131755410;
        res_7f100193 = 2131755411;
        res_7f100194 = 2131755412;
        res_7f100195 = 2131755413;
        res_7f100196 = 2131755414;
        res_7f100197 = 2131755415;
        res_7f100198 = 2131755416;
        res_7f100199 = 2131755417;
        res_7f10019a = 2131755418;
        res_7f10019b = 2131755419;
        res_7f10019c = 2131755420;
        res_7f10019d = 2131755421;
        res_7f10019e = 2131755422;
        res_7f10019f = 2131755423;
        res_7f1001a0 = 2131755424;
        res_7f1001a1 = 2131755425;
        res_7f1001a2 = 2131755426;
        res_7f1001a3 = 2131755427;
        res_7f1001a4 = 2131755428;
        res_7f1001a5 = 2131755429;
        res_7f1001a6 = 2131755430;
        res_7f1001a7 = 2131755431;
        res_7f1001a8 = 2131755432;
        res_7f1001a9 = 2131755433;
        res_7f1001aa = 2131755434;
        res_7f1001ab = 2131755435;
        res_7f1001ac = 2131755436;
        res_7f1001ad = 2131755437;
        res_7f1001ae = 2131755438;
        res_7f1001af = 2131755439;
        res_7f1001b0 = 2131755440;
        res_7f1001b1 = 2131755441;
        res_7f1001b2 = 2131755442;
        res_7f1001b3 = 2131755443;
        res_7f1001b4 = 2131755444;
        res_7f1001b5 = 2131755445;
        res_7f1001b6 = 2131755446;
        res_7f1001b7 = 2131755447;
        res_7f1001b8 = 2131755448;
        res_7f1001b9 = 2131755449;
        res_7f1001ba = 2131755450;
        res_7f1001bb = 2131755451;
        res_7f1001bc = 2131755452;
        res_7f1001bd = 2131755453;
        res_7f1001be = 2131755454;
        res_7f1001bf = 2131755455;
        res_7f1001c0 = 2131755456;
        res_7f1001c1 = 2131755457;
        res_7f1001c2 = 2131755458;
        res_7f1001c3 = 2131755459;
        res_7f1001c4 = 2131755460;
        res_7f1001c5 = 2131755461;
        res_7f1001c6 = 2131755462;
        res_7f1001c7 = 2131755463;
        res_7f1001c8 = 2131755464;
        res_7f1001c9 = 2131755465;
        res_7f1001ca = 2131755466;
        res_7f1001cb = 2131755467;
        res_7f1001cc = 2131755468;
        res_7f1001cd = 2131755469;
        res_7f1001ce = 2131755470;
        res_7f1001cf = 2131755471;
        res_7f1001d0 = 2131755472;
        res_7f1001d1 = 2131755473;
        res_7f1001d2 = 2131755474;
        res_7f1001d3 = 2131755475;
        res_7f1001d4 = 2131755476;
        res_7f1001d5 = 2131755477;
        res_7f1001d6 = 2131755478;
        res_7f1001d7 = 2131755479;
        res_7f1001d8 = 2131755480;
        res_7f1001d9 = 2131755481;
        res_7f1001da = 2131755482;
        res_7f1001db = 2131755483;
        res_7f1001dc = 2131755484;
        res_7f1001dd = 2131755485;
        res_7f1001de = 2131755486;
        res_7f1001df = 2131755487;
        res_7f1001e0 = 2131755488;
        res_7f1001e1 = 2131755489;
        res_7f1001e2 = 2131755490;
        res_7f1001e3 = 2131755491;
        res_7f1001e4 = 2131755492;
        res_7f1001e5 = 2131755493;
        res_7f1001e6 = 2131755494;
        res_7f1001e7 = 2131755495;
        res_7f1001e8 = 2131755496;
        res_7f1001e9 = 2131755497;
        res_7f1001ea = 2131755498;
        res_7f1001eb = 2131755499;
        res_7f1001ec = 2131755500;
        res_7f1001ed = 2131755501;
        res_7f1001ee = 2131755502;
        res_7f1001ef = 2131755503;
        res_7f1001f0 = 2131755504;
        res_7f1001f1 = 2131755505;
        res_7f1001f2 = 2131755506;
        res_7f1001f3 = 2131755507;
        res_7f1001f4 = 2131755508;
        res_7f1001f5 = 2131755509;
        res_7f1001f6 = 2131755510;
        res_7f1001f7 = 2131755511;
        res_7f1001f8 = 2131755512;
        res_7f1001f9 = 2131755513;
        res_7f1001fa = 2131755514;
        res_7f1001fb = 2131755515;
        res_7f1001fc = 2131755516;
        res_7f1001fd = 2131755517;
        res_7f1001fe = 2131755518;
        res_7f1001ff = 2131755519;
        res_7f100200 = 2131755520;
        res_7f100201 = 2131755521;
        res_7f100202 = 2131755522;
        res_7f100203 = 2131755523;
        res_7f100204 = 2131755524;
        res_7f100205 = 2131755525;
        res_7f100206 = 2131755526;
        res_7f100207 = 2131755527;
        res_7f100208 = 2131755528;
        res_7f100209 = 2131755529;
        res_7f10020a = 2131755530;
        res_7f10020b = 2131755531;
        res_7f10020c = 2131755532;
        res_7f10020d = 2131755533;
        res_7f10020e = 2131755534;
        res_7f10020f = 2131755535;
        res_7f100210 = 2131755536;
        res_7f100211 = 2131755537;
        res_7f100212 = 2131755538;
        res_7f100213 = 2131755539;
        res_7f100214 = 2131755540;
        res_7f100215 = 2131755541;
        res_7f100216 = 2131755542;
        res_7f100217 = 2131755543;
        res_7f100218 = 2131755544;
        res_7f100219 = 2131755545;
        res_7f10021a = 2131755546;
        res_7f10021b = 2131755547;
        res_7f10021c = 2131755548;
        res_7f10021d = 2131755549;
        res_7f10021e = 2131755550;
        res_7f10021f = 2131755551;
        res_7f100220 = 2131755552;
        res_7f100221 = 2131755553;
        res_7f100222 = 2131755554;
        res_7f100223 = 2131755555;
        // 0x7f100224 is 2131755556, the end of the long contiguous run. The next run starts at
        // 0x368.
        res_7f100224 = 2131755556;
        // 0x7f100368 is 2131755008 plus 872, which is 2131755880. This run covers ten ids,
        // 0x368..0x371.
        res_7f100368 = 2131755880;
        res_7f100369 = 2131755881;
        res_7f10036a = 2131755882;
        res_7f10036b = 2131755883;
        res_7f10036c = 2131755884;
        res_7f10036d = 2131755885;
        res_7f10036e = 2131755886;
        res_7f10036f = 2131755887;
        res_7f100370 = 2131755888;
        res_7f100371 = 2131755889;
        // 0x7f1003cb is 2131755979 and 0x7f1003cc is 2131755980, a two-entry run.
        res_7f1003cb = 2131755979;
        res_7f1003cc = 2131755980;
        // 0x7f10040e is 2131755008 plus 1038, which is 2131756046. This run covers 0x40e..0x416,
        // nine ids ending at 2131756054.
        res_7f10040e = 2131756046;
        res_7f10040f = 2131756047;
        res_7f100410 = 2131756048;
        res_7f100411 = 2131756049;
        res_7f100412 = 2131756050;
        res_7f100413 = 2131756051;
        res_7f100414 = 2131756052;
        res_7f100415 = 2131756053;
        res_7f100416 = 2131756054;
        // 0x7f1004b9 is 2131755008 plus 1209, which is 2131756217. This run covers 0x4b9..0x4bb.
        res_7f1004b9 = 2131756217;
        res_7f1004ba = 2131756218;
        res_7f1004bb = 2131756219;
        // The named blank finals are assigned last. Each value must still be assigned exactly
        // once, and tenant_id's 2131756209 must stay distinct from every res_ value above.
        tenant_id = 2131756209;
        // 2131756239 is 0x7f1004cf, two below unsecured_wifi_network's 0x7f1004d1. Both sit in the
        // same package and type range.
        unknown_event = 2131756239;
    }
}
}
