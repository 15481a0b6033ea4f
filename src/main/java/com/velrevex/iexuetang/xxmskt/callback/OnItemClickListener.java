/*
 * Callback reporting a clicked item, which must be non-null, with its position.
 */
package com.velrevex.iexuetang.xxmskt.callback;

import android.support.annotation.NonNull;

public interface OnItemClickListener<T> {
    void onItemClick(@NonNull T t, final int position);
}
