/*
 * Declares two ways to hand an empty-state View to an implementer.
 */
package com.obvitec.juyantickets.interfaces;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);
}
