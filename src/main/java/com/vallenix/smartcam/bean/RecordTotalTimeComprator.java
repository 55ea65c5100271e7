/*
 * Orders record beans by start times compared as text, so 10 sorts before 9.
 */
package com.vallenix.smartcam.bean;

import java.util.Comparator;

public class RecordTotalTimeComprator implements Comparator<RecordTimeBean>{
    @Override
    public int compare(RecordTimeBean lhs, RecordTimeBean rhs) {
        return (lhs.getStartTime() + "").compareTo(rhs.getStartTime() + "");
    }
}
