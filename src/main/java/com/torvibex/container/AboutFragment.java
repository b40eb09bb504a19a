/*
 * Shows the about page in a WebView, built from an HTML asset whose $[...] placeholders are filled
 * with the app name, version, registration text and current year. JavaScript, a bridge object
 * named _shdd_js_engine and a custom client are all set up before the page loads, so the page's
 * scripts can reach the bridge. A new HelpPageLoader is created each time the view is created and
 * kept in a field.
 */
package com.torvibex.container;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.oxford.oald.common.gp.R;
import com.evrivo.core.AppHelper;
import com.evrivo.core.HelpPageLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;

public class AboutFragment extends Fragment {

    HelpPageLoader loader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loader = new HelpPageLoader(getActivity());
        View root = inflater.inflate(R.layout.catalog_about_view, null);
        WebView view = (WebView) root.findViewById(R.id.web);
        view.getSettings().setJavaScriptEnabled(true);
        view.addJavascriptInterface(new AboutFragmentHolder(this), "_shdd_js_engine");
        view.setWebViewClient(new AboutWebViewClient(this));
        view.loadDataWithBaseURL("about:///", loadAboutHtml(), "text/html", "utf-8", null);
        return root;
    }

    /**
     * Reads the asset named by AboutActivity.getAboutPageName from the abouts folder and replaces
     * each placeholder with replaceAll. An IOException becomes an IllegalStateException. The
     * reader is closed whether or not reading succeeds.
     */
    private String loadAboutHtml() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(getActivity().getAssets().open("abouts/" + com.evrivo.oald.AboutActivity.getAboutPageName(getActivity()))));
            String aboutPage = "";
            StringBuffer aboutPageSB = new StringBuffer();
            while ((aboutPage = reader.readLine()) != null) {
                // Lines are joined without separators, so line breaks in the asset are lost.
                aboutPageSB.append(aboutPage);
            }
            // Paid builds show the plain name string and other builds show the institutional one;
            // the year comes from the device clock at load time.
            String aboutName = AppHelper.isPaidBuild(getActivity()) ? getActivity().getString(R.string.about_name_oald) : getActivity().getString(R.string.about_name_oald_institutional);

            aboutPage = aboutPageSB.toString()
                    .replaceAll("\\$\\[ABOUT_NAME\\]", aboutName)
                    .replaceAll("\\$\\[VERSION_NUMBER\\]", com.android.vending.expansion.zipfile.a.a(getActivity()))
                    .replaceAll("\\$\\[REGISTER_STATE\\]", getActivity().getString(R.string.IDS_REGISTERED))
                    .replaceAll("\\$\\[TODAY_YEAR\\]", String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
            return aboutPage;
        } catch (IOException ex) {
            throw new IllegalStateException("Cant load about for container");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ex) {
                }
            }
        }
    }
}
