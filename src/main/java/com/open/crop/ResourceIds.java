package com.open.crop;

public final class ResourceIds {

    /**
     * Its constant is inlined into callers; changing it requires recompiling them.
     */
    public final static class ImageIds {
        // Generated resource id, kept as a raw value
        public static final int resourceId = 2130837533;
    }

}
