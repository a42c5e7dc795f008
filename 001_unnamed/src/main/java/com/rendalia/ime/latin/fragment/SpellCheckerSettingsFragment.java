/*
 * Shows the spell-check settings and keeps the contacts-dictionary checkbox and the boolean
 * preference pref_key_use_contacts_dict (default true) in step in both directions. User changes
 * are written to the default shared preferences. Changes made elsewhere reach the checkbox through
 * the listener registered in onCreate and removed in onDestroy. The checkbox is bound in
 * onViewCreated, after onCreateView has inflated rootView.
 */
package com.rendalia.ime.latin.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.rendalia.ime.latin.R;

import unnamed.SpellCheckSettings;

public class SpellCheckerSettingsFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    private View rootView;
    private SpellCheckSettings spellCheckSettings;
    private SharedPreferences prefs;

    private CheckBox contactsCheckBox;

    private void bindContactsCheckBox() {
        if (rootView != null) {
            contactsCheckBox = (CheckBox) rootView.findViewById(R.id.cb_contact_thesaurus);
            boolean contactsEnabled = prefs.getBoolean("pref_key_use_contacts_dict", true);
            contactsCheckBox.setChecked(contactsEnabled);
            // Writes only when the new state differs from the stored value. When
            // onSharedPreferenceChanged calls setChecked to mirror a change made elsewhere, the
            // values already match, so nothing is written again. Any exception from the commit is
            // ignored.
            contactsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if (checked != prefs.getBoolean("pref_key_use_contacts_dict", true)) {
                        try {
                            prefs.edit().putBoolean("pref_key_use_contacts_dict", checked).commit();
                        } catch (Exception e) {
                            // NO OP
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spellCheckSettings = SpellCheckSettings.getInstance();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(this);

        // On a fresh instance contactsCheckBox is still null here, so this call does nothing; the
        // checkbox is synced when it is bound in onViewCreated.
        onSharedPreferenceChanged(prefs, "pref_key_use_contacts_dict");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(context, R.layout.fragment_spellcheck_main, null);

        return rootView;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("pref_key_use_contacts_dict".equals(key) && contactsCheckBox != null) {
            boolean contactsEnabled = sharedPreferences.getBoolean("pref_key_use_contacts_dict", true);
            // setChecked is skipped when the state already matches, so a write made by the
            // checkbox's own listener does not fire that listener again.
            if (contactsCheckBox.isChecked() != contactsEnabled) {
                contactsCheckBox.setChecked(contactsEnabled);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        bindContactsCheckBox();
    }

    @Override
    public void onDestroy() {
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
}
