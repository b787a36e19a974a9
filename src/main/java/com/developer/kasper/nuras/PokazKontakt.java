/*
 * Fragment showing one tappable web link in a TextView.
 */
package com.developer.kasper.nuras;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class PokazKontakt extends Fragment{
    Context ctx;
    TextView strona;

    @Override
    public View onCreateView(LayoutInflater inflater,  final ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.pokaz_kontakt, container, false);
        strona=(TextView)rootView.findViewById(R.id.textViewStrona);
        // fromHtml turns the anchor into a URLSpan; LinkMovementMethod on the next line makes taps
        // open the address, and without it the link is only styled text.
        strona .setText(Html.fromHtml("<a href=\"http://www.czasopismo.example/\">http://www.czasopismo.example/</a> "));
        strona.setMovementMethod(LinkMovementMethod.getInstance());

        return rootView;
    }
    public PokazKontakt (){
        // Retained instance: the fragment object survives activity re-creation, such as a
        // rotation, instead of being rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
