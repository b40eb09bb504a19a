/*
 * Wraps a native morphology engine and turns its results into base forms. verifyData creates the
 * engine on first use and opens the morphology data region inside the app's source file, throwing
 * StorageException if that fails. analyze strips accents from a word, queries the engine, and
 * groups the returned flat pairs by base form. The engine field is package-visible so that
 * MorphologyInfo can read its header, which means verifyData must run before analyze or before
 * that info text is read.
 */
package com.evrivo.morphology.impl;

import android.content.Context;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.AppHelper;
import com.evrivo.error.StorageException;
import com.evrivo.error.StringSupplier;
import com.evrivo.morphology.MorphologyEngine;
import com.evrivo.morphology.MorphologyResult;
import com.evrivo.morphology.jni.Native;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Morphology engine backed by native code.
 */
public final class NativeMorphology implements MorphologyEngine {
    Native engine;
    private Context mContext;

    public NativeMorphology(Context context) {
        mContext = context;
    }

    @Override
    public final MorphologyResult[] analyze(String word) {
        // Stays null when the engine returns no output, so callers get null rather than an empty
        // array.
        MorphologyResult[] results = null;
        word = AppHelper.stripAccents(word);
        String[] output = engine.getBaseForms(word);
        if (output != null) {
            // output holds (base form, word form) pairs
            HashMap<String, ArrayList<String>> formsByBase = new HashMap<String, ArrayList<String>>();
            // Integer division pairs up the entries, so an odd trailing entry is skipped: 5
            // strings give 2 pairs.
            for (int i = 0; i < output.length / 2; i++) {
                ArrayList<String> forms = formsByBase.get(output[i * 2]);
                if (forms == null)
                    forms = new ArrayList<String>();
                // Duplicate forms under one base form are kept once, in first-seen order: (go,
                // went), (go, went), (go, gone) give go with [went, gone].
                if (!forms.contains(output[i * 2 + 1]))
                    forms.add(output[i * 2 + 1]);
                formsByBase.put(output[i * 2], forms);
            }
            // One result per distinct base form, in HashMap key order rather than the order the
            // engine returned them.
            results = new MorphologyResult[formsByBase.size()];
            int index = 0;
            for (String baseForm : formsByBase.keySet()) {
                results[index] = new MorphologyResult();
                results[index].baseForm = baseForm;
                ArrayList<String> forms = formsByBase.get(results[index].baseForm);
                results[index].forms = forms.toArray(new String[forms.size()]);
                index++;
            }
        }
        return results;
    }

    @Override
    public final void close() {
        if (engine != null)
            engine.close();
    }

    @Override
    public final StringSupplier getDictionaryInfo() {
        return new MorphologyInfo(this);
    }

    @Override
    public final void verifyData() throws StorageException {
        // An existing engine is reused, so calling this again only reopens the data.
        if (engine == null) {
            engine = new Native();
        }
        long offset = AppHelper.getFileStartOffset(mContext, mContext.getString(R.string.shdd_morph_id1), "morpho");
        long length = AppHelper.getFileLength(mContext, mContext.getString(R.string.shdd_morph_id1), "morpho");
        // A nonzero result from open means failure.
        if (engine.open(AppHelper.getSourceDir(mContext), offset, length) != 0)
            throw new StorageException();
    }
}
