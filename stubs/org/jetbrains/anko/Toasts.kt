// Stand-in for Anko's toast helper (anko-commons, which Maven Central does not serve): Context.toast(message) shows a short Toast.
package org.jetbrains.anko

import android.content.Context
import android.widget.Toast

inline fun Context.toast(message: CharSequence): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }
