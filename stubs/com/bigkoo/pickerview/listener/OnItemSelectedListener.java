// Stand-in for the pickerview library's OnItemSelectedListener (the library is not served by any
// registry here): told the new index whenever a WheelView changes its current item.
package com.bigkoo.pickerview.listener;

public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
