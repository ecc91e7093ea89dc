package com.drasavex;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int app_icon=0x7f020000;
    }
    public static final class raw {
        public static final int a=0x7f030000;
        public static final int at1=0x7f030001;
        public static final int at2=0x7f030002;
        public static final int at3=0x7f030003;
        public static final int at4=0x7f030004;
        public static final int at5=0x7f030005;
        public static final int at6=0x7f030006;
        public static final int at7=0x7f030007;
        public static final int attack3=0x7f030008;
        public static final int die=0x7f030009;
        public static final int petking=0x7f03000a;
        public static final int skill=0x7f03000b;
        public static final int skill1=0x7f03000c;
        public static final int skill2=0x7f03000d;
        public static final int skill3=0x7f03000e;
        public static final int steelsword=0x7f03000f;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int class_name=0x7f040001;
        public static final int jad_name=0x7f040002;
    }
}
