// Stands in for LRecyclerView's resource class (com.github.jdsjlzx:LRecyclerView, not served). The
// in-tree refresh headers and two dialogs name com.github.jdsjlzx.R; the resources themselves are
// in the app's res, so each field here is the app's own resource id.
package com.github.jdsjlzx;

public final class R {

    public static final class layout {
        public static final int layout_head = net.prilevel.app.R.layout.layout_head;
        public static final int layout_daisy = net.prilevel.app.R.layout.layout_daisy;
    }

    public static final class id {
        public static final int pb_view = net.prilevel.app.R.id.pb_view;
        public static final int text_view = net.prilevel.app.R.id.text_view;
        public static final int image_view = net.prilevel.app.R.id.image_view;
        public static final int img_daisy = net.prilevel.app.R.id.img_daisy;
    }

    public static final class drawable {
        public static final int loading_01 = net.prilevel.app.R.drawable.loading_01;
    }

    public static final class color {
        public static final int white = net.prilevel.app.R.color.white;
    }
}
