package com.rendalia.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.fragment.BaseFragment;

/**
 * Base of the screens made of fragments: sets the layout the subclass names and swaps fragments in its container.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    protected abstract int getLayoutId();

    public int getContainerId() {
        return R.id.base_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    /** Shows the fragment in the container; the one it replaces comes back on back. */
    public void replaceFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        boolean first = fm.findFragmentById(getContainerId()) == null;
        FragmentTransaction ft = fm.beginTransaction().replace(getContainerId(), fragment);
        if (!first) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        Fragment current = getSupportFragmentManager().findFragmentById(getContainerId());
        if (current instanceof BaseFragment && ((BaseFragment) current).isBusy()) {
            return;
        }
        super.onBackPressed();
    }
}
