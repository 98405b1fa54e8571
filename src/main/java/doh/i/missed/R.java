package doh.i.missed;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class array {
        public static final int spacing=0x7f050000;
    }
    public static final class attr {
        public static final int size=0x7f010000;
    }
    public static final class drawable {
        public static final int ic_about_new=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int ic_menu_info_details=0x7f020002;
        public static final int ic_menu_revert=0x7f020003;
        public static final int ic_reset_new=0x7f020004;
    }
    public static final class id {
        public static final int button=0x7f080001;
        public static final int counter=0x7f080000;
        public static final int menu_about=0x7f080002;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class menu {
        public static final int main_menu_2_x=0x7f070000;
        public static final int main_menu_3_x=0x7f070001;
    }
    public static final class raw {
        public static final int digit0=0x7f040000;
        public static final int digit1=0x7f040001;
        public static final int digit2=0x7f040002;
        public static final int digit3=0x7f040003;
        public static final int digit4=0x7f040004;
        public static final int digit5=0x7f040005;
        public static final int digit6=0x7f040006;
        public static final int digit7=0x7f040007;
        public static final int digit8=0x7f040008;
        public static final int digit9=0x7f040009;
        public static final int digits_new=0x7f04000a;
        public static final int dohimissed=0x7f04000b;
        public static final int letter_i=0x7f04000c;
        public static final int letter_m=0x7f04000d;
        public static final int letter_s1=0x7f04000e;
        public static final int letter_s2=0x7f04000f;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int credits=0x7f060001;
        public static final int credits_body=0x7f060002;
        public static final int reset=0x7f060003;
        public static final int reset_body=0x7f060004;
        public static final int reset_no=0x7f060005;
        public static final int reset_question=0x7f060006;
        public static final int reset_yes=0x7f060007;
    }
    public static final class styleable {
        /** Attributes that can be used with a DohIMissedButton.
           @see #DohIMissedButton_size
         */
        public static final int[] DohIMissedButton = {
            0x7f010000
        };
        /**
           <p>This symbol is the offset where the {@link doh.i.missed.R.attr#size}
           attribute's value can be found in the {@link #DohIMissedButton} array.
           
           @attr name doh.i.missed:size
        */
        public static final int DohIMissedButton_size = 0;
        /** Attributes that can be used with a DohIMissedCounter.
           @see #DohIMissedCounter
         */
        public static final int[] DohIMissedCounter = {
        };
    }
}
