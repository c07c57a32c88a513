/*
 * ImageButton base for the icon-size buttons, holding one static icon type string that every
 * instance shares. It is null until a subclass calls setIcoType, and the last call wins for all
 * instances.
 */
package com.pribevel.buildit.controls.icoSzImageButton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class AUL_IcoSzFrame extends ImageButton {
    public enum IcoSzGroup {icoSzM, icoSzN, icoSzL}
    public static final String AUL_ICOSZ = "icoSz";
    /**
     * These constants equal the enum constant names, so a stored type string compares directly
     * against them.
     */
    public static final String AUL_ICOSZM = IcoSzGroup.icoSzM.toString();
    public static final String AUL_ICOSZN = IcoSzGroup.icoSzN.toString();
    public static final String AUL_ICOSZL = IcoSzGroup.icoSzL.toString();
    private static String IcoType = null;

    public static String getIcoType() {
        return IcoType;
    }

    protected static void setIcoType(String icoType) {
        IcoType = icoType;
    }

    public AUL_IcoSzFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AUL_IcoSzFrame(Context context) {
        super(context);
    }

}
