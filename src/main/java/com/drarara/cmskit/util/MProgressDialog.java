package com.drarara.cmskit.util;

/**
 * The progress dialog a request may show while it runs (HttpResponseListener keeps one).
 */
public class MProgressDialog {
}
