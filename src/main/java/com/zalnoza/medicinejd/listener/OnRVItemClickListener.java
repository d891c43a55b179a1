/*
 * Callback contract that reports the position of a clicked list row.
 */
package com.zalnoza.medicinejd.listener;

public interface OnRVItemClickListener {
    void onItemClick(int position);
}
