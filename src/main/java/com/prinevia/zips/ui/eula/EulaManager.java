package com.prinevia.zips.ui.eula;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;

import com.deutschetelekom.zips.R;

/**
 * The EULA's text, and whether the user has accepted it (kept across starts).
 */
public class EulaManager {
    private static final String KEY_ACCEPTED = "accepted";

    private final SharedPreferences preferences;

    public EulaManager(Context context) {
        preferences = context.getSharedPreferences("eula", Context.MODE_PRIVATE);
    }

    public String getEulaHtml(Context context) {
        return context.getString(R.string.eula_html);
    }

    /**
     * The short terms with their links, shown when there is no EULA body.
     */
    public CharSequence getEulaTerms(Context context) {
        return Html.fromHtml(context.getString(R.string.eula_terms));
    }

    public boolean isAccepted() {
        return preferences.getBoolean(KEY_ACCEPTED, false);
    }

    public void accept() {
        preferences.edit().putBoolean(KEY_ACCEPTED, true).apply();
    }
}
