/*
 * Fixes the order of screen setup in onCreate, so each SDK screen only supplies its layout, its
 * view lookup and an optional title.
 */
package br.com.obnelia.pagseguro.plugpag.base;

import android.os.Bundle;

import br.com.obnelia.pagseguro.lib.commonui.base.PagBankActivity;

/**
 * Base of the SDK screens: sets the layout, lets the screen find its views, then sets its title.
 * On a Smart POS, PagBankActivity hands the keypad's keys to the screen (onCancelPressed, ...).
 */
public abstract class BaseActivity extends PagBankActivity {

    protected abstract int getLayoutResource();

    protected abstract void initComponents();

    /** The screen's tool bar, 0 for none (the SDK screens have their own title view). */
    protected int getToolBarResource() {
        return 0;
    }

    protected int getBaseTitle() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes in before initComponents, whose view lookups would find nothing without
        // it.
        setContentView(getLayoutResource());
        initComponents();
        // 0 stands for no title, so the default title stays.
        if (getBaseTitle() != 0) {
            setTitle(getBaseTitle());
        }
    }
}
