package com.prinevia.zips.education;

/**
 * A module of the app's tutorial.
 */
public enum EducationModule {
    SITE_INSIGHT
}
