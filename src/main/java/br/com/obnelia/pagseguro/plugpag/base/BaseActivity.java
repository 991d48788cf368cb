package br.com.obnelia.pagseguro.plugpag.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the SDK screens: sets the layout, lets the screen find its views, then sets its title.
 * The terminal's cancel key (escape on a keyboard) goes to onCancelPressed.
 */
public abstract class BaseActivity extends AppCompatActivity {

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
        setContentView(getLayoutResource());
        initComponents();
        if (getBaseTitle() != 0) {
            setTitle(getBaseTitle());
        }
    }

    /** The cancel key; true when the screen handled it. */
    public boolean onCancelPressed() {
        return false;
    }

    /** Key handling of an edit field left to the field itself; true when the screen took it. */
    public boolean onDefaultKeyEventBehaviorForEditText(EditText editTextView) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ESCAPE && onCancelPressed()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
