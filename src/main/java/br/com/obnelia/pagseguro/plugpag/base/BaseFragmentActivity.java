package br.com.obnelia.pagseguro.plugpag.base;

import android.view.KeyEvent;

/**
 * Base of the SDK screens that hold a fragment container; the terminal's enter key goes to
 * onConfirmPressed.
 */
public abstract class BaseFragmentActivity extends BaseActivity {

    protected abstract int getContainerLayoutResource();

    /** The confirm key; true when the screen handled it. */
    public boolean onConfirmPressed() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER && onConfirmPressed()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
