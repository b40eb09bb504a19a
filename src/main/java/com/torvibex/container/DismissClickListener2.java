package com.torvibex.container;

import android.content.DialogInterface;

final class DismissClickListener2 implements DialogInterface.OnClickListener {
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
