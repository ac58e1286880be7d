// Stand-in for the ad SDK's AdView, which can't be had here: a plain empty view that inflates from
// a layout, so NumberOwn's ad field shows nothing. No ads are fetched or shown.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
