/*
 * Row-click callback that carries the tapped view and its adapter position.
 */
package com.jalraria.masterplayer;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view , int position);
}
