package com.gallerex.cloudacademy.Utils;

import android.content.Context;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

public class BottomNavigationHelper {

    /**
     * Shows every item's label and keeps the items from shifting when one is selected.
     */
    public static void disableShiftMode(BottomNavigationView view, Context context) {
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }
}
