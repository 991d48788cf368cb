/*
 * Adds only the container layout id that fragment screens must supply.
 */
package br.com.obnelia.pagseguro.plugpag.base;

/**
 * Base of the SDK screens that hold a fragment container.
 */
public abstract class BaseFragmentActivity extends BaseActivity {

    protected abstract int getContainerLayoutResource();
}
