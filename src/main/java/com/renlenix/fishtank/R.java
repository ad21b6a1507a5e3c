package com.renlenix.fishtank;

public final class R {
    public static final class drawable { public static final int preview=0x7f080000; }
    public static final class mipmap { public static final int ic_launcher=0x7f040000; }
    public static final class id {
        public static final int cell_0_0=0x7f020000, cell_0_1=0x7f020001, cell_0_2=0x7f020002,
            cell_0_3=0x7f020003, cell_0_4=0x7f020004, cell_0_5=0x7f020005,
            cell_1_0=0x7f020006, cell_1_1=0x7f020007, cell_1_2=0x7f020008,
            cell_1_3=0x7f020009, cell_1_4=0x7f02000a, cell_1_5=0x7f02000b,
            cell_2_0=0x7f02000c, cell_2_1=0x7f02000d, cell_2_2=0x7f02000e,
            cell_2_3=0x7f02000f, cell_2_4=0x7f020010, cell_2_5=0x7f020011,
            cell_3_0=0x7f020012, cell_3_1=0x7f020013, cell_3_2=0x7f020014,
            cell_3_3=0x7f020015, cell_3_4=0x7f020016, cell_3_5=0x7f020017,
            cell_4_0=0x7f020018, cell_4_1=0x7f020019, cell_4_2=0x7f02001a,
            cell_4_3=0x7f02001b, cell_4_4=0x7f02001c, cell_4_5=0x7f02001d,
            cell_5_0=0x7f02001e, cell_5_1=0x7f02001f, cell_5_2=0x7f020020,
            cell_5_3=0x7f020021, cell_5_4=0x7f020022, cell_5_5=0x7f020023,
            img=0x7f020024;
    }
    public static final class layout { public static final int widget_tank=0x7f030000; }
    public static final class string { public static final int app_name=0x7f050000, chan=0x7f050001; }
    public static final class xml {
        public static final int widget_flex=0x7f070000,
            widget_large=0x7f070001, widget_small=0x7f070002;
    }
    public static final class style { public static final int T=0x7f060000; }
}
