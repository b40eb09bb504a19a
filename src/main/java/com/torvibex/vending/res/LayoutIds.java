/*
 * Exposes the progress dialog layout resource id through a mutable static field.
 */
package com.torvibex.vending.res;

import com.torvibex.vending.R;

public final class LayoutIds {
    public static int progressLayoutId = R.layout.progress_dialog;
}
