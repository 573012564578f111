package com.lorlania.library.activity;

/**
 * Library activity base: the GDSBaseActivity template and helpers, nothing more.
 */
public abstract class BaseActivity extends GDSBaseActivity {
}
