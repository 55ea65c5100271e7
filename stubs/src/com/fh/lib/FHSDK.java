// Stand-in for com.fh.lib.FHSDK, the fisheye de-warping part of the camera vendor's native SDK
// (not available here). NOT the real SDK: it only keeps the imaging (mounting) type of each render
// window and answers the view limits that follow from it; it de-warps nothing.
package com.fh.lib;

import java.util.HashMap;
import java.util.Map;

public class FHSDK {
    /** Imaging type of a window until setImagingType changes it: 0 = ceiling (dome) mount. */
    private static final int TYPE_CEILING = 0;
    /** 1 = wall mount: a half sphere seen from the side, with a deeper zoom range. */
    private static final int TYPE_WALL = 1;

    private static final Map<Integer, Integer> imagingTypes = new HashMap<Integer, Integer>();

    public static synchronized int setImagingType(int hwin, int type) {
        if (type != TYPE_CEILING && type != TYPE_WALL) {
            return -1;
        }
        imagingTypes.put(hwin, type);
        return 0;
    }

    private static synchronized int imagingType(int hwin) {
        Integer t = imagingTypes.get(hwin);
        return t == null ? TYPE_CEILING : t;
    }

    /** Largest vertical tilt of the virtual camera, in degrees. */
    public static float getMaxVDegress(int hwin) {
        return imagingType(hwin) == TYPE_WALL ? 45f : 90f;
    }

    /** Largest zoom depth of the virtual camera (1 = no zoom). */
    public static float getMaxZDepth(int hwin) {
        return imagingType(hwin) == TYPE_WALL ? 3f : 2f;
    }
}
