package com.jaldara.image.webP;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020001;
    }
    public static final class id {
        public static final int btn1=0x7f080058;
        public static final int btn2=0x7f080059;
        public static final int btn3=0x7f08005a;
        public static final int iv=0x7f08005b;
    }
    public static final class layout {
        public static final int main=0x7f03000f;
    }
    public static final class raw {
        public static final int image=0x7f050000;
    }
    public static final class string {
    	public static final int app_name=0x7f060000;
    }
}
