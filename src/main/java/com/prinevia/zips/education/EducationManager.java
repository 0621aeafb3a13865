package com.prinevia.zips.education;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Knows the tutorial's modules.
 */
public class EducationManager {

    /**
     * The modules the tutorial teaches, in a list the caller may change.
     */
    public List<EducationModule> getModules(Context context) {
        return new ArrayList<>(Arrays.asList(EducationModule.values()));
    }
}
