/*
 * Collects the generated ids of the dialog's buttons, title, message and icon views in mutable
 * static fields.
 */
package com.torvibex.vending.res;

import com.torvibex.vending.R;

public final class ResourceIds {
	public static int dialogPositiveId = R.id.dialogPositive;
	public static int dialogNegativeId = R.id.dialogNegative;
	public static int dialogTitleId = R.id.dialogTitle;
	public static int dialogMessageId = R.id.dialogMsg;
	public static int dialogIconId = R.id.dialogIcon;
}
