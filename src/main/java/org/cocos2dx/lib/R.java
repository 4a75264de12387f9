package org.cocos2dx.lib;

public final class R {

    public static final class string {
        public static final int done = 2131755162;
        public static final int go = 2131755183;
        public static final int next = 2131755641;
        public static final int search = 2131755747;
        public static final int send = 2131755749;

        private string() {
        }
    }

    private R() {
    }
}
