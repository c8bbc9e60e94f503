/*
 * Callback for list rows: each click, long-click or drop event gets the view, its row view, the
 * row position and the parent position.
 */
package com.fenvatia.aipim.b.other;

import android.view.View;

public interface ListItemOnclick {
    void onClick(View view, View itemView, int position, int parentPosition);
    void onLongClick(View view, View itemView, int position, int parentPosition);
    void onDrop(View view, View itemView, int position, int parentPosition);
}
