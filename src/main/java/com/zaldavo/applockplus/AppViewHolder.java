/*
 * Holds one list row's views, plus the type and list position the row currently shows.
 */
package com.zaldavo.applockplus;

import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

class AppViewHolder 
{
    ToggleButton lockToggle;
    TextView title, tag;
    ImageView icon;
    int type, position;
}
