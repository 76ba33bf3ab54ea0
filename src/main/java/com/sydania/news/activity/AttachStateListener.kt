/*
 * Attach-state listener whose attach and detach callbacks both do nothing.
 */
package com.sydania.news.activity

import android.view.View

class AttachStateListener : View.OnAttachStateChangeListener {

  override fun onViewAttachedToWindow(view: View) {}
  override fun onViewDetachedFromWindow(view: View) {}
}
